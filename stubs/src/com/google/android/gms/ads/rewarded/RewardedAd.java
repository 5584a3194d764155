// Stand-in for Google Mobile Ads' com.google.android.gms.ads.rewarded.RewardedAd.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdStub;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** A blank rewarded ad: show(..) reports shown, then one reward, then dismissed. */
public class RewardedAd extends FullScreenAd {
    private RewardedAd() {
    }

    /** Takes an AdRequest or an AdManagerAdRequest. */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        AdStub.load(adUnitId, () -> callback.onAdLoaded(new RewardedAd()), callback::onAdFailedToLoad);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // Fixed reward; Google Mobile Ads uses the ad unit's.
        present(() -> listener.onUserEarnedReward(new RewardItem("Reward", 1)));
    }
}
