package com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils;

import android.os.SystemClock;

/**
 * Remembers until when a second back press counts as a confirmation.
 */
public class BackPressGuard {

    private static long intervalEnd = 0L;

    public static void startInterval(long millis) {
        // The uptime clock does not move when the wall clock is changed, so the window keeps its
        // length.
        intervalEnd = SystemClock.uptimeMillis() + millis;
    }

    public static boolean isWithinInterval() {
        return SystemClock.uptimeMillis() < intervalEnd;
    }
}
