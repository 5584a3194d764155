// Stand-in helper for Google Mobile Ads (no such class in the SDK): the one load rule the stand-ins share.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/**
 * Answers every ad load on the main looper, as the SDK does: an empty ad-unit id fails as an
 * invalid request, any other id loads a blank ad.
 */
public final class AdStub {
    /** The SDK's code for an invalid request. */
    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdStub() {
    }

    /** Posts the runnable on the main looper. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Runs loaded, or failed with an invalid-request error when the id is empty, on the main looper. */
    public static void load(String adUnitId, Runnable loaded, Consumer<LoadAdError> failed) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            post(() -> failed.accept(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid request: the ad unit id is empty")));
        } else {
            post(loaded);
        }
    }
}
