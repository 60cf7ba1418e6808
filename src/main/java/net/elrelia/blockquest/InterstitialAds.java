/*
 * Keeps at most one AdMob interstitial loaded. A failed load is retried after a fixed delay, and
 * the ad reloads after every show. loadAd does nothing while a load is pending or an ad is
 * waiting. show hands the loaded ad to the SDK and tells onShown whether one was available.
 * onClose later reports a normal dismissal (true) or a display failure (false). Callbacks are
 * optional, and the ad unit id is read at each load, so set it before calling loadAd.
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
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAds {
    /**
     * Holds a loaded ad that has not been shown; null while loading, after a failure, and once
     * show hands it off.
     */
    private InterstitialAd mInterstitialAd;
    private String adUnitId;
    private final Activity activity;
    private final AdRequest.Builder request;
    /**
     * Bound to the main looper, so retries run on the UI thread.
     */
    private final Handler handler;
    /**
     * The pending retry, kept so loadAd can cancel it before starting a fresh load.
     */
    private Runnable runnable;
    /**
     * True from the start of a load until it succeeds. After a failure it stays true through the
     * retry delay, so outside calls to loadAd are ignored until the retry runs.
     */
    private boolean isLoading;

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

    public InterstitialAds(Activity activity) {
        this.activity = activity;
        this.request = new AdRequest.Builder();
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {

        if (isLoading) return;

        if (mInterstitialAd != null) return; // ロード済み

        // Only the retry itself gets here with a retry pending, since isLoading blocks other
        // callers during the delay; clearing it drops the stale reference.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }

        Log.w("interstitialAd", "loadAd");

        isLoading = true;
        InterstitialAd.load(activity, adUnitId, request.build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        Log.d("interstitialAd", "The ad was loaded.");
                        mInterstitialAd = interstitialAd;
                        isLoading = false;
                        if (onLoad != null) onLoad.invoke();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        int delayedSeconds = Const.InterstitialReloadInterval;
                        mInterstitialAd = null;
                        String error = String.format(
                                "onAdFailedToLoad retry in %d sec error=%s ",
                                delayedSeconds,
                                loadAdError.toString());

                        // The retry clears isLoading first, otherwise loadAd would return at once.
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                Log.d("interstitialAd", "Retry loading the ad.");
                                isLoading = false;
                                loadAd();
                            }
                        };

                        Log.w("interstitialAd", error);
                        // The 1000L keeps the product a long; for example, an interval of 30
                        // seconds becomes 30000 ms.
                        handler.postDelayed(runnable, delayedSeconds * 1000L);
                    }
                }
        );
    }


    public void show() {

        Log.w("interstitialAd", "show");

        if (mInterstitialAd != null) {
            // Registered before show so that dismissal and display failure both trigger a reload.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d("interstitialAd", "The ad was dismissed.");

                    if (onClose != null) onClose.invoke(true);
                    loadAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d("interstitialAd", "The ad failed to show: " + adError.toString() );

                    if (onClose != null) onClose.invoke(false);
                    loadAd();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.w("interstitialAd", "onAdOpened");
                }
            });
            // Show the ad.
            mInterstitialAd.show(activity);
            // Cleared right after show, so a second show before dismissal finds no ad and starts a
            // load instead. onShown(true) only means the ad was handed to the SDK; a display
            // failure arrives later through onClose(false).
            mInterstitialAd = null;
            if (onShown != null) onShown.invoke(true);
        }
        else {
            // With no ad ready, starts a load (or keeps waiting on the current one) and reports
            // false.
            loadAd();
            if (onShown != null) onShown.invoke(false);
        }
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
