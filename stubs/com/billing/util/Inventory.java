// Stand-in for the Google Play in-app billing helper, which can't be had here.
package com.billing.util;

import java.util.HashMap;
import java.util.Map;

/** The purchases owned, by sku. */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    void add(Purchase p) {
        purchases.put(p.getSku(), p);
    }

    /** The purchase of sku, or null if it was not bought. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
