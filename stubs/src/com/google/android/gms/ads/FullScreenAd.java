// Stand-in helper for Google Mobile Ads (no such class in the SDK): what the full-screen ad stand-ins share.
package com.google.android.gms.ads;

/** A loaded blank full-screen ad: showing it reports shown, then the reward if any, then dismissed. */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Reports the show on the main looper; reward (may be null) runs between shown and dismissed. */
    protected void present(Runnable reward) {
        AdStub.post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            if (reward != null) {
                reward.run();
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
