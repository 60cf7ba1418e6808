// Stand-in for the Google Mobile Ads SDK (not served by a registry): see FullScreenAd.java.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
