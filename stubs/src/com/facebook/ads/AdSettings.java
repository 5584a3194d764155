// Stand-in for Facebook Audience Network's com.facebook.ads.AdSettings.
package com.facebook.ads;

/** Audience Network settings; the stand-in has no test devices to clear. */
public class AdSettings {
    public static void clearTestDevices() {
    }
}
