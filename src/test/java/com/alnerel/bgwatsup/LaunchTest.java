/*
 * Tests the launch path from StartActivity to the home screen, the notification router and the
 * application's start-up work, against a local data server started and stopped around each test. A
 * second server in other serves the refused case. store() seeds what a previous run would leave: a
 * stored response with "Ocean" for "Nature", a token, and today's clearing already done. Its
 * timestamp has a chosen age, so that age alone decides reuse or refetch. serverJson() rebuilds
 * the exact response the server gives, so stored preferences can be compared with it. field() and
 * answered() read private state by reflection to watch the http client and the application's ad
 * manager.
 */
package com.alnerel.bgwatsup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.loopj.android.http.AsyncHttpClient;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.R;
import com.sun.net.httpserver.HttpServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.AppConstants;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import appserver.AppDataServer;

/**
 * Jobs 1 (launch), 13 (notification) and 14 (application start), with the rules the launch rests
 * on: the cache clearing, the stored-response window, and the offline / failing / refused fetch.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private AppDataServer server;
    private AppDataServer other;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        if (other != null) {
            other.stop();
        }
    }

    private String pref(String key) {
        return PrefsHelper.getString(app, key, "");
    }

    private String updateKey() {
        // The update flag is keyed by version code, so each new version counts as a first launch.
        return AppConstants.KEY_UPDATE_CHECK_PREFIX + PrefsHelper.getAppVersionCode(app);
    }

    private static String day(int daysAgo) {
        // Dates are kept in dd-MM-yyyy form; day(3) is the date three days before today.
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    /** What the server answers for the app. */
    private String serverJson() throws Exception {
        // Reads this package's stub under stubs/data/apps and puts the server's base url in place
        // of the {base} placeholder, matching what the server sends.
        return new String(Files.readAllBytes(new File("stubs/data/apps/" + app.getPackageName() + ".json").toPath()),
                StandardCharsets.UTF_8).replace("{base}", server.getBaseUrl());
    }

    /** A stored response (with "Ocean" for "Nature") and token of the given age, this version already cleared today. */
    private String store(long ageMillis) throws Exception {
        String json = serverJson().replace("Nature", "Ocean");
        // Setting this version's update flag to false marks its first-launch clearing as done, so
        // the launch does not wipe the seeded values.
        PrefsHelper.putBoolean(app, updateKey(), false);
        PrefsHelper.putString(app, "last_user_update", day(0));
        PrefsHelper.putString(app, "last_responce_data", json);
        PrefsHelper.putString(app, AppConstants.KEY_FCM_TOKEN, "token-1");
        // Stored as a string of epoch millis; an ageMillis of 60000 puts it one minute in the
        // past.
        PrefsHelper.putString(app, "last_responce_update_date", "" + (System.currentTimeMillis() - ageMillis));
        return json;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the runtime class itself, not inherited
        // ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** True once StartActivity's http request has finished and posted its answer. */
    private static boolean answered(StartActivity start) {
        try {
            // A completed task count above zero means the request task on the client's pool has
            // ended, answered or cancelled; any reflection or cast failure reads as not yet.
            return ((ThreadPoolExecutor) ((AsyncHttpClient) field(start, "client")).getThreadPool()).getCompletedTaskCount() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private Intent notification(String appUrl) {
        Intent intent = new Intent(app, NotificationActivity.class).putExtra("title", "New backgrounds");
        // A null url leaves out the app_url extra, which exercises the branch with no link.
        return appUrl == null ? intent : intent.putExtra("app_url", appUrl);
    }

    /** The intent NotificationActivity sent for the url (null: none), asserting it finished. */
    private Intent openedBy(String appUrl) {
        // Only create() runs: the activity routes and finishes there, and the test reads the one
        // intent it started, or null.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, notification(appUrl)).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launchFetchesStoresAppliesAndOpensHome() throws Exception {
        SplashActivity home = AppHost.launchToHome();

        assertNotNull(home);
        // The raw response is stored unchanged, and its parts land in meta_data, more_apps,
        // app_open_id, add_data and a 3600000 ms (one hour) update interval.
        assertEquals(serverJson(), pref("last_responce_data"));
        assertTrue(pref("meta_data").contains("\"Nature\"") && pref("meta_data").contains("\"Love\""));
        assertTrue(pref("more_apps").contains("org.example.tidecalc"));
        assertEquals("app-open-1", pref("app_open_id"));
        assertEquals(1, PrefsHelper.getInt(app, "add_data", 0));
        assertEquals(3600000L, PrefsHelper.getLong(app, "last_update_data_interval", 0L));
        assertFalse(pref(AppConstants.KEY_FCM_TOKEN).isEmpty());
        // The app-open step set up the ad manager on the way.
        assertNotNull(field(app, "appOpenAdManager"));
    }

    @Test
    public void notificationWithStoreUrlOpensStoreForId() {
        Intent store = openedBy("https://play.google.com/store/apps/details?id=org.example.sunnynotes");

        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=org.example.sunnynotes", store.getDataString());
    }

    @Test
    public void applicationStartStoresDeviceInfoAndShowsAppOpenAdOnForeground() throws Exception {
        MyApplication application = (MyApplication) app;
        // USER_AGENT must end with the app version and device name in parentheses, and
        // screen_information must match " (W X H Dpi-D)" with its leading space.
        assertTrue(pref("USER_AGENT").endsWith("(" + PrefsHelper.getAppVersion(app) + ";" + PrefsHelper.getDeviceName(app) + ")"));
        assertTrue(pref("screen_information").matches(" \\(\\d+ X \\d+ Dpi-\\d+\\)"));
        assertTrue(ImageLoader.getInstance().isInited() && new File(app.getCacheDir(), ".cache").isDirectory());

        PrefsHelper.putString(app, "app_open_id", "app-open-1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Called with a plain activity; after idling, no ad is showing, so isShowingAd starts out
        // false.
        application.showAppOpenAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        AppOpenAdManager manager = (AppOpenAdManager) field(app, "appOpenAdManager");
        assertFalse(manager.isShowingAd);

        // Back to the foreground: the process lifecycle's ON_START reaches onMoveToForeground.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // ON_STOP first moves the registry's state down, so the following ON_START is a real
        // change that the registry passes on to its observers.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertTrue(manager.isShowingAd);
    }

    @Test
    public void firstLaunchAndDayCountsClearCachesButKeepDeviceId() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Offline, so the launch stops at the connection dialog and only its clearing step is
        // exercised.
        shadowOf(cm).setActiveNetworkInfo(null);
        PrefsHelper.putString(app, "device_id", "dev-1");
        PrefsHelper.putString(app, "foo", "bar");

        // First launch of this version: all preferences go except the device id.
        StartActivity start = AppHost.launch();
        // The dialog appearing means StartActivity has already run its start checks.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("dev-1", pref("device_id"));
        assertEquals("", pref("foo"));
        assertFalse(PrefsHelper.getBoolean(app, updateKey(), true));

        // More than clear_data_count (2) days: cleared again, device id kept.
        PrefsHelper.putString(app, "foo", "bar");
        // Three days back exceeds clear_data_count 2, so checkDailyClearCache wipes the
        // preferences again except device_id and resets last_user_update to today.
        PrefsHelper.putString(app, "last_user_update", day(3));
        start.checkDailyClearCache();
        assertEquals("", pref("foo"));
        assertEquals("dev-1", pref("device_id"));
        assertEquals(day(0), pref("last_user_update"));

        // Exactly 2 days: the start check keeps the preferences, the fetch clears the caches (>=).
        shadowOf(cm).setActiveNetworkInfo(network);
        PrefsHelper.putString(app, "foo", "bar");
        // Worked case: at start 2 > 2 is false, so "foo" stays "bar"; during the fetch 2 >= 2 is
        // true, which moves last_user_update to today.
        PrefsHelper.putString(app, "last_user_update", day(2));
        assertNotNull(AppHost.launchToHome());
        assertEquals("bar", pref("foo"));
        assertEquals(day(0), pref("last_user_update"));
    }

    @Test
    public void storedResponseIsReusedOnlyInsideUpdateInterval() throws Exception {
        // One minute old is inside the one-hour interval, so the stored "Ocean" response is
        // applied as is. Two hours old is outside it, so the server's response replaces the stored
        // one.
        String stored = store(60000L);
        assertNotNull(AppHost.launchToHome());
        assertEquals(stored, pref("last_responce_data"));
        assertTrue(pref("meta_data").contains("Ocean"));

        store(2 * 3600000L);
        assertNotNull(AppHost.launchToHome());
        assertEquals(serverJson(), pref("last_responce_data"));
        assertTrue(pref("meta_data").contains("Nature"));
    }

    /** Launches with nothing stored and waits for the connection dialog on the launch screen; home is not opened. */
    private void launchShowsConnectionDialog() throws Exception {
        // With no stored response there is nothing to fall back on, so a failed fetch has to stop
        // at the dialog.
        PrefsHelper.putString(app, "last_responce_data", "");
        // Compared by identity, so a dialog left from an earlier launch does not count as the new
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        StartActivity start = AppHost.launch();
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != before));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.msg_connection_not_available), BrowseTest.message());
        // Nothing was started from the launch screen, so home stays closed.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void refusedFailedAndOfflineFetches() throws Exception {
        // Status 0 (the server does not know the package): the stored response is kept, applied and home reached.
        File empty = Files.createTempDirectory("appdata").toFile();
        // Served from an empty directory, this server has no entry for the package.
        other = AppDataServer.start(empty, 0);
        // The system property points the launch's api base at the other server for the rest of
        // this test.
        System.setProperty("bgwatsup.api.base", other.getBaseUrl());
        String stored = store(2 * 3600000L);
        assertNotNull(AppHost.launchToHome());
        assertEquals(stored, pref("last_responce_data"));
        assertTrue(pref("meta_data").contains("Ocean"));
        // The refused fetch applied the stored response; launchShowsConnectionDialog then wipes
        // it, so the same refusal now ends at the dialog.
        launchShowsConnectionDialog();

        // The server failing: the stored response is applied and home reached.
        other.stop();
        other = null;
        store(2 * 3600000L);
        PrefsHelper.putString(app, "meta_data", "");
        assertNotNull(AppHost.launchToHome());
        assertTrue(pref("meta_data").contains("Ocean"));
        launchShowsConnectionDialog();

        // Offline with nothing stored.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The stored response was already wiped by the previous call, so offline there is nothing
        // to apply.
        launchShowsConnectionDialog();
    }

    @Test
    public void backWhileFetchingCancelsTheFetch() throws Exception {
        // asked trips once the request reaches the server, and answer holds the handler for up to
        // 30 s, so the back press lands while the fetch is pending.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        byte[] body = serverJson().getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back below to form the api base.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/api/app_data", ex -> {
            asked.countDown();
            try {
                answer.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        slow.start();
        try {
            System.setProperty("bgwatsup.api.base", "http://127.0.0.1:" + slow.getAddress().getPort() + "/");
            StartActivity start = AppHost.launch();
            assertTrue(AppHost.runUntil(() -> asked.getCount() == 0));
            // Back is pressed while the handler is still waiting, so the client's task can only
            // finish through cancellation.
            start.onBackPressed();
            // Only a cancelled request ends before the server answers.
            assertTrue(AppHost.runUntil(() -> answered(start)));
            // Only now is the server released; the late response must neither be stored nor open
            // home, which is checked after idling 10 s.
            answer.countDown();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals("", pref("last_responce_data"));
            assertNull(shadowOf(start).getNextStartedActivity());
        } finally {
            // Released again in finally so a failed assertion does not leave the handler waiting
            // out its 30 s before the server stops.
            answer.countDown();
            slow.stop(0);
        }
    }

    @Test
    public void notificationUrlBranches() {
        String noId = "https://play.google.com/store/apps/developer";
        assertEquals(noId, openedBy(noId).getDataString());
        assertEquals(Intent.ACTION_VIEW, openedBy("https://example.org/news").getAction());
        assertEquals("https://example.org/news", openedBy("https://example.org/news").getDataString());
        assertNull(openedBy(null));
    }
}
