// Stand-in for Facebook Audience Network's com.facebook.ads.BuildConfig.
package com.facebook.ads;

/** The Audience Network release build. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
