/*
 * Robolectric tests that drive the home screen's ad methods and check the outcome in three places:
 * the banner container's children and visibility, the stored "ad_show_count" counter, and when the
 * callbacks passed to processDirectAd run. Before each test, a new app-data server starts and the
 * app is launched through to the home screen. After each test, the server is stopped.
 */
package com.alnerel.bgwatsup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.R;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppDataServer;

/** Ads on every screen (JOBS.md 15): the banner, the network fallback and the interstitial step. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private AppDataServer server;
    private SplashActivity home;
    /**
     * A one-element array so the lambdas can increment it. JUnit makes a new test instance per
     * method, so each test starts from 0.
     */
    private final int[] done = {0};

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        home = AppHost.launchToHome();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs every main-looper task due now without moving the clock, which lets a loaded ad show or
     * close.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The counter that processDirectAd raises when no ad is due and that drops to 0 when an
     * interstitial shows. The tests read it to tell the two cases apart.
     */
    private int shownCount() {
        return PrefsHelper.getInt(home, "ad_show_count", 0);
    }

    /** Job 15: with the server's data (banner type 5) a screen's container holds a loaded Ad Manager banner. */
    @Test
    public void categoriesScreenShowsTheAdManagerBanner() throws Exception {
        home.findViewById(R.id.lay_lets_start).performClick();
        BackgroundCategoriesActivity categories = AppHost.follow(home);
        FrameLayout box = categories.findViewById(R.id.ad_view_container);
        // The banner is added only after the server answers, so this polls rather than asserting
        // at once.
        assertTrue(AppHost.runUntil(() -> box.getChildAt(0) instanceof AdManagerAdView));
        // Idles again so that a banner removed or swapped once its load finishes would fail the
        // next check.
        idle();
        assertTrue("still there once loaded", box.getChildAt(0) instanceof AdManagerAdView);
        assertEquals(View.VISIBLE, box.getVisibility());
    }

    /** A failed load tries the other network once when *_add_data is 7, else (or when that fails too) hides. */
    @Test
    public void failedLoadTriesTheOtherNetworkOnce() throws Exception {
        FrameLayout box = home.findViewById(R.id.ad_view_container);
        // With no Ad Manager id, only the AdMob network can fill the container.
        PrefsHelper.putString(home, "admanager_banner_id", "");
        home.loadBannerAd();
        assertTrue(AppHost.runUntil(() -> box.getChildAt(0) instanceof AdView && !(box.getChildAt(0) instanceof AdManagerAdView)));
        idle();
        // One child means a fallback banner replaces the failed one rather than being stacked
        // beside it.
        assertEquals("the AdMob banner loaded", 1, box.getChildCount());

        // The Ad Manager banner fails; before the AdMob one loads, only Ad Manager has an id.
        home.loadBannerAd();
        boolean[] seen = {false};
        // Runs one task at a time. The seen flag latches once the Ad Manager banner has been at
        // index 0, because after its removal that check alone would be false. The loop stops when
        // the container is empty after that, i.e. when the switch to AdMob has begun.
        for (int i = 0; i < 1000 && !((seen[0] |= box.getChildAt(0) instanceof AdManagerAdView) && box.getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Now the AdMob load fails and only Ad Manager has an id. A second fallback would load an
        // Ad Manager banner, so a hidden, empty container shows the fallback happened once.
        PrefsHelper.putString(home, "admob_banner_id", "");
        PrefsHelper.putString(home, "admanager_banner_id", "admanager-banner-1");
        assertTrue("no bounce back", AppHost.runUntil(() -> box.getVisibility() == View.GONE));
        idle();
        assertEquals(0, box.getChildCount());

        PrefsHelper.putString(home, "admanager_banner_id", "");
        PrefsHelper.putString(home, "admob_banner_id", "admob-banner-1");
        // banner_add_data is 1, not 7, so a failure is expected to hide the container instead of
        // trying the other network.
        PrefsHelper.putInt(home, "banner_add_data", 1);
        home.loadBannerAd();
        assertTrue("not 7: hidden", AppHost.runUntil(() -> box.getVisibility() == View.GONE));

        PrefsHelper.putInt(home, "native_ad_type", 5); // admanager_native_id is "" in the server data
        // loadAds is expected to still put a native ad view in the container.
        home.loadAds();
        assertTrue(AppHost.runUntil(() -> box.getChildAt(0) instanceof NativeAdView));
    }

    /** processDirectAd continues the caller's action after a due interstitial closes, at once without one. */
    @Test
    public void interstitialStepContinuesTheCaller() {
        PrefsHelper.putInt(home, "ad_show_count", 0);
        // Count 0 means no ad is due: the callback runs before the call returns and the count goes
        // 0 to 1.
        home.processDirectAd(() -> done[0]++, 1);
        assertEquals("not due: at once", 1, done[0]);
        assertEquals(1, shownCount());

        PrefsHelper.putInt(home, "ad_show_count", 2); // interstitial_add_count
        // Loads the interstitial. The idle lets the load finish before the next processDirectAd,
        // which then finds it ready.
        home.checkInterstitialAds(false);
        idle();
        home.processDirectAd(() -> done[0]++, 1);
        assertEquals("waits for the ad", 1, done[0]);
        assertEquals("shown: count reset", 0, shownCount());
        idle();
        // Only once the shown ad closes does the caller's action run, taking done from 1 to 2.
        assertEquals(2, done[0]);

        PrefsHelper.putInt(home, "ad_show_count", 2);
        home.checkInterstitialAds(false);
        idle();
        // After removeAds, the due ad is skipped: the action runs at once (done 3) and the count
        // stays at 2 instead of rising or resetting.
        home.removeAds();
        home.processDirectAd(() -> done[0]++, 1);
        assertEquals("removed: at once", 3, done[0]);
        assertEquals(2, shownCount());
    }

    /** Direct mode: a due interstitial shows as soon as it loads, behind a progress dialog. */
    @Test
    public void directModeShowsTheInterstitialOnceLoaded() {
        // With direct_add_progress set, checkInterstitialAds(true) shows a progress dialog while
        // the due interstitial loads.
        PrefsHelper.putBoolean(home, "direct_add_progress", true);
        PrefsHelper.putInt(home, "ad_show_count", 1);
        home.checkInterstitialAds(true);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        idle();
        // The dialog closes and the count resets as the ad is shown on load, without a
        // processDirectAd call.
        assertFalse(progress.isShowing());
        assertEquals("shown: count reset", 0, shownCount());

        home.processDirectAd(() -> done[0]++, 1);
        assertEquals(1, done[0]);
    }
}
