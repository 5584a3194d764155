/*
 * Launches the app to its home screen against a local data server for each test and checks the
 * home actions. These are opening the categories, the double-back exit, the more-apps strip, the
 * share, feedback and rate intents, the privacy page, and the rewarded-video flow with its ad-free
 * window. click() taps a view and drains the main looper, and press() taps the latest dialog's
 * positive button the same way. message() reads the latest dialog's text, and started() pops the
 * next intent started from home. offline() clears the active network, and stored() reads long
 * preferences with 0 as the default.
 */
package com.alnerel.bgwatsup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.R;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.AdHelper;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.BackPressGuard;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import appserver.AppDataServer;

/** The home screen's jobs (JOBS.md 2-6) and the rewarded-video rules, from a real launch. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Exact user-facing texts; the rewarded and offline tests compare dialog messages with them.
     */
    private static final String NO_VIDEO = "No video is available right now. Please try again later.";
    private static final String OFFLINE = "Internet connection is not available. Please check your connection and try again.";
    private AppDataServer server;
    private SplashActivity home;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        home = AppHost.launchToHome();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one is no longer showing, so assertions can
        // tell an open alert from a closed one.
        return d != null && d.isShowing() ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : null;
    }

    private static void press(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private Intent started() {
        // Each call removes the intent it returns, so a later call sees the next start or null;
        // assertNull(started()) therefore proves nothing was launched.
        return shadowOf(home).getNextStartedActivity();
    }

    private void offline() {
        // A null active network info is what drives the app down its offline branches.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private long stored(String key) {
        return PrefsHelper.getLong(home, key, 0L);
    }

    /** Job 2: "Let's start" opens the categories; two back presses within 3 s close the home screen. */
    @Test
    public void letsStartOpensCategoriesAndBackTwiceCloses() {
        click(R.id.lay_lets_start);
        assertEquals(BackgroundCategoriesActivity.class.getName(), started().getComponent().getClassName());

        BackPressGuard.startInterval(0L); // no interval left over from another test
        // The first press shows the toast and keeps the activity. After idling 3000 ms the window
        // has lapsed, so the next press counts as a first press again, and only the press right
        // after that one finishes the activity with RESULT_OK.
        home.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        home.onBackPressed();
        assertFalse("3 s later a press starts again", home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
    }

    /** Job 3: the configured apps with their names; a tap opens that package in the store, offline an alert. */
    @Test
    public void moreAppsStripOpensTheStore() throws Exception {
        RecyclerView list = home.findViewById(R.id.list_more_apps);
        // The strip is filled asynchronously, so the test waits until both configured apps are
        // laid out before reading their names.
        assertTrue(AppHost.runUntil(() -> list.getChildCount() == 2));
        assertEquals("Sunny Notes", ((TextView) list.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
        assertEquals("Tide Calc", ((TextView) list.getChildAt(1).findViewById(R.id.txt_name)).getText().toString());

        list.getChildAt(1).performClick();
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=org.example.tidecalc", store.getDataString());

        offline();
        list.getChildAt(0).performClick();
        // Offline, the tap starts nothing and shows the connection alert instead.
        assertNull(started());
        assertEquals(OFFLINE, message());
    }

    /** Job 4: share with the app's text and link, a mail intent, the rate dialog to the store; offline a warning. */
    @Test
    public void shareFeedbackAndRate() {
        String link = "https://play.google.com/store/apps/details?id=" + home.getPackageName();
        click(R.id.lay_share_apps);
        Intent share = started();
        // The share intent may arrive wrapped in a chooser; the inner ACTION_SEND intent is
        // unwrapped before its text is checked.
        if (Intent.ACTION_CHOOSER.equals(share.getAction())) {
            share = share.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("WatsUp Backgrounds\n" + link, share.getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.lay_feedback);
        assertEquals("mailto", started().getData().getScheme());

        click(R.id.lay_rate_us);
        // The rate action shows a dialog first; only its positive button starts the store intent.
        press(dialog());
        assertEquals("market://details?id=" + home.getPackageName(), started().getDataString());

        offline();
        click(R.id.lay_share_apps);
        assertNull(started());
        assertEquals(OFFLINE, message());
    }

    /** Job 5: the dialog's minutes, Watch now shows a rewarded ad whose reward buys ad-free time. */
    @Test
    public void rewardedVideoBuysAdFreeTime() {
        View button = home.findViewById(R.id.lay_video_ads);
        assertEquals(View.VISIBLE, button.getVisibility());
        click(R.id.lay_video_ads);
        // The dialog states the ad-free length, 10 minutes, which is the 600000 ms the reward
        // stores below.
        assertEquals("Watch a short video and use the app without ads for 10 minutes.", message());

        press(dialog());
        // After the reward, the banner container is emptied and hidden and the rewarded type reads
        // 0. Refreshing visibility then hides the video button.
        assertEquals(600000L, stored("rewarded_video_ad_impressions_interval_temp"));
        ViewGroup ads = home.findViewById(R.id.ad_view_container);
        assertEquals(0, ads.getChildCount());
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(0, AdHelper.getRewardedAdType(home));
        home.updateVideoAdVisibility();
        assertEquals(View.GONE, button.getVisibility());
    }

    /** Job 6: the privacy link opens WebViewActivity on the configured url, which loads it. */
    @Test
    public void privacyPolicyOpensTheConfiguredUrl() throws Exception {
        click(R.id.txt_privacy_policy);
        Intent web = shadowOf(home).peekNextStartedActivity();
        // The url comes from the served configuration, so it is checked against the server's base
        // url plus privacy.html, both in the extra and in what the WebView loaded.
        assertEquals(server.getBaseUrl() + "privacy.html", web.getStringExtra("web_url"));
        WebViewActivity page = AppHost.follow(home);
        assertEquals(server.getBaseUrl() + "privacy.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** Rewarded: with reward_video_add_data 7 a failed Ad Manager load falls back to AdMob; no ad: the message. */
    @Test
    public void rewardedFallsBackOnceOrShowsNoVideo() {
        // An empty Ad Manager unit id makes that load fail, and the AdMob fallback still grants
        // the 600000 ms.
        PrefsHelper.putString(home, "admanager_rewarded_id", "");
        click(R.id.lay_video_ads);
        press(dialog());
        assertEquals("AdMob rewarded", 600000L, stored("rewarded_video_ad_impressions_interval_temp"));

        // The window is reset and the AdMob id emptied too, so both sources fail: the no-video
        // message shows and nothing is stored.
        PrefsHelper.putLong(home, "rewarded_video_ad_impressions_interval_temp", 0L);
        PrefsHelper.putString(home, "admob_rewarded_id", "");
        click(R.id.lay_video_ads);
        press(dialog());
        assertEquals(NO_VIDEO, message());
        assertEquals(0L, stored("rewarded_video_ad_impressions_interval_temp"));

        // With rewarded_ad_type set to 0 and a non-empty Ad Manager id, showing the dialog
        // directly still ends in the no-video message with the video button hidden.
        PrefsHelper.putString(home, "admanager_rewarded_id", "admanager-rewarded-1");
        PrefsHelper.putInt(home, "rewarded_ad_type", 0);
        home.showVideoAdDialog();
        press(dialog());
        assertEquals(NO_VIDEO, message());
        assertEquals(View.GONE, home.findViewById(R.id.lay_video_ads).getVisibility());
    }

    /** The ad-free time: every ad type answers 0 inside it, the configured one after it, 0 while add_data is 0. */
    @Test
    public void adFreeTimeEndsAndAddDataZeroMeansNoAds() {
        // The interval is 600000 ms and the last reward was 599000 ms ago, which leaves 1000 ms,
        // so banner and interstitial types read 0. Moving the reward to 600001 ms ago puts the
        // window 1 ms in the past, and the configured types 5 and 4 return.
        PrefsHelper.putLong(home, "rewarded_video_ad_impressions_interval_temp", 600000L);
        long now = System.currentTimeMillis();
        PrefsHelper.putLong(home, "rewarded_video_ad_previous_load_add_timemills", now - 599000L);
        assertEquals(0, AdHelper.getBannerAdType(home));
        assertEquals(0, AdHelper.getInterstitialAdType(home));
        PrefsHelper.putLong(home, "rewarded_video_ad_previous_load_add_timemills", now - 600001L);
        assertEquals(5, AdHelper.getBannerAdType(home));
        assertEquals(4, AdHelper.getInterstitialAdType(home));
        // add_data 0 turns banners off even outside the ad-free window.
        PrefsHelper.putInt(home, "add_data", 0);
        assertEquals(0, AdHelper.getBannerAdType(home));
    }
}
