package com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils;

import android.util.Log;

/**
 * The app's log calls, all written to android.util.Log under the caller's tag.
 */
public class Logger {

    /**
     * Only error() uses this fixed tag; the other calls take the caller's.
     */
    private static final String TAG = "WatsUpBG";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void error(Throwable e) {
        // A throwable with no message logs the text "null".
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }}
