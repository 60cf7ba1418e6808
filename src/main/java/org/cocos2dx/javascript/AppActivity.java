/*
 * Passes the Cocos2d-x activity's lifecycle on to AppController. onCreate first gives Norratia the
 * application context, then initialises the AppController singleton and gives it its IAP part and
 * three ad parts. If the launching intent carries a URI, onCreate passes it on as a deep link.
 * Resume, pause and activity results are forwarded after the superclass has run. Destroy is
 * forwarded before the superclass's onDestroy.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.norratia.android.Norratia;

import net.elrelia.blockquest.AppController;
import net.elrelia.blockquest.BannerAds;
import net.elrelia.blockquest.IAP;
import net.elrelia.blockquest.InterstitialAds;
import net.elrelia.blockquest.RewardedAds;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: wires AppController and its parts, and hands it the lifecycle, activity
 * results and a deep link the activity was started with.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This comes first because Norratia's resource lookups dereference this context and fail
        // while none is set.
        Norratia.setContext(getApplicationContext());

        AppController.init(this);
        AppController appController = AppController.getInstance();
        appController.setIAP(new IAP(this, appController));
        appController.setBannerAds(new BannerAds(this));
        appController.setInterstitialAds(new InterstitialAds(this));
        appController.setRewardedVideoAds(new RewardedAds(this));

        if (getIntent().getData() != null) {
            appController.OpenDeepLink(getIntent().getData());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppController.getInstance().onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppController.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        AppController.getInstance().Destroy();
        super.onDestroy();
    }
}
