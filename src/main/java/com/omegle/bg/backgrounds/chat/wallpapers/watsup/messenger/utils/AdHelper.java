/*
 * Two halves share the preferences. The load methods each parse the stored response JSON afresh
 * and copy one part of it into preference keys; the getters read those keys later, so they return
 * defaults until the matching load method has run. Every ad-type getter goes through isAdFree,
 * which forces 0 while add_data is 0 or a rewarded ad-free window is running. Interstitial pacing
 * combines ad_show_count, raised by increaseAdShowCount and reset by onInterstitialShowing, with a
 * stored time stamp and interval.
 */
package com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils;

import android.content.Context;

import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Applies the stored server response ("last_responce_data") to the preference keys the screens
 * read, and answers which network serves each ad kind: 5 Ad Manager, 4 AdMob, -1 try the next
 * kind, 0 none.
 */
public class AdHelper {

    public static final String TAG = "AdHelper";

    /**
     * Returns null when nothing is stored or parsing fails; each load method then does nothing.
     */
    private static ResponseApp storedResponse(Context context) {
        try {
            return new Gson().fromJson(PrefsHelper.getString(context, "last_responce_data", ""), ResponseApp.class);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /** Copies each field of a response group into the preference key of the same name. */
    private static void storeGroup(Context context, Object group) {
        // A response without this group leaves the keys stored earlier as they were.
        if (group == null) {
            return;
        }
        // getFields lists only public fields, and the groups declare all of theirs public, so
        // every one is copied.
        for (Field field : group.getClass().getFields()) {
            try {
                // Primitive fields come back boxed, which the instanceof checks rely on:
                // AdCounters.clear_data_count 2 becomes Integer 2 and goes to
                // putInt("clear_data_count", 2).
                Object value = field.get(group);
                if (value instanceof Boolean) {
                    PrefsHelper.putBoolean(context, field.getName(), (Boolean) value);
                } else if (value instanceof Integer) {
                    PrefsHelper.putInt(context, field.getName(), (Integer) value);
                } else if (value instanceof Long) {
                    PrefsHelper.putLong(context, field.getName(), (Long) value);
                } else {
                    // Strings and any other type land here; a null value is stored as "", the same
                    // default the getters use.
                    PrefsHelper.putString(context, field.getName(), value == null ? "" : value.toString());
                }
            } catch (IllegalAccessException e) {
                Logger.error(e);
            }
        }
    }

    public static void loadAdIds(Context context) {
        ResponseApp response = storedResponse(context);
        if (response != null) storeGroup(context, response.ad_ids);
    }

    public static void loadAdFlags(Context context) {
        ResponseApp response = storedResponse(context);
        if (response != null) storeGroup(context, response.ad_flags);
    }

    public static void loadAdCounters(Context context) {
        ResponseApp response = storedResponse(context);
        if (response != null) storeGroup(context, response.ad_counters);
    }

    public static void loadAdIntervals(Context context) {
        ResponseApp response = storedResponse(context);
        if (response != null) storeGroup(context, response.ad_intervals);
    }

    public static void loadAdNetworks(Context context) {
        ResponseApp response = storedResponse(context);
        if (response != null) storeGroup(context, response.ad_networks);
    }

    public static void loadUpdateInfo(Context context) {
        ResponseApp response = storedResponse(context);
        if (response != null) storeGroup(context, response.update_info);
    }

    /** The categories ("meta_data") and the privacy url. */
    public static void loadAppSettings(Context context) {
        ResponseApp response = storedResponse(context);
        if (response != null) {
            // Gson writes the whole category tree as one JSON string.
            PrefsHelper.putString(context, "meta_data", new Gson().toJson(response.meta_data));
            PrefsHelper.putString(context, "privacy_url", response.privacy_url == null ? "" : response.privacy_url);
        }
    }

    public static void loadMoreApps(Context context) {
        ResponseApp response = storedResponse(context);
        if (response != null) PrefsHelper.putString(context, "more_apps", new Gson().toJson(response.more_apps));
    }

    public static ArrayList<MoreAppData> getMoreApps(Context context) {
        // When "more_apps" was never stored or holds null, Gson returns null and an empty list is
        // returned instead, so callers can loop without a check.
        ArrayList<MoreAppData> apps = new Gson().fromJson(PrefsHelper.getString(context, "more_apps", ""),
                new TypeToken<ArrayList<MoreAppData>>() {
                }.getType());
        return apps == null ? new ArrayList<>() : apps;
    }

    /**
     * No ads while add_data is 0, nor inside the ad-free time that rewarded videos bought: the
     * stored total counted from the last reward.
     */
    private static boolean isAdFree(Context context) {
        // 0 is also the default before loadAdCounters has run, so ads stay off until then.
        if (PrefsHelper.getInt(context, "add_data", 0) == 0) {
            return true;
        }
        // Example: a reward stamped 60000 ms ago with a stored window of 300000 ms gives 60000 <
        // 300000, so ads stay off for 240000 ms more. With both keys at their default 0 the
        // difference is the current time and the window 0, so this part is false.
        long sinceReward = System.currentTimeMillis() - PrefsHelper.getLong(context, "rewarded_video_ad_previous_load_add_timemills", 0L);
        return sinceReward < PrefsHelper.getLong(context, "rewarded_video_ad_impressions_interval_temp", 0L);
    }

    /**
     * While ads are off, every kind reads 0 whatever network is stored.
     */
    private static int adType(Context context, String key) {
        return isAdFree(context) ? 0 : PrefsHelper.getInt(context, key, 0);
    }

    public static int getSquareBannerAdType(Context context) {
        return adType(context, "square_banner_ad_type");
    }

    public static int getNativeAdType(Context context) {
        return adType(context, "native_ad_type");
    }

    public static int getBannerAdType(Context context) {
        return adType(context, "banner_ad_type");
    }

    public static int getInterstitialAdType(Context context) {
        return adType(context, "interstitial_ad_type");
    }

    public static int getRewardedAdType(Context context) {
        return adType(context, "rewarded_ad_type");
    }

    /**
     * Passes the same ad-free check, so the count reads 0 while ads are off.
     */
    public static int getAppOpenAdCount(Context context) {
        return adType(context, "app_open_add_data");
    }

    /** In direct mode an interstitial is loaded only when one is due, since it shows once loaded. */
    public static int getDirectInterstitialAdType(Context context) {
        return isPreLoadInterstitialAd(context) ? getInterstitialAdType(context) : 0;
    }

    /**
     * An interstitial is due once interstitial_add_count screens were counted since the last one
     * and interstitial_ad_interval has passed since it showed.
     */
    public static boolean isPreLoadInterstitialAd(Context context) {
        // Example: interstitial_add_count 3 and interval 30000 ms; after three increaseAdShowCount
        // calls ad_show_count is 3, and with a time stamp 45000 ms old both checks pass. The first
        // check calls getInterstitialAdType, so while ads are off the rest is not evaluated.
        return getInterstitialAdType(context) > 0
                && PrefsHelper.getInt(context, "ad_show_count", 0) >= PrefsHelper.getInt(context, "interstitial_add_count", 0)
                && System.currentTimeMillis() - PrefsHelper.getLong(context, "previous_load_add_timemills", 0L)
                >= PrefsHelper.getLong(context, "interstitial_ad_interval", 0L);
    }

    public static void increaseAdShowCount(Context context) {
        // Starts from 0 when nothing was stored; each call adds one.
        PrefsHelper.putInt(context, "ad_show_count", PrefsHelper.getInt(context, "ad_show_count", 0) + 1);
    }

    /** A shown interstitial starts the count again. */
    public static void onInterstitialShowing(Context context) {
        Logger.info(TAG, "onInterstitialShowing");
        // Resets only the count; the time stamp that isPreLoadInterstitialAd compares against is
        // not written here.
        PrefsHelper.putInt(context, "ad_show_count", 0);
    }

    public static boolean shouldShowLoading(Context context) {
        // show_loading comes from AdFlags through loadAdFlags and reads false until that has run.
        return PrefsHelper.getBoolean(context, "show_loading", false);
    }

    public static void logAdError(Context context, String message) {
        Logger.info(TAG, message);
    }

    /**
     * These handlers write a log line under TAG and change no stored state.
     */
    public static void onBannerAdHandled(Context context) {
        Logger.info(TAG, "onBannerAdHandled");
    }

    public static void onNativeAdHandled(Context context) {
        Logger.info(TAG, "onNativeAdHandled");
    }

    public static void onInterstitialAdHandled(Context context) {
        Logger.info(TAG, "onInterstitialAdHandled");
    }

    public static void onAdShown(Context context) {
        Logger.info(TAG, "onAdShown");
    }

    public static void onAdLoadFailed(Context context) {
        Logger.info(TAG, "onAdLoadFailed");
    }

    public static void onAdManagerBannerFailed(Context context) {
        Logger.info(TAG, "onAdManagerBannerFailed");
    }

    public static void onAdmobBannerFailed(Context context) {
        Logger.info(TAG, "onAdmobBannerFailed");
    }

    public static void onAdManagerNativeFailed(Context context) {
        Logger.info(TAG, "onAdManagerNativeFailed");
    }

    public static void onAdmobNativeFailed(Context context) {
        Logger.info(TAG, "onAdmobNativeFailed");
    }

    public static void onAdManagerInterstitialFailed(Context context) {
        Logger.info(TAG, "onAdManagerInterstitialFailed");
    }

    public static void onAdmobInterstitialFailed(Context context) {
        Logger.info(TAG, "onAdmobInterstitialFailed");
    }
}
