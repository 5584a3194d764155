package com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils;

/**
 * The caller's action, run once the interstitial step is over.
 */
public interface AdFlowCallback {
    void onAdFlowDone();
}
