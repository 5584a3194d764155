/*
 * Serves as the home screen. It wires the menu rows to navigation, sharing, feedback, rating and
 * rewarded-video actions, fills a horizontal strip of other apps, and picks which ad to load into
 * the ad container once that container's height is known. Rewarded video flows through
 * showVideoAdDialog and onWatchVideoClicked, which either show an ad that is already loaded or
 * start a load whose callback shows the ad on success and may try the other network once on
 * failure. The two rewarded-ad fields and isAdLoading are state shared by the load, show and
 * ready-check methods. The single loadingDialog and alertDialog fields are reused across calls and
 * released in onDestroy. Earning a reward extends a timer stored in preferences, which the video
 * dialog reads back to show as minutes.
 */
package com.alnerel.bgwatsup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.MoreAppData;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.R;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.AdHelper;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.AppConstants;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.BackPressGuard;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.IntentHelper;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.Logger;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.PrefsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.adapters.MoreAppsAdapter;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.progress.ColorProgressDrawable;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.drawables.SpinnerDrawable;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.ads.AdUnitIds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Runs on top of LocalBaseActivity, which supplies dialogHelper, processDirectAd, the ad loaders
 * and the permission helpers used through getActivity() below.
 */
public class SplashActivity extends LocalBaseActivity {


    /**
     * The log tag comes from the runtime class name, so a subclass would log under its own name.
     */
    private final String logTag = getClass().getSimpleName();
    private ImageLoader imageLoader;

    /**
     * A single progress dialog, created by showProgressDialog(true) on first use and reused
     * afterwards instead of being rebuilt.
     */
    private Dialog loadingDialog;
    /**
     * Holds whichever rate-us or video dialog is open. Both builders call dismissDialog first, so
     * at most one dialog is tracked at a time.
     */
    private AlertDialog alertDialog;

    /**
     * Backing list handed to the adapter. It is cleared and refilled in setupMoreApps and cleared
     * again in onDestroy.
     */
    private final ArrayList<MoreAppData> moreApps = new ArrayList<>();
    private RecyclerView moreAppsList;
    private MoreAppsAdapter moreAppsAdapter;

    private LinearLayout rewardedVideoLayout;

    /**
     * Holds one loaded ad per network. Null means nothing is loaded, or the last ad was shown,
     * failed or dismissed, so the next watch request starts a fresh load.
     */
    private RewardedAd admobRewardedAd, adManagerRewardedAd;
    /**
     * Shared by both networks. It is true from the start of either load until that load's callback
     * runs, and while it is true both ready checks report false.
     */
    private boolean isAdLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features are requested before setContentView, because title features cannot be
        // requested once content is added. If this fails, the error is printed and the screen
        // still opens.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_splash);

        setActivityRef(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The image loader has to be fetched before the adapter below is built, because the
        // adapter receives it in its constructor.
        initImageLoader();

        LinearLayout layLetsStart = findViewById(R.id.lay_lets_start);
        layLetsStart.setOnClickListener(this::onLetsStartClicked);

        LinearLayout layMyDownloads = findViewById(R.id.lay_my_downloads);
        layMyDownloads.setOnClickListener(this::onMyDownloadsClicked);

        LinearLayout layShareApps = findViewById(R.id.lay_share_apps);
        layShareApps.setOnClickListener(this::onShareAppsClicked);

        LinearLayout layFeedback = findViewById(R.id.lay_feedback);
        layFeedback.setOnClickListener(this::onFeedbackClicked);

        LinearLayout layRateUs = findViewById(R.id.lay_rate_us);
        layRateUs.setOnClickListener(this::onRateUsClicked);

        rewardedVideoLayout = findViewById(R.id.lay_video_ads);
        rewardedVideoLayout.setOnClickListener(this::onVideoAdsClicked);


        moreAppsList = findViewById(R.id.list_more_apps);
        // A horizontal, non-reversed layout, so the other-app items scroll sideways.
        moreAppsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        moreAppsAdapter = new MoreAppsAdapter(imageLoader);
        moreAppsList.setAdapter(moreAppsAdapter);
        // A tap on an item passes that item's data to openMoreApp.
        moreAppsAdapter.setOnItemClickListener(this::openMoreApp);

        TextView textViewPrivacy = findViewById(R.id.txt_privacy_policy);
        try {
            String privacy_text = getString(R.string.privacy_policy);
            SpannableString spanned_text = new SpannableString(privacy_text);
            // The span runs from 0 to the string's length, so it underlines every character. For
            // an empty string the span is zero-length and nothing changes.
            spanned_text.setSpan(new UnderlineSpan(), 0, privacy_text.length(), 0);
            textViewPrivacy.setText(spanned_text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        textViewPrivacy.setOnClickListener(this::openPrivacyPolicy);

        // Called last, so the list, adapter and video row it updates are already bound.
        setupMoreApps();
    }

    @Override
    public void onBackPressed() {
        // The first press starts a 3000 ms window and shows the exit toast. A second press while
        // BackPressGuard.isWithinInterval() is true sets RESULT_OK and lets the default back
        // handling finish the activity.
        if (BackPressGuard.isWithinInterval()) {
            setResult(Activity.RESULT_OK);
            super.onBackPressed();
        } else {
            BackPressGuard.startInterval(3000L);
            Toast.makeText(getActivity(), getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The gallery and categories screens are both opened with 333, so returning from either
        // rechecks interstitial ads. Returning from the privacy page, opened with 108, does
        // nothing here.
        if (requestCode == 333) {
            checkInterstitialAds(false);
        }
    }

    @Override
    public void onDestroy() {
        // Dialogs are released before super.onDestroy so none stays tied to the finishing window.
        // Any exception is logged, and super.onDestroy still runs.
        try {
            dialogHelper.release();
            dismissDialog();
            showProgressDialog(false);

            moreApps.clear();
            // The adapter is emptied and then detached, so the list no longer holds item views or
            // a reference to the adapter.
            moreAppsAdapter.clearItems();
            moreAppsList.removeAllViewsInLayout();
            moreAppsList.setAdapter(null);

            // Dropping both references means nothing loaded by this instance is kept after it is
            // destroyed.
            if (adManagerRewardedAd != null) {
                adManagerRewardedAd = null;
            }
            if (admobRewardedAd != null) {
                admobRewardedAd = null;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once the user grants storage access, the downloads action is retried. This time it
        // passes its permission check and continues to the gallery.
        if (requestCode == AppConstants.REQUEST_STORAGE_PERMISSION && hasStoragePermission()) {
            onMyDownloadsAction();
        }
    }

    private void initImageLoader() {
        try {
            // If getInstance throws, imageLoader stays null and the adapter below is built with
            // null.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.error(e);
        }
    }


    /**
     * Both openers use request code 333, so onActivityResult can react when either screen returns.
     */
    private void openGallery() {
        Intent intent = new Intent(getActivity(), GalleryBackgroundActivity.class);
        startActivityForResult(intent, 333);
    }

    private void openCategories() {
        Intent intent = new Intent(getActivity(), BackgroundCategoriesActivity.class);
        startActivityForResult(intent, 333);
    }

    private void openPrivacyPolicy(final View v) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        // The URL is passed under the extra key "web_url" for WebViewActivity to read.
        intent.putExtra("web_url", IntentHelper.getPrivacyPolicyUrl(getActivity()));
        startActivityForResult(intent, 108);
    }


    private void onLetsStartClicked(final View v) {
        onLetsStartAction();
    }

    private void onMyDownloadsClicked(final View v) {
        onMyDownloadsAction();
    }

    /**
     * The share, feedback, rate and video handlers share the same guard: with no network they only
     * show the connection message.
     */
    private void onShareAppsClicked(final View v) {
        if (PrefsHelper.isNetworkAvailable(getActivity())) {
            IntentHelper.shareApp(getActivity(), "");
        } else {
            dialogHelper.showMessage(getActivity(), getString(R.string.msg_connection_not_available));
        }
    }

    private void onFeedbackClicked(final View v) {
        if (PrefsHelper.isNetworkAvailable(getActivity())) {
            IntentHelper.sendFeedback(getActivity());
        } else {
            dialogHelper.showMessage(getActivity(), getString(R.string.msg_connection_not_available));
        }
    }

    private void onRateUsClicked(final View v) {
        if (PrefsHelper.isNetworkAvailable(getActivity())) {
            showRateUsDialog();
        } else {
            dialogHelper.showMessage(getActivity(), getString(R.string.msg_connection_not_available));
        }
    }

    private void onVideoAdsClicked(final View v) {
        if (PrefsHelper.isNetworkAvailable(getActivity())) {
            showVideoAdDialog();
        } else {
            dialogHelper.showMessage(getActivity(), getString(R.string.msg_connection_not_available));
        }
    }

    private void openMoreApp(MoreAppData appData) {
        // Null items are ignored. Otherwise the item's package_name opens in the Play Store, or a
        // titled connection dialog appears when offline.
        if (appData != null) {
            if (PrefsHelper.isNetworkAvailable(getActivity())) {
                IntentHelper.openPlayStore(getActivity(), appData.package_name);
            } else {
                dialogHelper.showMessageDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            }
        }
    }

    public void onMyDownloadsAction() {
        // Without storage permission this only makes the request. The gallery opens later, through
        // onRequestPermissionsResult, once access is granted.
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.REQUEST_STORAGE_PERMISSION);
        } else {
            // The gallery opener is not called directly; it is handed to processDirectAd as a
            // callback, along with 1.
            processDirectAd(this::openGallery, 1);
        }
    }

    /**
     * Follows the same route as downloads but without a permission check, and ends at the
     * categories screen.
     */
    public void onLetsStartAction() {
        processDirectAd(this::openCategories, 1);
    }

    /**
     * Fills the other-apps list, sets the video row's visibility, schedules the size-based ad
     * choice and may check interstitial ads. An exception at any step is logged and the remaining
     * steps are skipped.
     */
    public void setupMoreApps() {
        try {
            if (AdHelper.shouldShowLoading(getActivity())) {
                dialogHelper.showLoading(getActivity());
            }
            moreApps.clear();
            // The list is cleared before addAll, so calling this again replaces the items instead
            // of appending duplicates.
            moreApps.addAll(AdHelper.getMoreApps(getActivity()));
            moreAppsAdapter.setItems(moreApps);
            updateVideoAdVisibility();

            try {
                FrameLayout layout = findViewById(R.id.lay_add_display);
                // The container reports a height of zero until the first layout pass, so the ad
                // choice waits for a global layout callback.
                layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Global layout fires on every later layout pass. Removing the listener
                        // first makes the ad choice run exactly once.
                        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int sectionHeight = layout.getHeight();

                        Logger.debug(logTag, "Height img_frm: " + sectionHeight);
                        Logger.debug(logTag, "Height img_frm: " + PrefsHelper.dpToPx(250));

                        // Larger ad only when the container has room for it
                        if (sectionHeight > PrefsHelper.dpToPx(250)) {
                            loadAds();
                        } else {
                            loadBannerAd();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // If the listener cannot be attached, the banner path is used directly.
                loadBannerAd();
            }

            // When the stored app-open-ad flag is false, which is also the default when it is
            // unset, interstitial ads are checked with true.
            boolean isOpenAppAd = PrefsHelper.getBoolean(getActivity(), "check_google_app_open_ad", false);
            if (!isOpenAppAd) {
                checkInterstitialAds(true);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void showRateUsDialog() {
        try {
            // Clears any earlier alert dialog first, so alertDialog only refers to the dialog
            // shown now.
            dismissDialog();
            // The app name is formatted into both the title and the message resources. The
            // positive button then opens this app's own Play Store page.
            String title = String.format(getString(R.string.title_rate_us), "" + getString(R.string.app_name));
            String message = String.format(getString(R.string.msg_rate_us_desc), "" + getString(R.string.app_name));

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.btn_rate_us, this::onRateDialogConfirmed);
            builder.setNegativeButton(R.string.btn_remind_later, (dialog, which) -> {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            });

            alertDialog = builder.create();
            alertDialog.show();

            // Button colours are set after show(), because an AlertDialog's buttons only exist
            // once it has been shown.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void showVideoAdDialog() {
        try {
            dismissDialog();
            // The minutes offered are the stored temp value plus the base interval, both in
            // milliseconds, with 0 used for either key when it is unset.
            long rewarded_ad_timer = PrefsHelper.getLong(getActivity(), "rewarded_video_ad_impressions_interval_temp", 0L)
                    + PrefsHelper.getLong(getActivity(), "rewarded_video_ad_impressions_interval", 0L);
            // Example: a temp of 600000 ms plus an interval of 1800000 ms gives 2400000 ms, which
            // toMinutes turns into 40. toMinutes truncates, so 90000 ms shows as 1.
            long rewarded_ad_minutes = TimeUnit.MILLISECONDS.toMinutes(rewarded_ad_timer);
            String message = String.format(getString(R.string.msg_view_video_desc), "" + rewarded_ad_minutes);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.btn_video_ad));
            // The message is parsed as HTML, so markup in the formatted resource string is applied
            // instead of being shown as text.
            builder.setMessage(Html.fromHtml(message));
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.btn_watch_now, this::onWatchVideoClicked);

            builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            });

            alertDialog = builder.create();
            alertDialog.show();

            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void onRateDialogConfirmed(final DialogInterface dialog, final int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            IntentHelper.openPlayStore(getActivity(), getPackageName());
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void onWatchVideoClicked(final DialogInterface dialog, final int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Ad Manager has priority: a ready Ad Manager ad is shown first, then a ready Admob
            // ad, and a load starts only when neither is ready.
            if (isAdManagerRewardReady()) {
                showAdManagerRewardedAd();
            } else if (isAdmobRewardReady()) {
                showAdmobRewardedAd();
            } else {
                int which_ad_load = AdHelper.getRewardedAdType(getActivity());
                Logger.info(logTag, "whichRewardedVideoAdd::which_ad_load>>" + which_ad_load);
                // Type 5 loads from Ad Manager and type 4 from Admob, each with false so a failure
                // may fall back to the other network. Any other value hides the video row and
                // shows the no-video message.
                if (which_ad_load == 5) {
                    loadAdManagerRewardedAd(false);
                } else if (which_ad_load == 4) {
                    loadAdmobRewardedAd(false);
                } else {
                    rewardedVideoLayout.setVisibility(View.GONE);
                    dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_video_desc));
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void updateVideoAdVisibility() {
        int which_ad_loading = AdHelper.getRewardedAdType(getActivity());
        // The row is visible only when the rewarded ad type is non-zero and the stored flag is
        // true. An unset flag defaults to false and hides the row.
        if (which_ad_loading != 0) {
            boolean show_google_ad = PrefsHelper.getBoolean(getActivity(), "check_google_rewarded_video_ad", false);
            if (show_google_ad) {
                rewardedVideoLayout.setVisibility(View.VISIBLE);
            } else {
                rewardedVideoLayout.setVisibility(View.GONE);
            }
        } else {
            rewardedVideoLayout.setVisibility(View.GONE);
        }
    }

    // Ad Manager
    public boolean isAdManagerRewardReady() {
        // Ready means an ad is held and no load is running on either network.
        return (adManagerRewardedAd != null && !isAdLoading);
    }

    // Admob
    public boolean isAdmobRewardReady() {
        return (admobRewardedAd != null && !isAdLoading);
    }


    /**
     * is_load false marks a first attempt, which may fall back to Admob. True marks the fallback
     * itself, which never chains further, so two failures end the sequence. Nothing happens if an
     * ad is already held.
     */
    public void loadAdManagerRewardedAd(boolean is_load) {
        if (adManagerRewardedAd == null) {
            isAdLoading = true;
            // The progress dialog stays up until a callback hides it.
            showProgressDialog(true);
            AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
            RewardedAd.load(getActivity(), new AdUnitIds().getAdManagerRewardedId(getActivity()), adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                    adManagerRewardedAd = rewardedAd;
                    isAdLoading = false;
                    showProgressDialog(false);
                    Logger.info(logTag, "loadAdManagerRewardedVideoAd onRewardedVideoAdLoaded");
                    // A successful load goes straight to showing the ad. The ready check passes
                    // because isAdLoading was cleared just above.
                    if (isAdManagerRewardReady()) {
                        showAdManagerRewardedAd();
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError error) {
                    adManagerRewardedAd = null;
                    isAdLoading = false;
                    Logger.info(logTag, "loadAdManagerRewardedVideoAd onRewardedVideoAdFailedToLoad AdError:" + error.getMessage());
                    AdHelper.logAdError(getActivity(), "<b><< AdManager Rewarded VideoAd >> </b>Error Code & Message: " + error.getCode() + " (" + error.getMessage() + ")");
                    AdHelper.onAdLoadFailed(getActivity());

                    // Fall back to Admob once, if configured
                    boolean is_fallback_ad = false;
                    if (!is_load) {
                        int which_ad_load = PrefsHelper.getInt(getActivity(), "reward_video_add_data", 0);
                        if (which_ad_load == 7 && new AdUnitIds().getAdmobRewardedId(getActivity()).length() != 0) {
                            is_fallback_ad = true;
                            loadAdmobRewardedAd(true);
                        }
                    }

                    // When falling back, the progress dialog is left up for the Admob load, which
                    // hides it from its own callbacks. Otherwise the dialog is hidden, the message
                    // is shown and the row's visibility is recomputed.
                    if (is_fallback_ad) {
                        AdHelper.onAdShown(getActivity());
                    } else {
                        showProgressDialog(false);
                        dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_video_desc));
                        updateVideoAdVisibility();
                    }
                }
            });
        }
    }

    /**
     * Mirrors loadAdManagerRewardedAd with the networks swapped. It follows the same is_load rule
     * and the same check for the value 7, and its fallback requires a non-empty Ad Manager id.
     */
    public void loadAdmobRewardedAd(boolean is_load) {
        if (admobRewardedAd == null) {
            isAdLoading = true;
            showProgressDialog(true);
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(getActivity(), new AdUnitIds().getAdmobRewardedId(getActivity()), adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                    admobRewardedAd = rewardedAd;
                    isAdLoading = false;
                    showProgressDialog(false);
                    Logger.info(logTag, "loadAdmobRewardedVideoAd onRewardedVideoAdLoaded");
                    if (isAdmobRewardReady()) {
                        showAdmobRewardedAd();
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError error) {
                    admobRewardedAd = null;
                    isAdLoading = false;
                    Logger.info(logTag, "loadAdmobRewardedVideoAd onRewardedVideoAdFailedToLoad AdError:" + error.getMessage());
                    AdHelper.logAdError(getActivity(), "<b><< Admob Rewarded VideoAd >> </b>Error Code & Message: " + error.getCode() + " (" + error.getMessage() + ")");
                    AdHelper.onAdLoadFailed(getActivity());

                    // Fall back to Ad Manager once, if configured
                    boolean is_fallback_ad = false;
                    if (!is_load) {
                        int which_ad_load = PrefsHelper.getInt(getActivity(), "reward_video_add_data", 0);
                        if (which_ad_load == 7 && new AdUnitIds().getAdManagerRewardedId(getActivity()).length() != 0) {
                            is_fallback_ad = true;
                            loadAdManagerRewardedAd(true);
                        }
                    }

                    // Same split as the Ad Manager path: a fallback keeps the progress dialog up
                    // for the second load, and a final failure hides it and reports that no video
                    // is available.
                    if (is_fallback_ad) {
                        AdHelper.onAdShown(getActivity());
                    } else {
                        showProgressDialog(false);
                        dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_video_desc));
                        updateVideoAdVisibility();
                    }
                }
            });
        }
    }

    /**
     * Called from the show() reward listener once the user earns the reward.
     */
    private void onAdManagerRewardEarned(RewardItem rewardItem) {
        Logger.info(logTag, "showAdManagerRewardedVideo onRewardedVideo! " + "getType: " + rewardItem.getType() + " getAmount: " + rewardItem.getAmount());
        showProgressDialog(false);
        removeAds();
        // Adds the base interval to the running temp value and stores the sum, so each reward
        // extends the total. With an interval of 1800000 ms, temp goes 0, then 1800000, then
        // 3600000 over two rewards.
        long rewarded_ad_timer = PrefsHelper.getLong(getActivity(), "rewarded_video_ad_impressions_interval_temp", 0L)
                + PrefsHelper.getLong(getActivity(), "rewarded_video_ad_impressions_interval", 0L);
        PrefsHelper.putLong(getActivity(), "rewarded_video_ad_impressions_interval_temp", rewarded_ad_timer);
        // Records when the reward was earned, in epoch milliseconds.
        PrefsHelper.putLong(getActivity(), "rewarded_video_ad_previous_load_add_timemills", System.currentTimeMillis());
    }

    /**
     * Does the same bookkeeping as onAdManagerRewardEarned for an Admob reward. Both write the
     * same preference keys, so rewards from either network add to one total.
     */
    private void onAdmobRewardEarned(RewardItem rewardItem) {
        Logger.info(logTag, "showAbmobRewardedVideo onRewardedVideo! " + "getType: " + rewardItem.getType() + " getAmount: " + rewardItem.getAmount());
        showProgressDialog(false);
        removeAds();
        long rewarded_ad_timer = PrefsHelper.getLong(getActivity(), "rewarded_video_ad_impressions_interval_temp", 0L)
                + PrefsHelper.getLong(getActivity(), "rewarded_video_ad_impressions_interval", 0L);
        PrefsHelper.putLong(getActivity(), "rewarded_video_ad_impressions_interval_temp", rewarded_ad_timer);
        PrefsHelper.putLong(getActivity(), "rewarded_video_ad_previous_load_add_timemills", System.currentTimeMillis());
    }

    private void showAdManagerRewardedAd() {
        // Returns quietly when no ad is held. The full screen callback is attached before show()
        // so that dismiss, failure and impression events are delivered.
        if (adManagerRewardedAd == null) {
            return;
        }
        adManagerRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Clearing the field after a dismiss means the next watch request loads a new ad
                // instead of reusing the one just shown.
                adManagerRewardedAd = null;
                showProgressDialog(false);
                Logger.info(logTag, "showAdManagerRewardedVideo onRewardedVideoAdClosed");
                if (adManagerRewardedAd != null) {
                    adManagerRewardedAd = null;
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError error) {
                // A failed show clears the ad, logs the error, tells the user no video is
                // available and recomputes the row's visibility.
                adManagerRewardedAd = null;
                showProgressDialog(false);
                Logger.info(logTag, "showAdManagerRewardedVideo onRewardedVideoAdFailedToLoad AdError:" + error.getMessage());
                AdHelper.logAdError(getActivity(), "<b><< AdManager Rewarded VideoAd >> </b>Error Code & Message: " + error.getCode() + " (" + error.getMessage() + ")");
                dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_video_desc));
                updateVideoAdVisibility();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Logger.debug(AdHelper.TAG, "showAdManagerRewardedVideo onAdShowedFullScreenContent");
                AdHelper.onAdShown(getActivity());
            }
        });
        // Only this reward listener updates the reward timer. The full screen callbacks handle
        // closing, failure and the impression count.
        adManagerRewardedAd.show(getActivity(), rewardItem -> {
            onAdManagerRewardEarned(rewardItem);
        });
    }

    private void showAdmobRewardedAd() {
        // Follows the same flow as showAdManagerRewardedAd, but for the Admob ad and its own
        // reward handler.
        if (admobRewardedAd == null) {
            return;
        }
        admobRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                admobRewardedAd = null;
                showProgressDialog(false);
                Logger.info(logTag, "showAbmobRewardedVideo onRewardedVideoAdClosed");
                if (admobRewardedAd != null) {
                    admobRewardedAd = null;
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError error) {
                admobRewardedAd = null;
                showProgressDialog(false);
                Logger.info(logTag, "showAbmobRewardedVideo onRewardedVideoAdFailedToLoad AdError:" + error.getMessage());
                AdHelper.logAdError(getActivity(), "<b><< Admob Rewarded VideoAd >> </b>Error Code & Message: " + error.getCode() + " (" + error.getMessage() + ")");
                dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_video_desc));
                updateVideoAdVisibility();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Logger.debug(AdHelper.TAG, "showAbmobRewardedVideo onAdShowedFullScreenContent");
                AdHelper.onAdShown(getActivity());
            }
        });
        admobRewardedAd.show(getActivity(), rewardItem -> {
            onAdmobRewardEarned(rewardItem);
        });
    }

    private void showProgressDialog(boolean is_show) {
        try {
            // True shows the dialog, building it if needed; false cancels and hides it if it
            // exists. Any error is logged instead of thrown.
            if (is_show) {
                // The dialog is built only on first use. Later calls reuse the same instance, with
                // its message and spinner already set.
                if (loadingDialog == null) {
                    loadingDialog = new Dialog(getActivity());
                    {
                        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        loadingDialog.setContentView(R.layout.dialog_custom_progress);
                        // Not cancelable, so the back key cannot close it while an ad is loading.
                        loadingDialog.setCancelable(false);

                        Window window = loadingDialog.getWindow();
                        if (window != null) {
                            // A transparent window background, so only the layout's own content is
                            // visible.
                            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            TextView txt_msg = window.findViewById(R.id.txt_message);
                            txt_msg.setText(getString(R.string.loading));

                            ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                            // A SpinnerDrawable, typed as ColorProgressDrawable, is tinted white
                            // and set as the bar's indeterminate drawable.
                            ColorProgressDrawable indeterminateDrawable = new SpinnerDrawable();
                            indeterminateDrawable.setColor(getResources().getColor(R.color.clr_white));
                            progressBar.setIndeterminateDrawable(indeterminateDrawable);
                        }
                    }
                }
                // Skips show() when the dialog is already visible.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } else {
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                    loadingDialog.hide();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void dismissDialog() {
        try {
            // Dismisses the tracked alert dialog if it is showing, then cancels it and drops the
            // reference. When no dialog is tracked this does nothing.
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog.cancel();
                alertDialog = null;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

}
