package com.alnerel.bgwatsup;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Starts the Facebook Audience Network for MyApplication.initSdk.
 */
public class AdsInitializer {
    /**
     * The context goes to the Audience Network SDK unchanged.
     */
    public static void initialize(Context context) {
        AudienceNetworkAds.initialize(context);
    }
}
