/*
 * Keeps one banner AdView, built once with the banner size and a listener that only logs load
 * results. load sends a fresh request from the same builder, and show attaches the view to the
 * activity's content, bottom centre. The two calls are independent: show can attach the banner
 * before any load has finished, and a later load works on the view that is already attached.
 */
package net.elrelia.blockquest;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * Keeps one banner AdView, loads it on request and shows it at the bottom of the activity.
 */
public class BannerAds {
    private final Activity activity;
    /**
     * The builder is kept and built again on each load, so every request comes from the same
     * settings.
     */
    private final AdRequest.Builder request;
    private final AdView adView;

    public BannerAds(Activity activity) {
        this.activity = activity;
        this.request = new AdRequest.Builder();
        this.adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("bannerAds", "The ad was loaded.");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.w("bannerAds", "onAdFailedToLoad error=" + loadAdError.toString());
            }
        });
    }

    public void load() {
        Log.w("bannerAds", "load");
        adView.loadAd(request.build());
    }

    public void show() {
        Log.w("bannerAds", "show");
        // The banner is added once and stays on the activity.
        if (adView.getParent() == null) {
            activity.addContentView(adView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
    }
}
