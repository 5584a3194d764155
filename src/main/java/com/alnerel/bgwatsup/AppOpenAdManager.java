package com.alnerel.bgwatsup;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.AdCallback;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.Logger;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.PrefsHelper;

/**
 * Loads and shows the app-open ad for MyApplication. The unit id is the stored "app_open_id".
 */
public class AppOpenAdManager {
    private static final String TAG = "AppOpenAdManager";
    private AppOpenAd appOpenAd;
    private boolean isLoadingAd;
    /** True from show() until the ad is dismissed or fails to show. */
    public boolean isShowingAd;
    /** Completed when the ad step is over; may be null. */
    public AdCallback callback;

    /**
     * Shows the loaded ad on the activity. Without one, completes the callback and loads one for
     * the next time. While an ad is showing, the callback is completed when it closes.
     */
    public void showAd(final Activity activity) {
        // A second call while an ad is on screen is ignored; the callback completes once, when
        // that ad closes.
        if (isShowingAd) {
            return;
        }
        // With no ad ready the caller is not kept waiting, and the load started here serves the
        // next call.
        if (appOpenAd == null) {
            complete();
            loadAd(activity);
            return;
        }
        // Set before show() so that both a dismissal and a failed show reach onAdClosed.
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                onAdClosed(activity);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Logger.debug(TAG, "onAdFailedToShow " + adError.getCode() + " (" + adError.getMessage() + ")");
                onAdClosed(activity);
            }
        });
        // Set before the ad is shown, so a call to showAd meanwhile returns early.
        isShowingAd = true;
        appOpenAd.show(activity);
    }

    /** Drops the shown ad, completes the callback and loads the next one. */
    private void onAdClosed(Context context) {
        isShowingAd = false;
        // Cleared before loadAd, whose guard skips loading while an ad is held.
        appOpenAd = null;
        complete();
        loadAd(context);
    }

    private void complete() {
        if (callback != null) {
            callback.onComplete();
        }
    }

    /** Loads one ad unless one is loaded or loading. */
    private void loadAd(Context context) {
        // At most one ad is held or in flight at a time.
        if (isLoadingAd || appOpenAd != null) {
            return;
        }
        isLoadingAd = true;
        // The unit id is empty when app_open_id was never stored.
        AppOpenAd.load(context, PrefsHelper.getString(context, "app_open_id", ""), new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        isLoadingAd = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Cleared on failure too, or no later load could start.
                        isLoadingAd = false;
                        Logger.debug(TAG, "onAdFailedToLoad " + loadAdError.getCode() + " (" + loadAdError.getMessage() + ")");
                    }
                });
    }
}
