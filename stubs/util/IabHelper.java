// Stand-in for the in-app billing helper (util.IabHelper) and the Play Store behind it, which
// cannot be had here. The store answers unpaid: setup succeeds, a purchase flow fails, the
// inventory holds no purchase and no details. Only a test's own call may change that: approve
// makes the next purchase of a product succeed, and store() gives the inventory that a test may
// fill. Consuming removes an owned purchase. Results arrive asynchronously on the main looper.
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int IABHELPER_ERROR_BASE = -1000;

    private static Inventory store = new Inventory();
    private static final Map<String, Purchase> approved = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    private boolean setupDone;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /** A new helper connects to a store where nothing is bought. */
    public IabHelper(Context context, String base64PublicKey) {
        store = new Inventory();
        approved.clear();
    }

    /** The store's inventory, for a test to give products purchases and details. */
    public static Inventory store() {
        return store;
    }

    /** Makes the next purchase flow for purchase's product succeed with it; for tests only. */
    public static void approve(Purchase purchase) {
        approved.put(purchase.getSku(), purchase);
    }

    /** A disposed helper is no longer set up. */
    public void dispose() {
        setupDone = false;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        main.post(() -> {
            setupDone = true;
            logDebug("Setup finished.");
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        final boolean ready = setupDone;
        main.post(() -> {
            Purchase purchase = ready ? approved.remove(sku) : null;
            if (purchase == null) {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Purchase of " + sku + " failed"), null);
                return;
            }
            store.addPurchase(purchase);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        });
    }

    /** No flow starts another activity here, so no result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        logDebug("handleActivityResult(" + requestCode + "," + resultCode + ")");
        return false;
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        final boolean ready = setupDone;
        main.post(() -> {
            if (!ready) {
                listener.onQueryInventoryFinished(new IabResult(IABHELPER_ERROR_BASE, "IAB helper is not set up."), null);
                return;
            }
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), store);
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        main.post(() -> {
            List<IabResult> results = new ArrayList<>();
            for (Purchase purchase : purchases) {
                boolean owned = store.hasPurchase(purchase.getSku());
                store.erasePurchase(purchase.getSku());
                results.add(owned ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Item not owned: " + purchase.getSku()));
            }
            listener.onConsumeMultiFinished(purchases, results);
        });
    }

    private void logDebug(String message) {
        if (debugLogging) Log.d("IabHelper", message);
    }
}
