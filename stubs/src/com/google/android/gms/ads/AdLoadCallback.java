// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdLoadCallback.
package com.google.android.gms.ads;

/** The answer to a full-screen ad load; every method does nothing unless overridden. */
public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
