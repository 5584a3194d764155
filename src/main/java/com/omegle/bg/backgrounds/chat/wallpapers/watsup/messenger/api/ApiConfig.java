package com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.api;

import android.content.Context;
import android.net.Uri;

import com.loopj.android.http.RequestParams;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.AppConstants;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.PrefsHelper;

import java.io.File;

/**
 * Where the app-data server is and what the app tells it. The base url is the system property
 * "bgwatsup.api.base", so a run can point the app at another server.
 */
public class ApiConfig {

    public static String getBaseUrl() {
        // The default applies when the property is unset. It ends with "/" because paths are
        // appended directly.
        return System.getProperty("bgwatsup.api.base", "http://localhost:8080/");
    }

    public static String getAppDataUrl() {
        return getBaseUrl() + "api/app_data";
    }

    public static RequestParams buildRequestParams(Context context) {
        RequestParams params = new RequestParams();
        params.put("package_name", context.getPackageName());
        // Sent as text.
        params.put("version_code", String.valueOf(PrefsHelper.getAppVersionCode(context)));
        params.put("version_name", PrefsHelper.getAppVersion(context));
        // Empty until a token has been stored under KEY_FCM_TOKEN.
        params.put("fcm_token", PrefsHelper.getString(context, AppConstants.KEY_FCM_TOKEN, ""));
        params.put("device_id", PrefsHelper.getUserId(context));
        params.put("device_name", PrefsHelper.getDeviceName(context));
        return params;
    }

    /** The saved copy of a background when there is one, else its url under the category's media path. */
    public static String buildImageUrl(String mediaPath, String name) {
        File saved = new File(PrefsHelper.getBackgroundDirectory(), name);
        // isFile is false for a missing file and for a directory, so both fall back to the url.
        // mediaPath must end with "/" because the name is appended directly.
        return saved.isFile() ? Uri.fromFile(saved).toString() : mediaPath + name;
    }
}
