// Stand-in for Facebook Audience Network's com.facebook.ads.AudienceNetworkAds.
package com.facebook.ads;

import android.content.Context;

/** Starts the Audience Network; the stand-in has nothing to start. */
public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
