/*
 * Sets up the process: onCreate stores a user-agent string and the screen size in preferences,
 * initializes mobile ads with a teen content rating cap, and configures the shared ImageLoader. It
 * also coordinates app-open ads. The first showAppOpenAd call registers this object for activity
 * callbacks and process lifecycle events and creates the AppOpenAdManager. From then on, activity
 * starts and destroys keep currentActivity on the foreground activity, but it is not replaced
 * while an ad is showing, and each return of the process to the foreground asks the manager to
 * show an ad on it.
 */
package com.alnerel.bgwatsup;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.AdCallback;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.Logger;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.PrefsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;

public class MyApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private final String tag = getClass().getSimpleName();
    /**
     * Stays null until the first showAppOpenAd; while it is null, showAppOpenAdIfAvailable
     * completes its callback at once.
     */
    private AppOpenAdManager appOpenAdManager;
    /**
     * The activity an app-open ad is shown on. It is never replaced while an ad is showing, and it
     * is dropped when it is destroyed.
     */
    private Activity currentActivity;
    /**
     * Logs only the adapter names from the initialization status, not their states.
     */
    private void logInitStatus(InitializationStatus status) {
        String desc = status.getAdapterStatusMap().keySet().toString();
        Logger.debug(tag, "initializationStatus:" + desc);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs multidex support as soon as the base context is attached.
        MultiDex.install(this);
    }

    /**
     * The first call registers the lifecycle callbacks and the observer and creates the
     * AppOpenAdManager; later calls reuse them.
     */
    public void showAppOpenAd(Activity context) {
        if (this.appOpenAdManager == null) {
            this.registerActivityLifecycleCallbacks(this);
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            this.appOpenAdManager = new AppOpenAdManager();
        }
        // While an ad is showing, the activity it runs on is kept, so this request goes to that
        // same activity.
        if (!this.appOpenAdManager.isShowingAd) {
            this.currentActivity = context;
        }
        // Clears any callback left by showAppOpenAdIfAvailable, so this show reports to no one.
        this.appOpenAdManager.callback = null;
        this.appOpenAdManager.showAd(this.currentActivity);
    }

    /**
     * Initializes AdsInitializer and clears the ad SDK's test devices; only in debuggable builds
     * does StrictMode log all thread and VM violations.
     */
    public void initSdk() {
        AdsInitializer.initialize(getApplicationContext());
        AdSettings.clearTestDevices();
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        }
    }
    /**
     * Configures the ImageLoader singleton for the process: memory cache plus an unlimited disk
     * cache under cache/.cache with MD5-based file names, ARGB_8888 bitmaps, EXIF orientation
     * applied, exact scaling and three loader threads. A failure before init is logged and leaves
     * the loader unconfigured.
     */
    public void initImageLoader() {
        try {
            File defaultImageCacheDirectory = new File(getApplicationContext().getCacheDir(), ".cache");
            // A failed mkdirs is only logged; the disk cache is still pointed at this directory.
            if (!defaultImageCacheDirectory.exists()) {
                boolean success = defaultImageCacheDirectory.mkdirs();
                Logger.debug("cacheDir", "success::" + success + ">>" + defaultImageCacheDirectory.getAbsolutePath() + "<< is success");
            }
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(ImageScaleType.EXACTLY).build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPoolSize(3)
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCache(new UnlimitedDiskCache(defaultImageCacheDirectory))
                    .defaultDisplayImageOptions(options)
                    .build();
            ImageLoader.getInstance().init(config);
            L.writeLogs(false);
            L.writeDebugLogs(false);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    public void initMobileAds() {
        MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T).build());
        MobileAds.initialize(getApplicationContext(), initializationStatus -> logInitStatus(initializationStatus));
    }


    /**
     * With no manager yet, the callback completes at once, so it must not be null then; otherwise
     * the callback goes to the manager for this show.
     */
    public void showAppOpenAdIfAvailable(Activity context, AdCallback callback) {
        Logger.info(tag, "AppOpenAd OnShowAdCompleteListener showAdIfAvailable");
        if (appOpenAdManager != null) {
            if (!appOpenAdManager.isShowingAd) {
                this.currentActivity = context;
            }
            appOpenAdManager.callback = callback;
            appOpenAdManager.showAd(currentActivity);
        } else {
            callback.onComplete();
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.info(tag, "AppOpenAd onActivityCreated");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.info(tag, "AppOpenAd onActivityDestroyed");
        // Clears the reference only when the destroyed activity is the current one, so a late
        // destroy of an older activity leaves a newer one in place.
        if (this.currentActivity == activity) {
            this.currentActivity = null;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.info(tag, "AppOpenAd onActivityPaused");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.info(tag, "AppOpenAd onActivityResumed");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.info(tag, "AppOpenAd onActivitySaveInstanceState");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.info(tag, "AppOpenAd onActivityStarted");
        // Follows each started activity, except while an ad is showing.
        if (appOpenAdManager != null && !appOpenAdManager.isShowingAd) {
            this.currentActivity = activity;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.info(tag, "AppOpenAd onActivityStopped");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces the VM policy with an empty one.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // Builds the user agent from the system http.agent plus "(version;device)", so version 1.2
        // on device X gives "<http.agent>(1.2;X)". If that fails, the WebView default agent with
        // whatever suffix was built is tried, and as a last resort the suffix alone, possibly
        // empty, is stored.
        String userAgent = "";
        try {
            String appVersion = PrefsHelper.getAppVersion(getApplicationContext());
            String deviceName = PrefsHelper.getDeviceName(getApplicationContext());
            userAgent = "(" + appVersion + ";" + deviceName + ")";
            String newUa = System.getProperty("http.agent") + userAgent;
            PrefsHelper.putString(getApplicationContext(), "USER_AGENT", newUa);
        } catch (Exception e) {
            Logger.error(e);
            try {
                String newUa = WebSettings.getDefaultUserAgent(getApplicationContext()) + userAgent;
                PrefsHelper.putString(getApplicationContext(), "USER_AGENT", newUa);
            } catch (Exception ex) {
                Logger.error(ex);
                ex.printStackTrace();
                PrefsHelper.putString(getApplicationContext(), "USER_AGENT", userAgent);
            }
        }

        try {
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();

            // For example, a 1080 by 2340 display at 440 dpi gives " (1080 X 2340 Dpi-440)".
            String screenInformation = " (" + dm.widthPixels + " X " + dm.heightPixels + " Dpi-" + dm.densityDpi + ")";
            PrefsHelper.putString(getApplicationContext(), "screen_information", screenInformation);
        } catch (Exception e) {
            Logger.error(e);
        }
        this.initMobileAds();
        this.initImageLoader();
    }

    /**
     * Runs on each ON_START of the process lifecycle. That observer is added only in
     * showAppOpenAd, together with the manager, so appOpenAdManager is set whenever this runs; any
     * pending callback is cleared before the show.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        Logger.info(tag, "AppOpenAd onMoveToForeground");
        if (this.currentActivity != null) {
            this.appOpenAdManager.callback = null;
            this.appOpenAdManager.showAd(this.currentActivity);
        }
    }

}
