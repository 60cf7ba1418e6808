/*
 * Bridges the game script and Android services through AndroidNDKHelper. Messages from the script
 * arrive at the methods that take a JSONObject, which drive ads, purchases, alarms, sharing and
 * URLs. Results go back as named messages with JSON text payloads. One instance is kept in a
 * static field along with the current activity, so getInstance returns null until init runs. The
 * IAP and ad objects are injected through setters after init and must be set before the commands
 * that use them; the ad setters also route each ad's load, show and close callbacks to the
 * matching outgoing messages.
 */
package net.elrelia.blockquest;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.easyndk.AndroidNDKHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppController {

    /**
     * Replaced on every init call, while the instance is created only once, so a later activity
     * keeps the first instance but the static helpers use the newest activity.
     */
    private static Activity sActivity = null;
    private static AppController sInstance = null;
    private IAP iap;
    private BannerAds bannerAds;
    private InterstitialAds interstitialAds;
    private RewardedAds rewardedAds;

    static final String TAG = "BlockBros";

    public static void init(final Activity activity){
        sActivity = activity;
        if(sInstance == null){
            sInstance = new AppController(sActivity);
            // Registering the instance makes it the receiver of script messages, and this happens
            // only on the first init.
            AndroidNDKHelper.setNDKReceiver(sInstance);
        }
    }

    public static AppController getInstance() {
        return sInstance;
    }

    /**
     * Methods reach the activity through the static sActivity.
     */
    public AppController(Activity activity){
    }


    public void onPause() {
    }

    public void onResume() {
        // Each resume tells the script the app is in front and reports notifications as allowed
        // without querying the system setting.
        AndroidNDKHelper.sendMessageWithParameters("enterForeground", "{}");
        AndroidNDKHelper.sendMessageWithParameters("userState", "{\"notifications\": {\"allowed\": true}}");
    }

    public void Destroy() {
        // setIAP must have been called first, because iap is used without a check here and in
        // handleActivityResult.
        iap.Destroy();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        iap.handleActivityResult(requestCode, resultCode, data);
    }

    // region Initializing

    public void setIAP(IAP iap) {
        this.iap = iap;
    }

    public void setBannerAds(BannerAds bannerAds) {
        this.bannerAds = bannerAds;
    }

    public void setInterstitialAds(InterstitialAds interstitialAds) {
        // Each listener forwards to an outgoing method tagged "interstitial", so the script learns
        // of load, show and close events; the listeners are attached before the object is stored.
        interstitialAds.setOnClose(new InterstitialAds.OnClose() {
            public void invoke(boolean success) {
                InterstitialAdsClosed(success);
            }
        });

        interstitialAds.setOnLoaded(new InterstitialAds.OnLoad() {
            public void invoke() {
                InterstitialAdsLoaded();
            }
        });

        interstitialAds.setOnShown(new InterstitialAds.OnShown() {
            public void invoke(boolean success) {
                InterstitialAdsShown(success);
            }
        });

        interstitialAds.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        this.interstitialAds = interstitialAds;
    }

    public void setRewardedVideoAds(RewardedAds rewardedAds) {
        // Same wiring as for interstitials, tagged "rewardedVideo".
        rewardedAds.setOnClose(new RewardedAds.OnClose() {
            public void invoke(boolean success) {
                RewardedAdsClosed(success);
            }
        });

        rewardedAds.setOnLoaded(new RewardedAds.OnLoad() {
            public void invoke() {
                RewardedAdsLoaded();
            }
        });

        rewardedAds.setOnShown(new RewardedAds.OnShown() {
            public void invoke(boolean success) {
                RewardedAdsShown(success);
            }
        });

        rewardedAds.setAdUnitId("YOUR_REWARDED_AD_UNIT_ID");

        this.rewardedAds = rewardedAds;
    }

    // endregion

    // region From JavaScript

    public void BannerAds(JSONObject data) {
        try {
            // A missing "method" key, or an ad object not yet set, throws inside the try and is
            // only logged; a method other than Load or Show does nothing.
            String method = data.getString("method");

            if (method.equals("Load")) {
                bannerAds.load();
            }

            if (method.equals("Show")) {
                bannerAds.show();
            }
        } catch (Exception e) {
            Log.v("bannerAds", "Cannot get Command: " + e.toString());
        }
    }

    public void InterstitialAds(JSONObject data) {
        try {
            String method = data.getString("method");

            if (method.equals("Load")) {
                interstitialAds.loadAd();
            }

            if (method.equals("Show")) {
                interstitialAds.show();
            }
        } catch (Exception e) {
            Log.v("interstitialAds", "Cannot get Command: " + e.toString());
        }
    }

    public void RewardedVideoAds(JSONObject data) {
        try {
            String method = data.getString("method");

            if (method.equals("Load")) {
                rewardedAds.loadAd();
            }

            if (method.equals("Show")) {
                rewardedAds.show();
            }
        } catch (Exception e) {
            Log.v("rewardedAds", "Cannot get Command: " + e.toString());
        }
    }

    // endregion

    public void FinishActivity(JSONObject data) {
        // Sends the whole task to the background instead of finishing the activity, so the game
        // keeps its state.
        sActivity.moveTaskToBack(true);
    }

    public void OpenUrl(JSONObject data) {
        String urlString = null;
        try {
            // A missing "url" key, or no installed app able to view the URI, ends in the catch and
            // is only logged.
            urlString = data.getString("url");
            Uri url = Uri.parse(urlString);
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            Cocos2dxActivity.getContext().startActivity(intent);
        } catch (Exception e) {
            Log.v("OpenUrl", "Cannot get url: " + e.toString());
        }
    }

    public void ScheduleLocalNotification(JSONObject data) {
        try {
            String key = data.getString("key");
            int notificationCode = data.getInt("notificationCode");
            String message = data.getString("message");
            // The script sends seconds and RTC_WAKEUP takes wall-clock milliseconds, so 90 becomes
            // 90000.
            long fireTime = data.getLong("fireTime") * 1000;
            Log.v("ScheduleLocalNotification", key + ", " + message + ", " + fireTime);
            // The notification code is both the request code and the id the receiver posts under,
            // so scheduling the same code again replaces the pending alarm and its message rather
            // than adding a second one.
            PendingIntent pendingIntent = getPendingIntent(message, notificationCode);
            AlarmManager alarmManager = (AlarmManager)sActivity.getSystemService(Context.ALARM_SERVICE);
            // Since API 19, set lets the system defer delivery, so the notification can appear
            // somewhat after fireTime.
            alarmManager.set(AlarmManager.RTC_WAKEUP, fireTime, pendingIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void UnscheduleLocalNotification(JSONObject data) {
        try {
            int notificationCode = data.getInt("notificationCode");
            Log.v("UnscheduleLocalNotification", String.valueOf(notificationCode));
            // This intent carries no extras, yet it matches the one built by getPendingIntent
            // because PendingIntent matching ignores extras and compares component and request
            // code; if nothing was scheduled, cancel removes nothing.
            Intent alarmIntent = new Intent(Cocos2dxActivity.getContext(), AlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(Cocos2dxActivity.getContext(), notificationCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) Cocos2dxActivity.getContext().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * These two handlers accept their message and do nothing.
     */
    public void SubscribeRemoteNotification(JSONObject data) {
    }

    public void UnsubscribeRemoteNotification(JSONObject data) {
    }

    public void ShareUrl(JSONObject data) {
        try {
            String url = data.getString("url");
            Log.v("ShareUrl", url);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
            // text/plain with EXTRA_TEXT shares the URL as plain text, and the chooser asks the
            // user for the receiving app each time.
            Cocos2dxActivity.getContext().startActivity(Intent.createChooser(shareIntent, "Share using"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * These four handlers accept their message and do nothing.
     */
    public void Notifications(JSONObject data) {
    }

    public void Norratia(JSONObject data) {
    }

    public void Social(JSONObject data) {
    }

    public void JSError(JSONObject data) {
    }

    // region To JavaScript

    public void InterstitialAdsLoaded() {
        // Loaded events always report success as true; these six methods differ only in the
        // adsType tag and the sender they call.
        AdsLoaded("interstitial", true);
    }

    public void InterstitialAdsClosed(boolean success) {
        AdsClosed("interstitial", success);
    }

    public void InterstitialAdsShown(boolean success) {
        AdsShown("interstitial", success);
    }

    public void RewardedAdsLoaded() {
        AdsLoaded("rewardedVideo", true);
    }

    public void RewardedAdsClosed(boolean success) {
        AdsClosed("rewardedVideo", success);
    }

    public void RewardedAdsShown(boolean success) {
        AdsShown("rewardedVideo", success);
    }

    /**
     * Sends {"adsType": ..., "success": ...} as "adsLoaded"; AdsClosed and AdsShown send the same
     * shape under their own names.
     */
    public void AdsLoaded(String adsType, boolean success) {
        Log.v("AdsLoaded", adsType);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adsType", adsType);
            jsonObject.put("success", success);
            AndroidNDKHelper.sendMessageWithParameters("adsLoaded", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void AdsClosed(String adsType, boolean success) {
        Log.v("AdsClosed", adsType);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adsType", adsType);
            jsonObject.put("success", success);
            AndroidNDKHelper.sendMessageWithParameters("adsClosed", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void AdsShown(String adsType, boolean success) {
        Log.v("AdsShown", adsType);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adsType", adsType);
            jsonObject.put("success", success);
            AndroidNDKHelper.sendMessageWithParameters("adsShown", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every value must itself be a JSON object, or getJSONObject throws; each is stored as its
     * serialized text, so {"a":{"x":1}} maps a to {"x":1}. Key order follows the HashMap, not the
     * input.
     */
    public static Map<String, String> toMap(JSONObject object) throws JSONException {
        Map<String, String> map = new HashMap<>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            map.put(key, object.getJSONObject(key).toString());
        }
        return map;
    }

    // endregion

    // region From JavaScript

    public void IAP(JSONObject data) {
        try {
            String method = data.getString("method");

            if (method.equals("Purchase")) {
                // The "data" field is a string holding JSON, so it is parsed a second time. A
                // method other than the four known names does nothing, and any failure, including
                // iap not yet set, is only logged.
                iap.purchase(new JSONObject(data.getString("data")));
            }

            if (method.equals("List")) {
                JSONObject iapData = new JSONObject(data.getString("data"));
                iap.list(iapData);
            }

            if (method.equals("RequestReceipt")) {
                JSONObject iapData = new JSONObject(data.getString("data"));
                iap.requestReceipt(iapData);
            }

            if (method.equals("Consume")) {
                JSONObject iapData = new JSONObject(data.getString("data"));
                iap.consume(iapData);
            }
        } catch (Exception e) {
            Log.v("IAP", "Cannot get Command: " + e.toString());
        }
    }

    // endregion


    // region To JavaScript

    public void IAPStarted() {
        Log.v("IAP", "IAPStarted");
        // These parameterless events send an empty string, not "{}".
        AndroidNDKHelper.sendMessageWithParameters("IAPStarted", "");
    }


    public void IAPCanceled() {
        Log.v("IAP", "IAPCanceled");
        AndroidNDKHelper.sendMessageWithParameters("IAPCanceled", "");
    }

    public void IAPFailed(String errorMessage) {
        Log.v("IAP", "IAPFailed");
        // quote escapes the message and adds the surrounding quotes, so a reason that contains
        // quotes still yields valid JSON.
        AndroidNDKHelper.sendMessageWithParameters("IAPFailed", "{\"reason\":" + JSONObject.quote(errorMessage) + "}");
    }

    public void IAPCompleted(JSONObject info) {
        Log.v("IAP", "IAPCompleted");
        JSONObject data = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            array.put(info);
            // receipt_data is a string holding a one-element array, so {"id":"x"} is sent as
            // {"receipt_data":"[{\"id\":\"x\"}]"} and the script must parse it twice.
            data.put("receipt_data", array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNDKHelper.sendMessageWithParameters("IAPCompleted", data.toString());
    }

    public void IAPList(JSONArray items) {
        Log.v("IAP", "IAPList:" + items.toString());
        AndroidNDKHelper.sendMessageWithParameters("IAPList", items.toString());
    }

    public void IAPReceipt(boolean success, JSONArray purchaseList) {
        // A null list sends an empty payload; otherwise success is set to true and receipt_data
        // holds the list as text, as in IAPCompleted.
        if (purchaseList == null) {
            Log.v("IAP", "IAPReceipt: null");
            AndroidNDKHelper.sendMessageWithParameters("IAPReceipt", "");
        } else {
            Log.v("IAP", "IAPReceipt: " + purchaseList.toString());
            JSONObject data = new JSONObject();
            try {
                data.put("success", true);
                data.put("receipt_data", purchaseList.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AndroidNDKHelper.sendMessageWithParameters("IAPReceipt", data.toString());
        }
    }

    public void IAPConsume(boolean success) {
        Log.v("IAP", "IAPConsume");
        AndroidNDKHelper.sendMessageWithParameters("IAPConsumed", "");
    }


    // endregion

    private static PendingIntent getPendingIntent(String message, int notificationId) {
        // The notification id doubles as the request code, so each id gets its own PendingIntent,
        // which UnscheduleLocalNotification can match later.
        Intent intent = new Intent(sActivity.getApplicationContext(), AlarmReceiver.class);
        intent.putExtra("notification_id", notificationId);
        intent.putExtra("message", message);
        return PendingIntent.getBroadcast(sActivity, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // region Branch
    public void OpenDeepLink(Uri data) {
        String host = data.getHost();
        String path = data.getPath();
        Log.v("OpenDeepLink", "data");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("host", host);
            jsonObject.put("path", path);
            AndroidNDKHelper.sendMessageWithParameters("deepLink", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void BranchFeedback(JSONObject branchAction) {
        Log.v("BranchFeedback", branchAction.toString());
        // The action object is forwarded unchanged as its JSON text.
        AndroidNDKHelper.sendMessageWithParameters("branchFeedback", branchAction.toString());
    }

    // endregion
}
