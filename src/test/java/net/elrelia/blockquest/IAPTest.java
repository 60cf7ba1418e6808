/*
 * Robolectric tests of the IAP script messages Purchase, List, RequestReceipt and Consume. Each is
 * sent as a JSON object whose data field holds the request as JSON text. IabHelper's store and
 * approval hooks set what the store holds or answers. Results come back as script messages whose
 * receipt_data is a JSON array inside a string, so the tests parse it a second time.
 */
package net.elrelia.blockquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import util.IabHelper;
import util.Purchase;
import util.SkuDetails;

@RunWith(RobolectricTestRunner.class)
public class IAPTest {
    /**
     * The purchase JSON for product gas, which receipts must return unchanged as their data field.
     */
    private static final String GAS_JSON = "{\"orderId\":\"order-1\",\"productId\":\"gas\",\"purchaseState\":0}";

    private static void iap(String method, String data) throws Exception {
        // data is put as a string, not a nested object, so the request travels as JSON text inside
        // the message.
        Script.send("IAP", new JSONObject().put("method", method).put("data", data).toString());
    }

    private static List<String> iapMessages() {
        List<String> messages = Script.received();
        // Drops the two start-up messages.
        return messages.subList(2, messages.size());
    }

    @Test
    public void purchaseFailsUnpaidWithTheFailBodyDialog() throws Exception {
        Script.start();
        iap("Purchase", "{\"product\":\"gas\",\"fail_body\":\"The purchase did not go through.\"}");
        // With no approved purchase, the store fails it: IAPStarted with empty params, then
        // IAPFailed. The fail_body text becomes the dialog's message.
        assertEquals(Arrays.asList("IAPStarted ", "IAPFailed {\"reason\":\"failure\"}"), iapMessages());
        assertEquals("The purchase did not go through.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ShadowAlertDialog.reset();
        // The reset clears the earlier dialog, so the check below shows that a failure without
        // fail_body opens none.
        iap("Purchase", "{\"product\":\"gas\"}");
        // Index 3 is this purchase's IAPFailed, after the first purchase's two messages and this
        // one's IAPStarted.
        assertEquals("IAPFailed {\"reason\":\"failure\"}", iapMessages().get(3));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void approvedPurchaseCompletesWithItsReceipt() throws Exception {
        Script.start();
        IabHelper.approve(new Purchase(GAS_JSON, "signature-1"));
        iap("Purchase", "{\"product\":\"gas\",\"fail_body\":\"failed\"}");

        assertEquals("IAPStarted ", iapMessages().get(0));
        String completed = iapMessages().get(1);
        // "IAPCompleted " is 13 characters, and the JSON params follow it.
        assertEquals("IAPCompleted ", completed.substring(0, 13));
        // receipt_data is a JSON array in a string, so it is parsed again; its first entry holds
        // the signature and the unchanged purchase JSON.
        JSONObject receipt = new JSONArray(new JSONObject(completed.substring(13)).getString("receipt_data")).getJSONObject(0);
        assertEquals("signature-1", receipt.getString("signature"));
        assertEquals(GAS_JSON, receipt.getString("data"));
    }

    @Test
    public void listGivesEveryProductWithTheDetailsTheStoreKnows() throws Exception {
        Script.start();
        // Only premium gets details, so gas has none in the store.
        IabHelper.store().addSkuDetails(new SkuDetails("premium", "No more ads", "$2.99"));
        iap("List", "{\"products\":[\"gas\",\"premium\"]}");
        // Every requested product is listed in order. A product the store has no details for keeps
        // only its productId.
        assertEquals(Arrays.asList("IAPList [{\"productId\":\"gas\"},"
                + "{\"productId\":\"premium\",\"desc\":\"No more ads\",\"price\":\"$2.99\"}]"), iapMessages());
    }

    @Test
    public void receiptListsOwnedProductsUntilTheyAreConsumed() throws Exception {
        Script.start();
        IabHelper.store().addPurchase(new Purchase(GAS_JSON, "signature-1"));
        iap("RequestReceipt", "{\"products\":[\"gas\"]}");
        // Consume also names premium, which is not owned, and still answers IAPConsumed with empty
        // params.
        iap("Consume", "{\"products\":[\"gas\",\"premium\"]}");
        iap("RequestReceipt", "{\"products\":[\"gas\"]}");

        // substring(11) skips "IAPReceipt " to reach the JSON.
        JSONObject owned = new JSONArray(new JSONObject(iapMessages().get(0).substring(11)).getString("receipt_data")).getJSONObject(0);
        assertEquals("signature-1", owned.getString("signature"));
        assertEquals(GAS_JSON, owned.getString("data"));
        assertEquals("IAPConsumed ", iapMessages().get(1));
        // After it is consumed, gas is listed with only its productId, no signature or data.
        assertEquals("IAPReceipt {\"success\":true,\"receipt_data\":\"[{\\\"productId\\\":\\\"gas\\\"}]\"}", iapMessages().get(2));
    }

    @Test
    public void failedInventoryQueryComplainsAndSendsAnEmptyList() throws Exception {
        Activity activity = Script.start();
        AppController appController = AppController.getInstance();
        // Asked before the new helper's setup has finished.
        appController.setIAP(new IAP(activity, appController));
        iap("List", "{\"products\":[\"gas\"]}");

        // The failed query still answers with an empty IAPList, and its error is shown in a
        // dialog.
        assertEquals(Arrays.asList("IAPList []"), iapMessages());
        assertEquals("Error: Failed to query inventory: IabResult: IAB helper is not set up. (response: -1000)",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
