package com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils;

/**
 * Told when the app-open ad step is over, shown or not.
 */
public interface AdCallback {
    /**
     * Called both when no ad was ready and after one closed.
     */
    void onComplete();
}
