/*
 * Runs the launch sequence. It fetches the Firebase messaging token, posts request parameters to
 * the app-data endpoint, caches a successful JSON response in preferences, applies the cached ad
 * and app settings through AdHelper, then shows an app-open ad and starts SplashActivity. The
 * main-looper Handler mHandler drives the steps with delayed Runnables: mRunnable starts the token
 * and network path, and mRunnableOpenAd leads to the ad and then the splash. Cached data is reused
 * when it is fresh or the network fails, and preference flags and date gaps decide when image
 * caches and stored data are cleared. onCreate must create mHandler before any step posts to it.
 */
package com.alnerel.bgwatsup;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.objects.ResponseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.R;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.dialogs.DialogHelper;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.api.ApiConfig;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.AdHelper;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.AppConstants;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.Logger;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.PrefsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.progress.ColorProgressDrawable;
import com.google.android.gms.tasks.Task;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.drawables.SpinnerDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class StartActivity
        extends AppCompatActivity {

    private final String tag = this.getClass().getSimpleName();
    /**
     * Shows the connection dialog when there is neither a usable response nor a cached one.
     */
    public DialogHelper dialogHelper = new DialogHelper();
    /**
     * Created on the main looper in onCreate, and every method that posts or removes callbacks
     * relies on it being set.
     */
    public Handler mHandler;
    /**
     * Set once a token outcome is handled, so a missing token schedules only one retry from
     * onFcmTokenResult and later failures only log.
     */
    boolean tokenAttemptHandled = false;
    /**
     * Limits updateAppData to a single call per activity instance, even though the token callback
     * can run twice.
     */
    boolean appDataRequested = false;
    /**
     * Each run first drops any pending copy of itself, so posts from onCreate, the token retry and
     * onActivityResult collapse into one run. With network it asks for the token; without network
     * it falls back to the cache.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            StartActivity.this.mHandler.removeCallbacks(StartActivity.this.mRunnable);
            // The stored token is read only for the log line; the network branch fetches a fresh
            // one.
            String FCMToken = PrefsHelper.getString(StartActivity.this.getActivity(), AppConstants.KEY_FCM_TOKEN, "");
            Logger.info(StartActivity.this.tag, "FCM PackageName: " + StartActivity.this.getPackageName() + "\n" + "Token : " + FCMToken);
            if ((PrefsHelper.isNetworkAvailable(StartActivity.this.getActivity()))) {
                StartActivity.this.getFcmToken();
            } else {
                StartActivity.this.loadCachedDataOrShowConnectionDialog();
            }
        }
    };
    /**
     * Replaced on each updateAppData call after the earlier client's requests are cancelled;
     * onBackPressed also cancels through it.
     */
    private AsyncHttpClient client;
    /**
     * Leads to the app-open ad, whose completion starts the splash. Every path through
     * loadCachedData ends by posting this runnable.
     */
    Runnable mRunnableOpenAd = new Runnable() {
        @Override
        public void run() {
            StartActivity.this.mHandler.removeCallbacks(StartActivity.this.mRunnableOpenAd);
            StartActivity.this.showAppOpenAd();
        }
    };

    /**
     * On API 26 and above, registers the low-importance default channel under the id from the
     * string resource; creating it with an existing id leaves a single channel. The extras of the
     * launching intent are then logged.
     */
    private void setupNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = getString(R.string.default_notification_channel_id);
            CharSequence name = getString(R.string.default_notification_channel_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel;
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                channel = new NotificationChannel(id, name, importance);
                manager.createNotificationChannel(channel);
            }
        }
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.verbose(tag, "Key: " + key + " Value: " + value);
            }
        }
    }

    /**
     * Callback handed to MyApplication for when the app-open ad flow ends; it moves on to the
     * splash.
     */
    private void onAdShowComplete() {
        Logger.debug(this.tag, "AppOpenAd onShowAdComplete");
        launchSplash();
    }

    /**
     * A failed task or an empty result leaves the token unset. Only a non-empty result is stored
     * under KEY_FCM_TOKEN and marks the attempt as handled.
     */
    private void onFcmTokenResult(Task<String> task) {
        String FCMToken = "";
        if (!task.isSuccessful()) {
            if (task.getException() != null) {
                task.getException().printStackTrace();
            }
            Logger.info(this.tag, "getInstanceId failed");
        } else if (task.getResult() != null && task.getResult().length() != 0) {
            FCMToken = task.getResult();
            PrefsHelper.putString(getActivity(), AppConstants.KEY_FCM_TOKEN, FCMToken);
            Logger.info(this.tag, "FCM PackageName: " + getPackageName() + "\n" + "Token : " + PrefsHelper.getString(getActivity(), AppConstants.KEY_FCM_TOKEN, ""));
            tokenAttemptHandled = true;
        }
        try {
            if (tokenAttemptHandled) {
                Log.e(this.tag, "RegID try completed.");
            } else {
                Log.e(this.tag, "RegID not find.");
                tokenAttemptHandled = true;
                this.mHandler.removeCallbacks(this.mRunnable);
                this.mHandler.postDelayed(this.mRunnable, 2000);
            }
            // The data request goes out on the first outcome either way and carries whatever token
            // is stored, which may be empty. The retry therefore only refreshes the stored token.
            if (!this.appDataRequested) {
                appDataRequested = true;
                updateAppData(PrefsHelper.getString(getActivity(), AppConstants.KEY_FCM_TOKEN, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * clearColorData true also wipes stored preferences through PrefsHelper.clearData. When an
     * ImageLoader instance is present, its memory and disk caches are emptied and last_user_update
     * is stamped with today's dd-MM-yyyy date, which restarts the day count used by
     * checkDailyClearCache and the response handler. Exceptions are only logged.
     */
    private void clearCache(boolean clearColorData) {
        try {
            Logger.info(this.tag, "checkForClearCache onClickClearCache Call");
            if (clearColorData) {
                PrefsHelper.clearData(getActivity());
            }
            ImageLoader cache = ImageLoader.getInstance();
            if (cache != null) {
                cache.clearMemoryCache();
                cache.clearDiskCache();
                cache.clearDiscCache();
                PrefsHelper.putString(getApplicationContext(), "last_user_update", PrefsHelper.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * With no cached response there is nothing to show, so the user gets a connection dialog and
     * the flow stops here.
     */
    private void loadCachedDataOrShowConnectionDialog() {
        // Any non-empty cached string counts as usable and goes on to loadCachedData.
        if (PrefsHelper.getString(getActivity(), "last_responce_data", "").length() == 0) {
            this.dialogHelper.showMessageDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
            return;
        }
        loadCachedData();
    }

    /**
     * Applies the cached response through the AdHelper loaders, then schedules mRunnableOpenAd.
     * The delay is 5000 ms after trying to show an app-open ad when the ad count is non-zero,
     * otherwise 1000 ms, and also 1000 ms if anything throws, so every path reaches showAppOpenAd.
     */
    private void loadCachedData() {
        try {
            AdHelper.loadAdIds(getActivity());
            AdHelper.loadAdFlags(getActivity());
            AdHelper.loadAdCounters(getActivity());
            AdHelper.loadAdIntervals(getActivity());
            AdHelper.loadAppSettings(getActivity());
            AdHelper.loadAdNetworks(getActivity());
            AdHelper.loadMoreApps(getActivity());
            AdHelper.loadUpdateInfo(getActivity());
            // When installer verification is switched on, an install that did not come from a
            // listed store installer sets add_data to 0.
            if (PrefsHelper.getBoolean(getActivity(), "check_for_verify_installer_id", false) && !isInstalledFromStore(getActivity())) {
                PrefsHelper.putInt(getActivity(), "add_data", 0);
            }
            Logger.info(this.tag, "add_data:" + PrefsHelper.getInt(getActivity(), "add_data", 0));
            // The mediation SDK is started only when the cached settings ask for it.
            if (PrefsHelper.getBoolean(getActivity(), "check_facebook_mediation", false)) {
                ((MyApplication) getActivity().getApplicationContext()).initSdk();
            }
            if (PrefsHelper.getBoolean(getActivity(), "check_google_app_open_ad", false)) {
                // A non-zero app-open ad count triggers an immediate show attempt and gives it
                // 5000 ms before mRunnableOpenAd moves on.
                if (AdHelper.getAppOpenAdCount(getActivity()) != 0) {
                    try {
                        ((MyApplication) getActivity().getApplicationContext()).showAppOpenAd(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.mHandler.removeCallbacks(this.mRunnableOpenAd);
                    this.mHandler.postDelayed(this.mRunnableOpenAd, 5000);
                    return;
                }
                this.mHandler.removeCallbacks(this.mRunnableOpenAd);
                this.mHandler.postDelayed(this.mRunnableOpenAd, 1000);
                return;
            }
            this.mHandler.removeCallbacks(this.mRunnableOpenAd);
            this.mHandler.postDelayed(this.mRunnableOpenAd, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            this.mHandler.removeCallbacks(this.mRunnableOpenAd);
            this.mHandler.postDelayed(this.mRunnableOpenAd, 1000);
        }
    }

    /**
     * Asynchronous; the outcome arrives in onFcmTokenResult.
     */
    private void getFcmToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onFcmTokenResult(task));
    }

    /**
     * fcmToken only decides whether last_responce_update_date is stamped on success; the request
     * body comes from ApiConfig.buildRequestParams. Without network, the dialog appears only if no
     * cache exists.
     */
    public void updateAppData(final String fcmToken) {
        if (PrefsHelper.isNetworkAvailable(getActivity())) {
            try {
                RequestParams requestParams = ApiConfig.buildRequestParams(getActivity());
                // Cancelling the earlier client's requests keeps an older response from also
                // running loadCachedData and scheduling the splash a second time.
                if (this.client != null) {
                    this.client.cancelRequests(getActivity(), true);
                }
                Logger.info(this.tag, "UpdateAppData url:" + ApiConfig.getAppDataUrl());
                // false, 80, 443 in this library's constructor keep SSL certificate checks on and
                // set the HTTP and HTTPS ports.
                this.client = new AsyncHttpClient(false, 80, 443);
                // PrefsHelper configures the new client before the post is sent.
                PrefsHelper.setupHttpClient(getActivity(), this.client);
                this.client.post(getActivity(), ApiConfig.getAppDataUrl(), requestParams, new AsyncHttpResponseHandler() {

                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Logger.info(StartActivity.this.tag, "error:" + error.getMessage());
                        // On failure the cached response is used if there is one; otherwise
                        // the connection dialog is shown.
                        StartActivity.this.loadCachedDataOrShowConnectionDialog();
                    }

                    public void onFinish() {
                        super.onFinish();
                    }

                    public void onStart() {
                        super.onStart();
                    }

                    // The body is decoded with the charset named by the lbl_utf8 string resource
                    // and parsed into ResponseApp with Gson. A decode or parse exception is only
                    // logged.
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String strResult = new String(responseBody, StartActivity.this.getString(R.string.lbl_utf8));
                            if (strResult.length() > 0) {
                                Logger.info(StartActivity.this.tag, "UpdateAppData length:" + strResult.length());
                                Logger.info(StartActivity.this.tag, "UpdateAppData response:" + strResult);
                                Type resultType = new TypeToken<ResponseApp>() {
                                }.getType();
                                ResponseApp responseApp = new Gson().fromJson(strResult, resultType);
                                // Only statuscode 1 is stored and applied. Any other status
                                // falls back to the cache below.
                                if (responseApp != null && responseApp.statuscode == 1) {
                                    if (fcmToken != null && fcmToken.length() != 0) {
                                        Log.e(StartActivity.this.tag, "UpdateAppData Try Complete With Fcm Token");
                                        PrefsHelper.putString(StartActivity.this.getActivity(), "last_responce_update_date", "" + System.currentTimeMillis());
                                    } else {
                                        Log.e(StartActivity.this.tag, "UpdateAppData Try Complete Without Fcm Token");
                                    }
                                    // The raw JSON becomes the cache that loadCachedData and later
                                    // offline starts read.
                                    PrefsHelper.putString(StartActivity.this.getActivity(), "last_responce_data", strResult);
                                    StartActivity.this.loadCachedData();
                                    // The days between last_user_update (default 01-01-2016) and
                                    // today, both converted to yyyy-MM-dd, are compared with
                                    // clear_data_count (default 2). This test uses >=, so with the
                                    // default a 2-day gap already clears, while
                                    // checkDailyClearCache needs 3.
                                    String last_update = PrefsHelper.getString(StartActivity.this.getActivity(), "last_user_update", "01-01-2016");
                                    String current_update = PrefsHelper.formatDate(new Date().getTime(), "dd-MM-yyyy");
                                    int day_different = PrefsHelper.getDaysBetween(PrefsHelper.convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd"), PrefsHelper.convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));
                                    Logger.info(StartActivity.this.tag, "checkForClearCache last_update:" + last_update);
                                    Logger.info(StartActivity.this.tag, "checkForClearCache current_update:" + current_update);
                                    Logger.info(StartActivity.this.tag, "checkForClearCache day_different:" + day_different);
                                    Logger.info(StartActivity.this.tag, "checkForClearCache clear_data_count:" + PrefsHelper.getInt(StartActivity.this.getActivity(), "clear_data_count", 2));
                                    if (day_different >= PrefsHelper.getInt(StartActivity.this.getActivity(), "clear_data_count", 2)) {
                                        // false keeps preferences, including the response just
                                        // stored, and clears only the image caches. The
                                        // version-code flag is then set false so
                                        // checkDailyClearCache takes its date path.
                                        StartActivity.this.clearCache(false);
                                        PrefsHelper.putBoolean(StartActivity.this.getActivity(), AppConstants.KEY_UPDATE_CHECK_PREFIX + PrefsHelper.getAppVersionCode(StartActivity.this.getActivity()), false);
                                        return;
                                    }
                                    return;
                                }
                            }
                            // An empty body or another status falls back to the cache the same way
                            // a failure does.
                            StartActivity.this.loadCachedDataOrShowConnectionDialog();


                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                });
                return;
            } catch (Exception e) {
                Logger.error(e);
                return;
            }
        }
        // Without network, only the empty-cache case shows the dialog; when a cache exists,
        // nothing further is started here.
        if (PrefsHelper.getString(getActivity(), "last_responce_data", "").length() == 0) {
            this.dialogHelper.showMessageDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
        }
    }

    /**
     * The per-version flag defaults to true, so the first run of each new version code clears
     * preferences and image caches. userId is read before clearing so it can be written back as
     * device_id afterwards.
     */
    public void checkDailyClearCache() {
        String userId = PrefsHelper.getUserId(getActivity());
        Logger.info(this.tag, "checkForClearCache userId:" + userId);
        if (PrefsHelper.getBoolean(getActivity(), AppConstants.KEY_UPDATE_CHECK_PREFIX + PrefsHelper.getAppVersionCode(getActivity()), true)) {
            Logger.info(this.tag, "checkForClearCache checkForUpdate");
            Logger.info(this.tag, AppConstants.KEY_UPDATE_CHECK_PREFIX + PrefsHelper.getAppVersionCode(getActivity()) + " checkForUpdate if:" + PrefsHelper.getBoolean(getActivity(), AppConstants.KEY_UPDATE_CHECK_PREFIX + PrefsHelper.getAppVersionCode(getActivity()), false));
            clearCache(true);
            if (!(userId == null || userId.length() == 0)) {
                PrefsHelper.putString(getActivity(), "device_id", userId);
            }
            PrefsHelper.putBoolean(getActivity(), AppConstants.KEY_UPDATE_CHECK_PREFIX + PrefsHelper.getAppVersionCode(getActivity()), false);
            return;
        }
        // Later runs clear only when the gap since last_user_update exceeds clear_data_count. With
        // the default of 2, a last update on 01-03 and today on 04-03 give 3 days and a clear,
        // while 02-03 gives 2 days and no clear.
        Logger.info(this.tag, AppConstants.KEY_UPDATE_CHECK_PREFIX + PrefsHelper.getAppVersionCode(getActivity()) + " checkForUpdate else:" + PrefsHelper.getBoolean(getActivity(), AppConstants.KEY_UPDATE_CHECK_PREFIX + PrefsHelper.getAppVersionCode(getActivity()), false));
        String last_update = PrefsHelper.getString(getActivity(), "last_user_update", "01-01-2016");
        String current_update = PrefsHelper.formatDate(new Date().getTime(), "dd-MM-yyyy");
        int day_different = PrefsHelper.getDaysBetween(PrefsHelper.convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd"), PrefsHelper.convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));
        Logger.info(this.tag, "checkForClearCache last_update:" + last_update);
        Logger.info(this.tag, "checkForClearCache current_update:" + current_update);
        Logger.info(this.tag, "checkForClearCache day_different:" + day_different);
        Logger.info(this.tag, "checkForClearCache clear_data_count:" + PrefsHelper.getInt(getActivity(), "clear_data_count", 2));
        if (day_different > PrefsHelper.getInt(getActivity(), "clear_data_count", 2)) {
            clearCache(true);
            if (!(userId == null || userId.length() == 0)) {
                PrefsHelper.putString(getActivity(), "device_id", userId);
            }
            PrefsHelper.putBoolean(getActivity(), AppConstants.KEY_UPDATE_CHECK_PREFIX + PrefsHelper.getAppVersionCode(getActivity()), false);
        }
    }

    /**
     * If the application object is not MyApplication, the ad is skipped and the splash starts
     * directly.
     */
    public void showAppOpenAd() {
        Application application = getApplication();
        if (application instanceof MyApplication) {
            ((MyApplication) application).showAppOpenAdIfAvailable(this, () -> StartActivity.this.onAdShowComplete());
            return;
        }
        Logger.info(this.tag, "Failed to cast application to MyApplication.");
        launchSplash();
    }

    public void launchSplash() {
        Intent intent = new Intent(getActivity(), SplashActivity.class);
        // Request code 9824 is matched in onActivityResult.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 9824);
    }

    public boolean isInstalledFromStore(Context context) {
        try {
            // Returns true only when an installer name is reported and is in this list. A null
            // installer returns false, and any exception returns true.
            List<String> validInstallers = Arrays.asList("com.android.vending", "com.google.android.feedback");
            // API 30 and above read the initiating package from InstallSourceInfo; older versions
            // use getInstallerPackageName.
            String installer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? context.getPackageManager().getInstallSourceInfo(context.getPackageName()).getInitiatingPackageName() : context.getPackageManager().getInstallerPackageName(context.getPackageName());
            Logger.info(this.tag, "installer:" + installer);
            // The installer name is kept under KEY_INSTALLER whenever one is reported, whether or
            // not it is listed.
            if (installer != null) {
                PrefsHelper.putString(getApplicationContext(), AppConstants.KEY_INSTALLER, installer);
            }
            if (installer != null && validInstallers.contains(installer)) {
                if (PrefsHelper.getBoolean(getActivity(), "Install Store", false)) {
                    PrefsHelper.putBoolean(getActivity(), "Install Store", true);
                }
            } else if (installer != null) {
                if (PrefsHelper.getBoolean(getActivity(), "Install Store", false)) {
                    PrefsHelper.putBoolean(getActivity(), "Install Store", true);
                }
            } else if (PrefsHelper.getBoolean(getActivity(), "Install Store", false)) {
                PrefsHelper.putBoolean(getActivity(), "Install Store", true);
            }
            if (installer == null || !validInstallers.contains(installer)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger.error(e);
            return true;
        }
    }

    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The splash reporting success closes this screen.
        if (requestCode == 9824 && resultCode == RESULT_OK) {
            finish();
        }
        // Request 222 restarts the token and data flow after 1000 ms.
        if (requestCode == 222) {
            this.mHandler.removeCallbacks(this.mRunnable);
            this.mHandler.postDelayed(this.mRunnable, 1000);
        }
    }

    @Override
    public void onBackPressed() {
        // Pending callbacks and the request in flight are removed so neither can start the
        // splash after the user leaves.
        this.mHandler.removeCallbacks(this.mRunnable);
        this.mHandler.removeCallbacks(this.mRunnableOpenAd);
        if (this.client != null) {
            this.client.cancelRequests(getActivity(), true);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // requestWindowFeature must come before setContentView, and it can throw on AppCompat,
            // hence the try.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_start);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setupNotificationChannel();

        // The progress bar is given a SpinnerDrawable tinted with the white color resource.
        ProgressBar pb = findViewById(R.id.custom_progress);
        ColorProgressDrawable spinner = new SpinnerDrawable();
        spinner.setColor(getResources().getColor(R.color.clr_white));
        pb.setIndeterminateDrawable(spinner);
        // Must be created before the posts below and before any callback that removes or posts
        // runnables.
        this.mHandler = new Handler(Looper.getMainLooper());
        // Runs before the checks below read last_responce_data and the stored token.
        checkDailyClearCache();
        // A missing cached response or a missing token always goes through the network path 100 ms
        // later.
        if (PrefsHelper.getString(getActivity(), "last_responce_data", "").length() == 0 || PrefsHelper.getString(getActivity(), AppConstants.KEY_FCM_TOKEN, "").length() == 0) {
            this.mHandler.removeCallbacks(this.mRunnable);
            this.mHandler.postDelayed(this.mRunnable, 100);
            return;
        }
        // last_responce_update_date defaults to "0" and is written only after a successful
        // response that had a token.
        String strLastUpdate = PrefsHelper.getString(getActivity(), "last_responce_update_date", "0");
        String strCurrentTime = "" + System.currentTimeMillis();
        long diffHours = PrefsHelper.getTimeDifference(strLastUpdate, strCurrentTime);
        Logger.info(this.tag, "last_update:" + strLastUpdate);
        Logger.info(this.tag, "current_update:" + strCurrentTime);
        Logger.info(this.tag, "hour_different:" + diffHours);
        // Reuse the cached app data while it is still within the update interval
        if (diffHours < PrefsHelper.getLong(getActivity(), "last_update_data_interval", 3600000L) && diffHours > 0) {
            loadCachedData();
        } else {
            // A difference of zero or less, or one at or beyond the stored interval (default
            // 3600000), refreshes through mRunnable.
            this.mHandler.removeCallbacks(this.mRunnable);
            this.mHandler.postDelayed(this.mRunnable, 100);
        }
    }

    @Override
    public void onDestroy() {
        // Runnables posted to the main looper would otherwise still run after destruction and
        // start the splash.
        this.mHandler.removeCallbacks(this.mRunnable);
        this.mHandler.removeCallbacks(this.mRunnableOpenAd);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.verbose(this.tag, "onUserLeaveHint onNewIntent");
        // A new intent reschedules the ad step 2000 ms later and replaces any pending one.
        this.mHandler.removeCallbacks(this.mRunnableOpenAd);
        this.mHandler.postDelayed(this.mRunnableOpenAd, 2000);
    }

}
