package com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils;

/**
 * Preference keys and request codes shared by the screens.
 */
public class AppConstants {

    /**
     * Preference keys; each must stay unique within the one preferences file.
     */
    public static final String KEY_FCM_TOKEN = "fcm_token";
    public static final String KEY_INSTALLER = "installer";
    /** Followed by the version code: true until that version's first launch has cleared the caches. */
    public static final String KEY_UPDATE_CHECK_PREFIX = "is_update_check_";
    /** The granted Pictures/WatsUpBG tree. */
    public static final String PREF_PICTURES_URI = "pictures_tree_uri";

    /**
     * Request codes must differ from each other so a returned result or permission answer can be
     * told apart.
     */
    public static final int REQUEST_CODE = 111;
    public static final int REQUEST_STORAGE_PERMISSION = 101;
}
