// Stand-in for the Google Play in-app billing helper, which can't be had here.
package com.billing.util;

/** One owned item: its sku and the developer payload given when it was bought. */
public class Purchase {
    private final String sku;
    private final String developerPayload;

    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
