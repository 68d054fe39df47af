// Stand-in for the Google Play in-app billing helper, which can't be had here.
package com.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Billing stand-in that answers "not paid": setup and inventory queries succeed, and a purchase
 * exists only after a test called {@link #recordPurchase}. Listeners are called synchronously.
 */
public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private static final Map<String, String> purchases = new HashMap<String, String>();

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Tests only: makes sku purchased with that developer payload; a null payload removes it. */
    public static synchronized void recordPurchase(String sku, String payload) {
        if (payload == null) {
            purchases.remove(sku);
        } else {
            purchases.put(sku, payload);
        }
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            for (Map.Entry<String, String> e : purchases.entrySet()) {
                inventory.add(new Purchase(e.getKey(), e.getValue()));
            }
        }
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        boolean bought;
        synchronized (IabHelper.class) {
            bought = purchases.containsKey(sku);
        }
        if (bought) {
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(sku, extraData));
        } else {
            listener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
