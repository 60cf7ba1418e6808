/*
 * Keeps at most one AdMob rewarded ad loaded, retrying failed loads after a fixed delay and
 * reloading after each show. It also tracks whether the viewer earned the reward. show resets the
 * rewarded flag, the SDK's earned-reward callback sets it, and on dismissal onClose receives that
 * flag. A display failure reports false instead. onShown tells the caller whether an ad was
 * available, and the ad unit id is read at each load.
 */
package net.elrelia.blockquest;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAds {
    private RewardedAd mRewardedAd;
    private String adUnitId;
    private final Activity activity;
    private AdRequest.Builder request;
    private Handler handler;
    private Runnable runnable;
    /**
     * Blocks further loadAd calls from the start of a load until success, or through a failure's
     * retry delay until the retry clears it.
     */
    private boolean isLoading;
    /**
     * Whether the latest show earned its reward; false before any show.
     */
    private boolean rewarded;

    private OnLoad onLoad;
    private OnClose onClose;
    private OnShown onShown;

    public interface OnLoad {
        void invoke();
    }
    public interface OnClose {
        void invoke(boolean status);
    }
    public interface OnShown {
        void invoke(boolean status);
    }

    public RewardedAds(Activity activity) {
        this.activity = activity;
        this.request = new AdRequest.Builder();
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {

        if (isLoading) return;

        if (mRewardedAd != null) return; // ロード済み

        // Only the retry itself gets here with a retry pending, so clearing it drops the stale
        // reference.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }

        Log.w("rewardedAds", "loadAd");

        isLoading = true;
        RewardedAd.load(activity, adUnitId, request.build(), new RewardedAdLoadCallback(){
        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            Log.d("rewardedAd", "The ad was loaded.");
            mRewardedAd = rewardedAd;
            isLoading = false;
            if (onLoad != null) onLoad.invoke();
        }
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            // Handle the error.
            int delayedSeconds = Const.RewardedVideoReloadInterval;
            mRewardedAd = null;
            String error = String.format(
                    "onAdFailedToLoad retry in %d sec error=%s ",
                    delayedSeconds,
                    adError.toString());

            // Clears isLoading before reloading, otherwise loadAd would return at once.
            runnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("rewardedAd", "Retry loading the ad.");
                    isLoading = false;
                    loadAd();
                }
            };

            Log.w("rewardedAd", error);
            // Converts seconds to milliseconds as a long; for example, an interval of 60 becomes
            // 60000.
            handler.postDelayed(runnable, delayedSeconds * 1000L);
        }
        });
    }


    public void show() {

        Log.w("rewardedAd", "show");

        if (mRewardedAd != null) {
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d("rewardedAd", "The ad was dismissed.");

                    // Passes the flag set by onUserEarnedReward. If that callback never fired
                    // before dismissal, the caller gets false.
                    if (onClose != null) onClose.invoke(rewarded);
                    loadAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d("rewardedAd", "The ad failed to show: " + adError.toString() );

                    // A display failure always reports false, and the ad is reloaded.
                    if (onClose != null) onClose.invoke(false);
                    loadAd();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.w("rewardedAd", "onAdOpened");
                }
            });
            // Reset before each show so a reward from an earlier show does not carry over.
            rewarded = false;
            mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.d("rewardedAd", String.format("The user earned the reward. Amount=%d", rewardItem.getAmount()));
                    rewarded = true;
                }
            });
            // Cleared right after show, so a second show before dismissal starts a load and
            // reports false.
            mRewardedAd = null;
            if (onShown != null) onShown.invoke(true);
        }
        else {
            loadAd();
            // With no ad ready, starts a load (or waits on the current one) and reports false.
            if (onShown != null) onShown.invoke(false);
        }
    }

    /**
     * Reflects only the latest show; it stays true after dismissal until the next show resets it.
     */
    public boolean isRewarded() {
        return rewarded;
    }

    public void setOnLoaded(OnLoad onLoad) {
        this.onLoad = onLoad;
    }

    public void setOnClose(OnClose onClose) {
        this.onClose = onClose;
    }

    public void setOnShown(OnShown onShown) {
        this.onShown = onShown;
    }
}
