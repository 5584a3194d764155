/*
 * Gson fills these public fields from the server's JSON by their @SerializedName keys, and each
 * nested group is a flat set of public fields. AdHelper keeps the whole response as JSON, parses
 * it again later, and copies each group field by field through reflection. It writes every field
 * under its Java name, so in a group the field name, not only the JSON key, is the preference key
 * that the screens read. Renaming a group field changes which preference it fills. Each nested
 * class has an implicit no-arg constructor, so Gson keeps the initializer values written here for
 * keys the JSON leaves out.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The app-data server's answer. Only statuscode 1 is stored; AdHelper's load* methods copy each
 * group into the preference keys of the same names.
 */
public class ResponseApp implements Serializable {

    @SerializedName("statuscode")
    public int statuscode;
    /**
     * None of AdHelper's load methods copy this text into preferences.
     */
    @SerializedName("message")
    public String message;

    /** Ad unit ids (AdHelper.loadAdIds); "" or missing means not configured. */
    @SerializedName("ad_ids")
    public AdIds ad_ids;
    /** On/off switches (AdHelper.loadAdFlags). */
    @SerializedName("ad_flags")
    public AdFlags ad_flags;
    /** Counts and the fallback switches, 7 meaning "try the other network" (AdHelper.loadAdCounters). */
    @SerializedName("ad_counters")
    public AdCounters ad_counters;
    /** Intervals in milliseconds (AdHelper.loadAdIntervals). */
    @SerializedName("ad_intervals")
    public AdIntervals ad_intervals;
    /** Which network serves each ad kind: 5 Ad Manager, 4 AdMob, -1 try the next kind, 0 none (AdHelper.loadAdNetworks). */
    @SerializedName("ad_networks")
    public AdNetworks ad_networks;
    /**
     * AdHelper.loadAppSettings writes this back out as one JSON string under "meta_data"; a
     * response without it is stored as the text null.
     */
    @SerializedName("meta_data")
    public MetaDataCategory meta_data;
    /**
     * Stored as "" when the response has no url.
     */
    @SerializedName("privacy_url")
    public String privacy_url;
    /**
     * Saved as JSON under "more_apps" by loadMoreApps and read back by getMoreApps, which turns a
     * null list into an empty one.
     */
    @SerializedName("more_apps")
    public ArrayList<MoreAppData> more_apps;
    /**
     * Copied field by field by loadUpdateInfo, so version_code and update_url become preference
     * keys of those names.
     */
    @SerializedName("update_info")
    public UpdateInfo update_info;

    /**
     * Every field is a String, so storeGroup writes each with putString and turns a null id into
     * "".
     */
    public static class AdIds implements Serializable {
        @SerializedName("admob_banner_id") public String admob_banner_id;
        @SerializedName("admob_square_banner_id") public String admob_square_banner_id;
        @SerializedName("admob_native_id") public String admob_native_id;
        @SerializedName("admob_interstitial_id") public String admob_interstitial_id;
        @SerializedName("admob_rewarded_id") public String admob_rewarded_id;
        @SerializedName("admanager_banner_id") public String admanager_banner_id;
        @SerializedName("admanager_square_banner_id") public String admanager_square_banner_id;
        @SerializedName("admanager_native_id") public String admanager_native_id;
        @SerializedName("admanager_interstitial_id") public String admanager_interstitial_id;
        @SerializedName("admanager_rewarded_id") public String admanager_rewarded_id;
        @SerializedName("app_open_id") public String app_open_id;
    }

    /**
     * All booleans, stored through putBoolean; direct_add starts true, so a response without that
     * key still stores true, while the others default to false.
     */
    public static class AdFlags implements Serializable {
        @SerializedName("direct_add") public boolean direct_add = true;
        @SerializedName("direct_add_progress") public boolean direct_add_progress;
        @SerializedName("show_progress") public boolean show_progress;
        @SerializedName("show_loading") public boolean show_loading;
        @SerializedName("check_google_app_open_ad") public boolean check_google_app_open_ad;
        @SerializedName("check_google_rewarded_video_ad") public boolean check_google_rewarded_video_ad;
        @SerializedName("check_facebook_mediation") public boolean check_facebook_mediation;
        @SerializedName("check_for_verify_installer_id") public boolean check_for_verify_installer_id;
    }

    /**
     * Ints stored through putInt; clear_data_count is 2 when the key is missing, the others 0, and
     * an add_data of 0 makes AdHelper treat every ad kind as off.
     */
    public static class AdCounters implements Serializable {
        @SerializedName("add_data") public int add_data;
        @SerializedName("clear_data_count") public int clear_data_count = 2;
        @SerializedName("banner_add_data") public int banner_add_data;
        @SerializedName("native_add_data") public int native_add_data;
        @SerializedName("interstitial_add_data") public int interstitial_add_data;
        @SerializedName("reward_video_add_data") public int reward_video_add_data;
        @SerializedName("app_open_add_data") public int app_open_add_data;
        /** Screens opened between two interstitials. */
        @SerializedName("interstitial_add_count") public int interstitial_add_count;
    }

    /**
     * Longs stored through putLong; last_update_data_interval defaults to 3600000 ms, one hour,
     * and the others to 0, so a missing interstitial_ad_interval never delays an interstitial.
     */
    public static class AdIntervals implements Serializable {
        @SerializedName("last_update_data_interval") public long last_update_data_interval = 3600000L;
        @SerializedName("rewarded_video_ad_impressions_interval") public long rewarded_video_ad_impressions_interval;
        /** Least time between two interstitials. */
        @SerializedName("interstitial_ad_interval") public long interstitial_ad_interval;
    }

    /**
     * Read back through AdHelper.adType, which returns 0 instead of the stored value while ads are
     * off.
     */
    public static class AdNetworks implements Serializable {
        @SerializedName("square_banner_ad_type") public int square_banner_ad_type;
        @SerializedName("native_ad_type") public int native_ad_type;
        @SerializedName("banner_ad_type") public int banner_ad_type;
        @SerializedName("interstitial_ad_type") public int interstitial_ad_type;
        @SerializedName("rewarded_ad_type") public int rewarded_ad_type;
    }

    public static class UpdateInfo implements Serializable {
        @SerializedName("version_code") public int version_code;
        @SerializedName("update_url") public String update_url;
    }
}
