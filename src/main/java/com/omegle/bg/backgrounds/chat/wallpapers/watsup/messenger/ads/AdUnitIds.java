/*
 * Reads ad unit ids back from preferences under the keys AdHelper.storeGroup wrote from
 * ResponseApp.AdIds, so each key here must match a field name of that class. Every getter looks
 * the value up again on each call, so ids stored after a later refresh are seen without making a
 * new instance.
 */
package com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.ads;

import android.content.Context;

import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.PrefsHelper;

/**
 * The ad unit ids that AdHelper.loadAdIds stored from the server's response; "" when none.
 */
public class AdUnitIds {

    /**
     * Returns "" both when the server sent no id and when loadAdIds has not run yet, so callers
     * cannot tell these apart.
     */
    public String getAdmobBannerId(Context context) {
        return PrefsHelper.getString(context, "admob_banner_id", "");
    }

    public String getAdmobSquareBannerId(Context context) {
        return PrefsHelper.getString(context, "admob_square_banner_id", "");
    }

    public String getAdmobNativeId(Context context) {
        return PrefsHelper.getString(context, "admob_native_id", "");
    }

    public String getAdmobInterstitialId(Context context) {
        return PrefsHelper.getString(context, "admob_interstitial_id", "");
    }

    public String getAdmobRewardedId(Context context) {
        return PrefsHelper.getString(context, "admob_rewarded_id", "");
    }

    public String getAdManagerBannerId(Context context) {
        return PrefsHelper.getString(context, "admanager_banner_id", "");
    }

    public String getAdManagerSquareBannerId(Context context) {
        return PrefsHelper.getString(context, "admanager_square_banner_id", "");
    }

    public String getAdManagerNativeId(Context context) {
        return PrefsHelper.getString(context, "admanager_native_id", "");
    }

    public String getAdManagerInterstitialId(Context context) {
        return PrefsHelper.getString(context, "admanager_interstitial_id", "");
    }

    public String getAdManagerRewardedId(Context context) {
        return PrefsHelper.getString(context, "admanager_rewarded_id", "");
    }
}
