package com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Preferences, dates, app and device information, the network state, and the pictures folder
 * Pictures/WatsUpBG where saved backgrounds live.
 */
public class PrefsHelper {

    private static final String PREFS_NAME = "bgwatsup_prefs";

    /**
     * Every helper reads and writes this one private file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        // apply() writes to disk in the background; a read right after still sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /** Wipes every preference. */
    public static void clearData(Context context) {
        // This also removes device_id, so the next getUserId makes a new one.
        prefs(context).edit().clear().apply();
    }

    public static void clearDirectAddProgress(Context context) {
        putBoolean(context, "direct_add_progress", false);
    }

    public static String formatDate(long timeMillis, String pattern) {
        // Locale.US keeps digits and month names the same whatever the device language.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMillis));
    }

    /** The date re-written in another pattern; the input as it is when it does not parse. */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            // A new format on each call, so no SimpleDateFormat instance is shared between
            // threads. Only ParseException is caught; a null date or a bad pattern is thrown to
            // the caller.
            return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (ParseException e) {
            Logger.error(e);
            return date;
        }
    }

    /** Whole days from one yyyy-MM-dd date to another; 0 when either does not parse. */
    public static int getDaysBetween(String fromDate, String toDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            long diff = format.parse(toDate).getTime() - format.parse(fromDate).getTime();
            // Rounding absorbs a daylight-saving change. Two days that span one may be 47 hours:
            // 1.96, rounded to 2, where truncating would give 1. The result is negative when
            // toDate is earlier.
            return (int) Math.round(diff / 86400000.0);
        } catch (ParseException e) {
            Logger.error(e);
            return 0;
        }
    }

    /** Milliseconds from one time stamp (milliseconds as text) to another; 0 when either does not parse. */
    public static long getTimeDifference(String fromMillis, String toMillis) {
        try {
            // Negative when toMillis is the earlier one.
            return Long.parseLong(toMillis) - Long.parseLong(fromMillis);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static PackageInfo packageInfo(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getAppVersion(Context context) {
        try {
            return packageInfo(context).versionName;
        } catch (Exception e) {
            Logger.error(e);
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            // 0 when the package lookup fails.
            return packageInfo(context).versionCode;
        } catch (Exception e) {
            Logger.error(e);
            return 0;
        }
    }

    public static String getDeviceName(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The device id, made once and kept under "device_id". */
    public static String getUserId(Context context) {
        String id = getString(context, "device_id", "");
        // An empty stored id counts as none, so a new one is made and kept.
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            putString(context, "device_id", id);
        }
        return id;
    }

    public static int dpToPx(int dp) {
        // System metrics give the default display's density with no Context. For example, 8 dp at
        // density 2.75 is 22 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is still connecting counts as offline.
        return info != null && info.isConnected();
    }

    /** The stored user agent and the request timeouts. */
    public static void setupHttpClient(Context context, AsyncHttpClient client) {
        // The user agent is empty when none has been stored.
        client.setUserAgent(getString(context, "USER_AGENT", ""));
        client.setTimeout(30000);
        // One retry, 1000 ms apart, so a failing request is tried at most twice.
        client.setMaxRetriesAndTimeout(1, 1000);
    }

    /** Pictures/WatsUpBG on the external storage, where every saved background is a file. */
    public static File getBackgroundDirectory() {
        // Public storage: other apps see these files, and they stay after an uninstall.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WatsUpBG");
    }

    /** How a saved picture is handed on: from Android 10 its file URI string, below its path. */
    private static String savedPath(File file) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Uri.fromFile(file).toString() : file.getAbsolutePath();
    }

    /** Writes name.type into the backgrounds folder; null when there is no bitmap or the write fails. */
    public static String saveBitmap(Context context, Bitmap bitmap, String name, int quality, String type) {
        File dir = getBackgroundDirectory();
        // The folder must already exist or mkdirs must succeed. A plain file where the folder
        // should be fails both checks.
        if (bitmap == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return null;
        }
        // An existing file with the same name is overwritten.
        File file = new File(dir, name + "." + type);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any type other than png, in any case, is written as JPEG. Quality runs 0-100, and
            // PNG ignores it.
            bitmap.compress("png".equalsIgnoreCase(type) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Logger.error(e);
            return null;
        }
        return savedPath(file);
    }

    /** The saved pictures, by name. */
    public static ArrayList<String> getPicturePaths(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        // Only plain files; subfolders are left out. The result is null when the folder does not
        // exist or cannot be read.
        File[] files = getBackgroundDirectory().listFiles(File::isFile);
        if (files != null) {
            // Files sort by path, so within one folder by name: bg10 comes before bg2.
            Arrays.sort(files);
            for (File file : files) {
                paths.add(savedPath(file));
            }
        }
        return paths;
    }

    /** The saved copy of the file that url names, or "" when it has not been saved. */
    public static String getHintPath(Context context, String url) {
        // Only the last path segment is used: .../img/nature_bg2.jpg looks for nature_bg2.jpg. A
        // url with no '/' is used whole, because lastIndexOf gives -1.
        File file = new File(getBackgroundDirectory(), url.substring(url.lastIndexOf('/') + 1));
        return file.isFile() ? savedPath(file) : "";
    }

    /** True for a local path or file URI, false for a web url. */
    public static boolean isLocalFile(String path) {
        // Matches both forms that savedPath returns.
        return path != null && (path.startsWith("/") || path.startsWith("file:"));
    }

    /** Whether the stored Pictures/WatsUpBG tree grant is still among the persisted permissions. */
    public static boolean hasFolderPermission(Context context) {
        String granted = getString(context, AppConstants.PREF_PICTURES_URI, "");
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            // The URI string must match the stored one exactly, and a read-only grant does not
            // count.
            if (permission.getUri().toString().equals(granted) && permission.isWritePermission()) {
                return true;
            }
        }
        return false;
    }}
