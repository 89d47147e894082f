// Stand-in for the Google Mobile Ads SDK's RewardedAd, which is not served here. Showing it earns
// one "reward"; it then stays open until MobileAds.closeAd().
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback callback;
    private boolean shown = false;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        AdRequest.answerLoad(adUnitId, new RewardedAd(), loadCallback);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // The reward comes right after the show callback, and a second show fails and grants none.
        shown = MobileAds.show(callback, shown, () -> listener.onUserEarnedReward(new RewardItem(1, "reward")));
    }
}
