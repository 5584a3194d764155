// Stand-in for Google Mobile Ads' com.google.android.gms.ads.interstitial.InterstitialAd.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdStub;
import com.google.android.gms.ads.FullScreenAd;

/** A blank interstitial: show() reports shown, then dismissed. */
public class InterstitialAd extends FullScreenAd {
    protected InterstitialAd() {
    }

    /**
     * Ignores context and request, which the SDK requires to be non-null.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        AdStub.load(adUnitId, () -> callback.onAdLoaded(new InterstitialAd()), callback::onAdFailedToLoad);
    }

    public void show(Activity activity) {
        present(null);
    }
}
