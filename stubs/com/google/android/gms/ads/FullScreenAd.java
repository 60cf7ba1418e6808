// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here
// serves. No ad network is reached: a load succeeds asynchronously on the main looper for a
// non-empty ad unit id and fails with a LoadAdError for an empty one; a show reports the ad shown,
// then dismissed as a user closing it, or fails to show while the activity is finishing. This base
// class holds what interstitial and rewarded ads share.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    protected static final Handler MAIN = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback callback;

    protected static <T> void load(String adUnitId, final T ad, final AdLoadCallback<T> loadCallback) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            MAIN.post(() -> loadCallback.onAdFailedToLoad(new LoadAdError(AdError.INVALID_REQUEST, "Missing ad unit id")));
        } else {
            MAIN.post(() -> loadCallback.onAdLoaded(ad));
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shows the ad over activity; beforeDismiss runs while it is on screen. */
    protected void present(Activity activity, final Runnable beforeDismiss) {
        final FullScreenContentCallback shown = callback;
        if (activity.isFinishing()) {
            MAIN.post(() -> shown.onAdFailedToShowFullScreenContent(new AdError(AdError.APP_NOT_FOREGROUND, "The app is not in the foreground")));
            return;
        }
        MAIN.post(() -> {
            if (shown != null) shown.onAdShowedFullScreenContent();
            if (beforeDismiss != null) beforeDismiss.run();
            if (shown != null) shown.onAdDismissedFullScreenContent();
        });
    }
}
