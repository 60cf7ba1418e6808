/*
 * Connects the game's AppController to Google Play in-app billing. The constructor binds the
 * billing service and starts IabHelper setup. After that, purchase, list, consume and
 * requestReceipt each start an asynchronous helper call, and its listener reports back to the
 * controller as JSON. Request state lives in static fields (tempData, productList, requestType)
 * that the listeners read later, so a second request made before the first answers overwrites the
 * first one's state. The host activity must forward onActivityResult to handleActivityResult, and
 * Destroy ends the session.
 */
package net.elrelia.blockquest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.IabHelper;
import util.IabResult;
import util.Inventory;
import util.Purchase;
import util.SkuDetails;

public class IAP {

    static final String TAG = "IAP";
    static final String SKU_GAS = "gas";
    static final String SKU_PREMIUM = "premium";

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    IInAppBillingService mService;

    /**
     * Keeps mService in step with the binding: it is non-null only between connect and disconnect.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the billing process dies; the binding itself stays
            // registered and may reconnect later.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    private Activity activity;
    /**
     * Static, so every IAP instance shares it: a new instance replaces it, and Destroy on any
     * instance nulls it, which the listeners treat as disposal.
     */
    private static IabHelper mHelper;
    private AppController appController;
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // The alert text comes from the "fail_body" key of the JSON last passed to purchase.
            // If that key is missing, no alert appears, but IAPFailed still runs.
            if (result.isFailure()) {
                try {
                    alert(tempData.getString("fail_body"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                appController.IAPFailed("failure");
                return;
            }

            Log.d(TAG, "Purchase successful.");
            // The receipt carries the store signature and the raw purchase JSON unchanged. If a
            // put fails, IAPCompleted still receives the partly filled object.
            JSONObject receipt = new JSONObject();

            try {
                receipt.put("signature", purchase.getSignature());
                receipt.put("data", purchase.getOriginalJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            appController.IAPCompleted(receipt);
        }
    };

    IabHelper.OnConsumeMultiFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeMultiFinishedListener() {
                public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                    Log.d(TAG, "Consumption finished. Purchase: " + purchases + ", result: " + results);
                    // Reports true whatever the per-purchase results are; those results are only
                    // logged.
                    appController.IAPConsume(true);
                }
            };

    /* base64EncodedPublicKey is the app-specific public key
     * from the Google Play developer console.
     */
    public IAP(Activity activity, AppController appController) {
        this.activity = activity;
        this.appController = appController;

        // Bind to the billing service
        //for the service to respond to Intents, it should/must be launched with an explicit intent
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the service if needed; Destroy must release this binding.
        activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        // Replaces the static helper, including one created by an earlier instance.
        mHelper = new IabHelper(activity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);

        Log.d(TAG, "Starting setup.");
        // Setup runs asynchronously and nothing records its outcome; a failure is only logged.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }
            }
        });
    }

    /**
     * Unbinds whether or not the service is connected, and disposes of the helper.
     */
    public void Destroy () {
        // unbindService throws IllegalArgumentException for a connection that is not bound, so
        // Destroy must run once per constructed instance.
        activity.unbindService(mServiceConn);
        if (mHelper != null) mHelper.dispose();
        // Nulling the shared helper makes any listener still pending return early.
        mHelper = null;
    }

    /**
     * Request JSON of the latest purchase, kept so the purchase listener can read "fail_body" when
     * the result arrives.
     */
    static JSONObject tempData;
    public void purchase(JSONObject data) {
        tempData = data;

        String product = null;
        try {
            // If "product" is missing, the SKU stays null and is still passed to the purchase
            // flow.
            product = data.getString("product");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // launch the purchase UI flow.
        // We will be notified of completion via mPurchaseFinishedListener
        mHelper.launchPurchaseFlow(activity, product, RC_REQUEST,
                mPurchaseFinishedListener, "");

        // Fires right after the flow is launched, before any result exists.
        appController.IAPStarted();
    }

    /**
     * SKUs of the latest inventory query, in request order; the inventory listener walks this
     * array to build its reply.
     */
    static String[] productList;
    /**
     * Chooses the controller callback that the inventory listener uses: "list", "consume" or
     * "receipt".
     */
    static String requestType = "list";
    private void queryInventory(JSONObject data, String type) {
        // Set before the asynchronous query starts, so overlapping queries are all handled with
        // the last type.
        requestType = type;

        try {
            // A missing or malformed "products" array is only logged, and the controller gets no
            // callback.
            JSONArray array = data.getJSONArray("products");
            productList = new String[array.length()];
            List<String> products = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                productList[i] = array.getString(i);
                products.add(productList[i]);
            }
            // Passing true also fetches SKU details, which supply the desc and price fields below.
            mHelper.queryInventoryAsync(true, products, mGotInventoryListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void list(JSONObject data) {
        queryInventory(data, "list");
    }

    public void consume(JSONObject data) {
        queryInventory(data, "consume");
    }

    public void requestReceipt(JSONObject data) {
        queryInventory(data, "receipt");
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results so the helper can finish a purchase flow started with RC_REQUEST.
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // The == checks compare references. They match because requestType is only ever assigned
        // from the literals "list", "consume" and "receipt" in this class. A consume request
        // reaches here only on failure; a successful consume reports through
        // mConsumeFinishedListener.
        private void Callback(boolean status, JSONArray info) {
            if (requestType == "list") {
                appController.IAPList(info);
            } else {
                if (requestType == "receipt") {
                    appController.IAPReceipt(status, info);
                }
                if (requestType == "consume") {
                    appController.IAPConsume(status);
                }
            }
        }
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            // On failure this stays empty, so the controller receives false with [].
            JSONArray info = new JSONArray();
            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                Callback(false, info);
                return;
            }
            Log.d(TAG, "Query inventory was successful.");

            // Collect purchase and price details for each requested product
            List<Purchase> list = new ArrayList<>();
            // Produces one object per requested SKU, in order, even for SKUs the store returned
            // nothing for. Example: for ["a","b"], where a is owned and b has details, the reply
            // is [{productId:a, signature, data}, {productId:b, desc, price}].
            for (int i = 0; i < productList.length; i++) {
                String product = "";
                try {
                    product = productList[i];
                } catch (Exception e) {
                    Log.v("List", "Fail to get Product: " + e.toString());
                }
                JSONObject data = new JSONObject();
                try {
                    data.put("productId", product);
                    if (inventory.hasPurchase(product)) {
                        Log.v(TAG, "Get Purhase "+ product);
                        Purchase purchase = inventory.getPurchase(product);
                        data.put("signature", purchase.getSignature());
                        data.put("data", purchase.getOriginalJson());
                        // Collects owned purchases; they are consumed only when requestType is
                        // "consume".
                        list.add(purchase);
                    }
                    if (inventory.hasDetails(product)) {
                        Log.v(TAG, "Get SkuDetails "+ product);
                        SkuDetails skuDetails = inventory.getSkuDetails(product);
                        data.put("desc", skuDetails.getDescription());
                        data.put("price", skuDetails.getPrice());
                    }
                } catch (Exception e) {
                    // Keys already put are kept, and the object is still added.
                    Log.v(TAG, "Fail to put Object: " + e.toString());
                }
                info.put(data);
            }

            if (requestType == "consume") {
                Log.v(TAG, "Start Consuming " + list.toString());
                // Consumes each owned item among the requested SKUs; the controller hears back
                // through mConsumeFinishedListener.
                mHelper.consumeAsync(list, mConsumeFinishedListener);
            } else {
                Callback(true, info);
            }
        }
    };

    private void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        // Besides logging, the error is shown to the user as a dialog.
        alert("Error: " + message);
    }

    private void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(activity);
        bld.setMessage(message);
        // A null listener means the button just dismisses the dialog.
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }
}
