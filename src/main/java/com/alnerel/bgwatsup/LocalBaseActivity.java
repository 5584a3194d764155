/*
 * Places one ad at a time into the layout's ad_view_container FrameLayout and preloads
 * interstitials, through two Google Mobile Ads paths: Ad Manager classes and AdMob
 * AdView/InterstitialAd classes. loadAds and loadBannerAd choose a square banner, a native ad or
 * an adaptive banner from type codes that AdHelper supplies, where 5 selects the Ad Manager loader
 * and 4 the AdMob loader. A loader that fails on its first attempt can start the other network's
 * loader once, with retry set to true, when a stored preference equals 7. checkInterstitialAds
 * preloads an interstitial; processDirectAd shows whichever one is held and reports completion
 * through an AdFlowCallback. setActivityRef must run before all of these, since almost every path
 * takes its context from getActivity(), and the lifecycle overrides pause, resume and release the
 * held ad objects.
 */
package com.alnerel.bgwatsup;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.R;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.ads.AdUnitIds;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.dialogs.DialogHelper;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.AdFlowCallback;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.AdHelper;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.Logger;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.PrefsHelper;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * Each banner or square loader overwrites its field with a new view and does not destroy the one
 * it held before; the failure listeners, removeAds and onDestroy are where these objects are
 * released.
 */
public class LocalBaseActivity extends AppCompatActivity {
    private final String TAG = "LocalBaseActivity";
    /**
     * All loaders share this one FrameLayout, so the ad placed last replaces any other. The
     * prepare methods, hideAdContainer and removeAds look it up by id on first use.
     * loadAdManagerBanner and loadAdmobBanner attach to it only if a prepare step has already
     * looked it up, and onDestroy sets it back to null.
     */
    private FrameLayout adContainer;
    /**
     * Used only by requestStoragePermission, to show the denied dialog once the system prompt is
     * no longer offered.
     */
    public DialogHelper dialogHelper = new DialogHelper();
    /**
     * Created on the first call to showProgressDialog and reused for every later interstitial
     * load. It is shown only while a fresh interstitial is being fetched with the
     * direct_add_progress preference on.
     */
    private ProgressDialog progressDialog;
    /**
     * Completion hook for the interstitial that is on screen. processDirectAd stores it just
     * before showing, and the FullScreenContentCallback of either network calls onAdFlowDone on
     * dismissal or on show failure. It is not reset after use.
     */
    private AdFlowCallback adCallback;
    /**
     * Ad Manager side of the held ads. A non-null interstitial here means one is loaded and not
     * yet shown; processDirectAd and the preload methods test for that before showing.
     */
    private AdManagerAdView adManagerBannerAd;
    private AdManagerAdView adManagerSquareAd;
    private NativeAd adManagerNativeAd;
    private AdManagerInterstitialAd adManagerInterstitialAd;
    /**
     * AdMob side, mirroring the four Ad Manager fields above. processDirectAd turns to
     * admobInterstitialAd only when adManagerInterstitialAd is null.
     */
    private AdView admobBannerAd;
    private AdView admobSquareAd;
    private NativeAd admobNativeAd;
    private InterstitialAd admobInterstitialAd;
    /**
     * Builds a new AdManagerAdView on each call and starts its request. It is reached through
     * awaitLayoutThenLoadAdManagerBanner, so the container already has a width for the adaptive
     * size. retry is false on a first attempt and true when this load is itself the fallback from
     * a failed AdMob banner. That flag keeps the two networks from calling each other without end.
     */
    private void loadAdManagerBanner(boolean retry) {
        adManagerBannerAd = new AdManagerAdView(getActivity());
        adManagerBannerAd.setAdUnitId(new AdUnitIds().getAdManagerBannerId(getActivity()));
        // adContainer is not looked up here. If it is still null, the view loads but stays
        // detached; this happens only if the method is reached without the prepare step.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(adManagerBannerAd);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
        // The adaptive size comes from the container width at this moment. When the container is
        // null or zero wide, getAdaptiveAdSize uses the full screen width instead.
        AdSize adSize = getAdaptiveAdSize();
        adManagerBannerAd.setAdSize(adSize);
        adManagerBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.debug(TAG, "loadAdManagerBanner:onAdLoaded");
                // Success is reported to AdHelper only when the ad response arrives, not when the
                // request is sent.
                AdHelper.onBannerAdHandled(getActivity());
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                // All failure handling sits inside try/catch, so an exception while reading
                // preferences or starting the fallback is logged rather than thrown out of the SDK
                // callback.
                try {
                    Logger.debug(TAG, "loadAdManagerBanner AdError Code:" + adError.getCode());
                    Logger.debug(TAG, "loadAdManagerBanner AdError Message:" + adError.getMessage());
                    AdHelper.logAdError(getActivity(), "<b><< AdManager Banner >> </b>Error Code & Message: " + adError.getCode() + " (" + adError.getMessage() + ")");
                    // AdHelper records the failure before the fallback decision, so first attempts
                    // and retries are both counted.
                    AdHelper.onAdManagerBannerFailed(getActivity());

                    // Hide AdView and Destroy
                    if (adManagerBannerAd != null) {
                        adManagerBannerAd.destroy();
                        adManagerBannerAd = null;
                    }
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    // showAd becomes true only when the AdMob fallback has started. The banner is
                    // then reported as handled at once, before that fallback has a result.
                    boolean showAd = false;
                    // Worked case: retry is false, banner_add_data holds 7 and the AdMob banner id
                    // is non-empty, so awaitLayoutThenLoadAdmobBanner(true) runs. If that AdMob
                    // load also fails, its retry is true and it only hides the container, so one
                    // placement makes at most two requests. Every other combination hides the
                    // container.
                    if (!retry) {
                        // A missing preference reads as 0, which takes the hide branch.
                        int fallbackMode = PrefsHelper.getInt(getActivity(), "banner_add_data", 0);
                        if (fallbackMode == 7) {
                            if (!new AdUnitIds().getAdmobBannerId(getActivity()).isEmpty()) {
                                showAd = true;
                                awaitLayoutThenLoadAdmobBanner(true);
                            } else {
                                hideAdContainer();
                            }
                        } else {
                            hideAdContainer();
                        }
                    } else {
                        hideAdContainer();
                    }
                    if (showAd)
                        AdHelper.onBannerAdHandled(getActivity());
                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.debug(TAG, "loadAdManagerBanner:onAdOpened");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.debug(TAG, "loadAdManagerBanner:onAdClicked");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.debug(TAG, "loadAdManagerBanner:onAdImpression");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.debug(TAG, "loadAdManagerBanner:onAdClosed");
            }
        });
        // A plain request with no targeting. The listener is set before loadAd, so no callback is
        // missed.
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        adManagerBannerAd.loadAd(adRequest);
    }

    /**
     * Prepares the shared container for a 50dp banner and defers the load until after the next
     * layout pass. retry goes unchanged to loadAdManagerBanner and decides whether that load may
     * fall back to AdMob.
     */
    private void awaitLayoutThenLoadAdManagerBanner(final boolean retry) {
        if (adContainer == null) {
            adContainer = findViewById(R.id.ad_view_container);
        }
        // Clearing first removes whatever ad this loader or another one left in the container,
        // since every placement shares it.
        adContainer.removeAllViews();
        if (adContainer.getVisibility() == View.GONE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        try {
            // A software layer is forced only on exactly API 21 (== rather than >=) or when the
            // lowercased model name contains the checked text. If the check throws, the error is
            // only logged and hardware rendering stays.
            boolean softwareRendering = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
            boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
            if (softwareRendering || isNexus) {
                adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        // 50dp is converted to pixels with the activity's display metrics. At density 3.0 that is
        // 150 px, so the empty container reserves banner height while the ad loads.
        adContainer.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
        // The light blue background shows until the banner draws over it. getColor(int) is the
        // older Resources form without a theme argument.
        adContainer.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));

        // Load the banner once the container has been laid out, so its width is known
        try {
            // The listener unregisters itself before loading, so it fires once. If it stayed
            // registered, every later layout pass would build and request another banner view.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    loadAdManagerBanner(retry);
                }
            });
        } catch (Exception e) {
            // If registration throws, the load is posted to the container's message queue and runs
            // after the current UI work. If the width is still 0 then, getAdaptiveAdSize falls
            // back to the screen width.
            e.printStackTrace();
            adContainer.post(() -> retryLoadAdManagerBanner(retry));
        }
    }

    /**
     * Used by the posted fallback in awaitLayoutThenLoadAdManagerBanner. It passes retry straight
     * through, so a posted load has the same fallback rights as one started by the layout
     * listener.
     */
    private void retryLoadAdManagerBanner(boolean retry) {
        loadAdManagerBanner(retry);
    }

    /**
     * Prepares a 250dp transparent container and requests one Ad Manager native ad. The loaded
     * NativeAd reaches onAdManagerNativeLoaded through the forNativeAd handler, while the
     * AdListener below only reports success and handles failure. A failure on a first attempt may
     * hand over to loadAdmobNativeAd(true).
     */
    private void loadAdManagerNativeAd(boolean retry) {
        if (adContainer == null) {
            adContainer = findViewById(R.id.ad_view_container);
        }
        adContainer.removeAllViews();
        if (adContainer.getVisibility() == View.GONE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        try {
            boolean softwareRendering = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
            boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
            if (softwareRendering || isNexus) {
                adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        // 250dp is reserved before the response arrives. At density 2.0 the container keeps a
        // minimum height of 500 px.
        adContainer.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics()));
        adContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        AdLoader.Builder builder =
                new AdLoader.Builder(getActivity(), new AdUnitIds().getAdManagerNativeId(getActivity()));

        // Each delivered ad goes to onAdManagerNativeLoaded, which takes ownership and destroys
        // the ad if the activity is going away.
        builder.forNativeAd(
                nativeAd -> {
                    // onAdManagerNativeLoaded is called when an ad is successfully loaded.
                    onAdManagerNativeLoaded(nativeAd);
                });

        // Video creatives start muted. The options apply only because withNativeAdOptions is
        // called before build().
        VideoOptions videoOptions =
                new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions =
                new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader =
                builder
                        .withAdListener(
                                new AdListener() {
                                    // On failure, any native ad still held is destroyed and the
                                    // container is cleared. The handler then follows the same
                                    // single-fallback rule as the banners, reading
                                    // native_add_data.
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        super.onAdFailedToLoad(loadAdError);
                                        Logger.debug(TAG, "NativeAd loadAdManagerNativeAdvanceAdd:onAdFailedToLoad AdError Code:" + loadAdError.getCode());
                                        Logger.debug(TAG, "NativeAd loadAdManagerNativeAdvanceAdd:onAdFailedToLoad AdError Message:" + loadAdError.getMessage());
                                        AdHelper.logAdError(getActivity(), "<b><< AdManager Native Advance >> </b>Error Code & Message: " + loadAdError.getCode() + " (" + loadAdError.getMessage() + ")");
                                        AdHelper.onAdManagerNativeFailed(getActivity());
                                        // Hide AdView and Destroy
                                        if (adManagerNativeAd != null) {
                                            adManagerNativeAd.destroy();
                                            adManagerNativeAd = null;
                                        }
                                        if (adContainer != null) {
                                            adContainer.removeAllViews();
                                        }
                                        boolean showAd = false;
                                        // Example: retry false, native_add_data 7 and an AdMob
                                        // native id set lead to loadAdmobNativeAd(true), and
                                        // onNativeAdHandled is reported at once. With retry true,
                                        // or any other stored value, the container is hidden.
                                        if (!retry) {
                                            int fallbackMode = PrefsHelper.getInt(getActivity(), "native_add_data", 0);
                                            if (fallbackMode == 7) {
                                                if (!new AdUnitIds().getAdmobNativeId(getActivity()).isEmpty()) {
                                                    showAd = true;
                                                    loadAdmobNativeAd(true);
                                                } else {
                                                    hideAdContainer();
                                                }
                                            } else {
                                                hideAdContainer();
                                            }
                                        } else {
                                            hideAdContainer();
                                        }
                                        if (showAd)
                                            AdHelper.onNativeAdHandled(getActivity());
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        super.onAdImpression();
                                        Logger.debug(TAG, "NativeAd loadAdManagerNativeAdvanceAdd:onAdImpression");
                                    }

                                    // Only reports success; onAdManagerNativeLoaded places the
                                    // view.
                                    @Override
                                    public void onAdLoaded() {
                                        super.onAdLoaded();
                                        Logger.debug(TAG, "NativeAd loadAdManagerNativeAdvanceAdd:onAdLoaded");
                                        AdHelper.onNativeAdHandled(getActivity());
                                    }

                                    @Override
                                    public void onAdOpened() {
                                        super.onAdOpened();
                                        Logger.debug(TAG, "NativeAd loadAdManagerNativeAdvanceAdd:onAdOpened");
                                    }

                                    @Override
                                    public void onAdClicked() {
                                        super.onAdClicked();
                                        Logger.debug(TAG, "NativeAd loadAdManagerNativeAdvanceAdd:onAdClicked");
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        Logger.debug(TAG, "NativeAd loadAdManagerNativeAdvanceAdd:onAdClosed");
                                    }
                                })
                        .build();

        // Ad Manager native ads use AdManagerAdRequest, and the loader asks for a single ad.
        adLoader.loadAd(new AdManagerAdRequest.Builder().build());
    }

    /**
     * Runs when the Ad Manager loader delivers an ad. It checks that the activity is still usable
     * and swaps the ad into adManagerNativeAd. It then inflates R.layout.ad_unified, binds it
     * through populateNativeAdView and puts the view alone in the container.
     */
    private void onAdManagerNativeLoaded(final NativeAd nativeAd) {
        // The activity is going away: release the ad instead of showing it.
        if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
            // This is the only release for such an ad, because it never reaches adManagerNativeAd
            // where removeAds or onDestroy would find it.
            nativeAd.destroy();
            return;
        }
        // Destroy the previous ad before replacing it.
        if (adManagerNativeAd != null) {
            adManagerNativeAd.destroy();
        }
        // Stored before the view is built, so removeAds and onDestroy can destroy it even if
        // binding below throws.
        adManagerNativeAd = nativeAd;
        // Inflated without a parent; addView below supplies the container's default layout params.
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
        populateNativeAdView(nativeAd, adView);
        // If the container was never looked up, the ad stays held in the field but is not shown.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(adView);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Wires a NativeAdView to a NativeAd in two phases: it registers each asset view by id, then
     * fills those views from the ad. onAdManagerNativeLoaded and showAdmobNativeAd both use it, so
     * ad_unified must contain every id looked up here.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        // Registration happens before setNativeAd at the end, so the SDK knows which view belongs
        // to which asset when the ad is attached.
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());
        ((MediaView) Objects.requireNonNull(adView.getMediaView())).setMediaContent(Objects.requireNonNull(nativeAd.getMediaContent()));

        // Optional assets are shown only when the ad provides them.
        if (nativeAd.getBody() == null) {
            // Headline and media above are mandatory. requireNonNull throws NullPointerException
            // when the layout lacks the view or the ad has no media content, and nothing here
            // catches it. Optional assets such as the body are set INVISIBLE when absent, which
            // keeps their space so the layout does not shift.
            Objects.requireNonNull(adView.getBodyView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getBodyView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // The icon is the exception: GONE removes its space entirely when the ad has no icon.
        if (nativeAd.getIcon() == null) {
            Objects.requireNonNull(adView.getIconView()).setVisibility(View.GONE);
        } else {
            ((ImageView) Objects.requireNonNull(adView.getIconView()))
                    .setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            Objects.requireNonNull(adView.getPriceView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getPriceView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            Objects.requireNonNull(adView.getStoreView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getStoreView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        // getStarRating returns a Double, which is narrowed to float for RatingBar; 4.5 becomes
        // 4.5f.
        if (nativeAd.getStarRating() == null) {
            Objects.requireNonNull(adView.getStarRatingView()).setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) Objects.requireNonNull(adView.getStarRatingView()))
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            Objects.requireNonNull(adView.getAdvertiserView()).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) Objects.requireNonNull(adView.getAdvertiserView())).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Called after every asset is filled, so the registered views already show their content
        // when the ad is attached.
        adView.setNativeAd(nativeAd);

        VideoController vc = nativeAd.getMediaContent().getVideoController();

        // Video callbacks are attached only when the media content reports video. onVideoEnd only
        // calls the superclass, so the callback adds no behavior of its own.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(
                    new VideoController.VideoLifecycleCallbacks() {
                        @Override
                        public void onVideoEnd() {
                            super.onVideoEnd();
                        }
                    });
        }
    }

    /**
     * Empties and collapses the shared container, looking it up if needed. Visibility changes only
     * from VISIBLE to GONE, so an INVISIBLE container stays INVISIBLE. The loaders' failure paths
     * call it, and so do loadAds and loadBannerAd when no type code matches.
     */
    public void hideAdContainer() {
        if (adContainer == null) {
            adContainer = findViewById(R.id.ad_view_container);
        }
        adContainer.removeAllViews();
        if (adContainer.getVisibility() == View.VISIBLE) {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Square variant. It prepares the container like the native path (250dp, transparent) and uses
     * a fixed MEDIUM_RECTANGLE size, so it loads at once instead of waiting for layout as the
     * adaptive banner does. Success and failure are reported through AdHelper's native methods.
     */
    private void loadAdManagerSquareBanner(boolean retry) {
        if (adContainer == null) {
            adContainer = findViewById(R.id.ad_view_container);
        }
        adContainer.removeAllViews();
        if (adContainer.getVisibility() == View.GONE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        try {
            boolean softwareRendering = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
            boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
            if (softwareRendering || isNexus) {
                adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        adContainer.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250,
                getResources().getDisplayMetrics()));
        adContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        adManagerSquareAd = new AdManagerAdView(getActivity());
        adManagerSquareAd.setAdUnitId(new AdUnitIds().getAdManagerSquareBannerId(getActivity()));
        // MEDIUM_RECTANGLE is a fixed 300x250 dp slot, which matches the 250dp minimum height set
        // above.
        adManagerSquareAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(adManagerSquareAd);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
        adManagerSquareAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.debug(TAG, "loadAdManagerSquareBannerAdd:onAdLoaded");
                // The square banner counts as the native placement, so it reports through
                // onNativeAdHandled.
                AdHelper.onNativeAdHandled(getActivity());
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                try {
                    Logger.debug(TAG, "loadAdManagerSquareBannerAdd AdError Code:" + adError.getCode());
                    Logger.debug(TAG, "loadAdManagerSquareBannerAdd AdError Message:" + adError.getMessage());
                    AdHelper.logAdError(getActivity(), "<b><< AdManager Square Banner >> </b>Error Code & Message: " + adError.getCode() + " (" + adError.getMessage() + ")");
                    // Failures also update the Ad Manager native counter, not a banner one.
                    AdHelper.onAdManagerNativeFailed(getActivity());

                    // Hide AdView and Destroy
                    if (adManagerSquareAd != null) {
                        adManagerSquareAd.destroy();
                        adManagerSquareAd = null;
                    }
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    boolean showAd = false;
                    // Falling back to loadAdmobSquareBanner(true) needs retry false,
                    // native_add_data equal to 7 and a non-empty AdMob square id; otherwise the
                    // container is hidden.
                    if (!retry) {
                        int fallbackMode = PrefsHelper.getInt(getActivity(), "native_add_data", 0);
                        if (fallbackMode == 7) {
                            if (!new AdUnitIds().getAdmobSquareBannerId(getActivity()).isEmpty()) {
                                showAd = true;
                                loadAdmobSquareBanner(true);
                            } else {
                                hideAdContainer();
                            }
                        } else {
                            hideAdContainer();
                        }
                    } else {
                        hideAdContainer();
                    }
                    if (showAd)
                        AdHelper.onNativeAdHandled(getActivity());
                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.debug(TAG, "loadAdManagerSquareBannerAdd:onAdOpened");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.debug(TAG, "loadAdManagerSquareBannerAdd:onAdClicked");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.debug(TAG, "loadAdManagerSquareBannerAdd:onAdImpression");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.debug(TAG, "loadAdManagerSquareBannerAdd:onAdClosed");
            }
        });

        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        adManagerSquareAd.loadAd(adRequest);
    }

    /***
     * Pre load the Ad Manager interstitial ad.
     */
    private void preloadAdManagerInterstitial(boolean retry) {
        // A held ad means an earlier preload finished and the ad has been neither shown nor
        // dismissed. It is shown at once only in direct mode; otherwise it waits for
        // processDirectAd.
        if (adManagerInterstitialAd != null) {
            Logger.debug(AdHelper.TAG, "preloadAdManagerInterstitialAd Already Loaded");
            if (PrefsHelper.getBoolean(getActivity(), "direct_add_progress", false)) {
                showAdManagerInterstitial();
            }

        } else {
            // In direct mode the ad is shown as soon as it loads, so a cancelable progress dialog
            // covers the wait.
            if (PrefsHelper.getBoolean(getActivity(), "direct_add_progress", false)) {
                showProgressDialog(true);
            }

            Logger.debug(AdHelper.TAG, "preloadAdManagerInterstitialAd New Load");
            AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
            // The load is asynchronous: this method returns at once, and one of the two callbacks
            // below runs later.
            AdManagerInterstitialAd.load(getActivity(), new AdUnitIds().getAdManagerInterstitialId(getActivity()), adRequest,
                    new AdManagerInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                            // Assigned before the content callback is installed, so the dismissal
                            // and show-failure handlers clear this same field.
                            adManagerInterstitialAd = interstitialAd;
                            Logger.debug(AdHelper.TAG, "preloadAdManagerInterstitialAd: New onAdLoaded");
                            Logger.debug(AdHelper.TAG, "preloadAdManagerInterstitialAd: onAdImpression");
                            adManagerInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                // After dismissal the field is cleared, and adCallback, if
                                // processDirectAd set one, resumes the caller's flow.
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    Logger.debug(AdHelper.TAG, "preloadAdManagerInterstitialAd: onAdClosed");
                                    // Set the ad reference to null so you don't show the ad a second time.
                                    if (adManagerInterstitialAd != null) {
                                        adManagerInterstitialAd = null;
                                    }
                                    if (adCallback != null) {
                                        adCallback.onAdFlowDone();
                                    }
                                }


                                // A failed show also ends the flow through adCallback, so the
                                // caller does not wait for a dismissal that will never come.
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Set the ad reference to null so you don't show the ad a second time.
                                    if (adManagerInterstitialAd != null) {
                                        adManagerInterstitialAd = null;
                                    }
                                    Logger.debug(TAG, "preloadAdManagerInterstitialAd AdError Code:" + adError.getCode());
                                    Logger.debug(TAG, "preloadAdManagerInterstitialAd AdError Message:" + adError.getMessage());
                                    AdHelper.logAdError(getActivity(), "<b><< AdManager Interstitial >> </b>Error Code & Message: " + adError.getCode() + " (" + adError.getMessage() + ")");
                                    if (adCallback != null) {
                                        adCallback.onAdFlowDone();
                                    }
                                }

                                // Only logs; nothing is recorded when the ad actually appears.
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    Logger.debug(AdHelper.TAG, "preloadAdManagerInterstitialAd: onAdClicked");
                                }
                            });

                            // Hide the progress.
                            showProgressDialog(false);

                            // Reported as handled once loaded, whether or not it is shown now.
                            AdHelper.onInterstitialAdHandled(getActivity());

                            // The preference is read again here, so its value at load time decides
                            // whether the ad is shown at once.
                            if (PrefsHelper.getBoolean(getActivity(), "direct_add_progress", false)) {
                                showAdManagerInterstitial();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            super.onAdFailedToLoad(adError);
                            // Hide the progress.
                            showProgressDialog(false);

                            // Keeping the field null lets the next preload call start a fresh load
                            // instead of taking the already-loaded branch.
                            if (adManagerInterstitialAd != null) {
                                adManagerInterstitialAd = null;
                            }
                            Logger.debug(TAG, "preloadAdManagerInterstitialAd AdError Code:" + adError.getCode());
                            Logger.debug(TAG, "preloadAdManagerInterstitialAd AdError Message:" + adError.getMessage());
                            AdHelper.logAdError(getActivity(), "<b><< AdManager Interstitial >> </b>Error Code & Message: " + adError.getCode() + " (" + adError.getMessage() + ")");
                            // The failure is counted before the fallback decision.
                            AdHelper.onAdManagerInterstitialFailed(getActivity());
                            // Single fallback: with retry false, interstitial_add_data 7 and a
                            // non-empty AdMob interstitial id, handling is reported and
                            // preloadAdmobInterstitial(true) starts. That call's own failure stops
                            // there, because its retry is true. When no fallback runs, nothing
                            // else happens; the progress dialog was already hidden above.
                            if (!retry) {
                                int fallbackMode = PrefsHelper.getInt(getActivity(), "interstitial_add_data", 0);
                                if (fallbackMode == 7) {
                                    if (!new AdUnitIds().getAdmobInterstitialId(getActivity()).isEmpty()) {
                                        AdHelper.onInterstitialAdHandled(getActivity());
                                        preloadAdmobInterstitial(true);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /***
     * Shows the loaded Ad Manager interstitial ad.
     */
    private void showAdManagerInterstitial() {
        // Precondition: adManagerInterstitialAd is non-null, and the three callers in this class
        // check or assign it first. The show time is written to previous_load_add_timemills as
        // epoch milliseconds before show is called.
        AdHelper.onInterstitialShowing(getActivity());
        PrefsHelper.putLong(getActivity(), "previous_load_add_timemills", System.currentTimeMillis());
        adManagerInterstitialAd.show(getActivity());
    }

    /**
     * Shows or hides one reusable dialog, which is built only on the first show. It is cancelable,
     * so the user can dismiss it with back while the load continues. Any exception, for example
     * from showing on a finishing activity, is logged and ignored.
     */
    private void showProgressDialog(boolean showProgress) {
        try {
            if (showProgress) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.setTitle("");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(true);
                }
                // isShowing keeps a second show call from stacking when two preloads overlap.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null) {
                    // Both cancel and hide are called on the same instance, which stays in the
                    // field for reuse.
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * AdMob counterpart of loadAdManagerBanner. It builds a new AdView on each call, sizes it from
     * the container width and attaches it before loading. Its failure path may fall back to
     * awaitLayoutThenLoadAdManagerBanner(true).
     */
    private void loadAdmobBanner(boolean retry) {
        admobBannerAd = new AdView(getActivity());
        admobBannerAd.setAdUnitId(new AdUnitIds().getAdmobBannerId(getActivity()));
        // The size is read after the prepare step has waited for layout, and the AdView is sized
        // before it is added to the container.
        AdSize adSize = getAdaptiveAdSize();
        admobBannerAd.setAdSize(adSize);
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(admobBannerAd);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }


        admobBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.debug(TAG, "loadAdmobBanner:onAdLoaded");
                AdHelper.onBannerAdHandled(getActivity());
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                try {
                    Logger.debug(TAG, "loadAdmobBanner AdError Code:" + adError.getCode());
                    Logger.debug(TAG, "loadAdmobBanner AdError Message:" + adError.getMessage());
                    AdHelper.logAdError(getActivity(), "<b><< Admob Banner >> </b>Error Code & Message: " + adError.getCode() + " (" + adError.getMessage() + ")");
                    AdHelper.onAdmobBannerFailed(getActivity());

                    // Hide AdView and Destroy
                    if (admobBannerAd != null) {
                        admobBannerAd.destroy();
                        admobBannerAd = null;
                    }
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    boolean showAd = false;
                    // Falling back to the Ad Manager banner needs retry false, banner_add_data
                    // equal to 7 and a non-empty Ad Manager banner id. That retry load can only
                    // hide the container if it also fails.
                    if (!retry) {
                        int fallbackMode = PrefsHelper.getInt(getActivity(), "banner_add_data", 0);
                        if (fallbackMode == 7) {
                            if (!new AdUnitIds().getAdManagerBannerId(getActivity()).isEmpty()) {
                                showAd = true;
                                awaitLayoutThenLoadAdManagerBanner(true);
                            } else {
                                hideAdContainer();
                            }
                        } else {
                            hideAdContainer();
                        }
                    } else {
                        hideAdContainer();
                    }
                    if (showAd)
                        AdHelper.onBannerAdHandled(getActivity());
                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.debug(TAG, "loadAdmobBanner:onAdOpened");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.debug(TAG, "loadAdmobBanner:onAdClicked");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.debug(TAG, "loadAdmobBanner:onAdImpression");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.debug(TAG, "loadAdmobBanner:onAdClosed");
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        admobBannerAd.loadAd(adRequest);
    }

    /**
     * Converts the container width to dp and asks the SDK for a portrait anchored adaptive size.
     * Example: a laid-out container of 1080 px at density 2.75 gives 1080 / 2.75 = 392.7,
     * truncated to 392 dp. With no container, or a width of 0 before layout, the screen width in
     * pixels is used instead.
     */
    private AdSize getAdaptiveAdSize() {
        float adWidthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
        if (adContainer != null) {
            adWidthPixels = adContainer.getWidth();
            // If the ad hasn't been laid out, default to the full screen width
            if (adWidthPixels == 0) {
                adWidthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
            }
        }
        // Density also comes from Resources.getSystem(), the system display metrics rather than
        // this activity's resources. The float-to-int cast truncates toward zero.
        int adWidth = (int) (adWidthPixels / Resources.getSystem().getDisplayMetrics().density);
        // this is passed as the context, unlike the loaders, which use getActivity().
        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Does the same preparation as awaitLayoutThenLoadAdManagerBanner (50dp, light blue, software
     * layer on API 21 or matching models). It then defers loadAdmobBanner to the first layout pass
     * and passes retry through unchanged.
     */
    private void awaitLayoutThenLoadAdmobBanner(final boolean retry) {
        if (adContainer == null) {
            adContainer = findViewById(R.id.ad_view_container);
        }
        adContainer.removeAllViews();
        if (adContainer.getVisibility() == View.GONE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        try {
            boolean softwareRendering = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
            boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
            if (softwareRendering || isNexus) {
                adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        adContainer.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
        adContainer.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));

        // Load the banner once the container has been laid out, so its width is known
        try {
            // The listener removes itself, so one layout pass triggers exactly one AdMob banner
            // load.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    loadAdmobBanner(retry);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Used when the layout listener cannot be added; the posted runnable loads after the
            // current message is handled.
            adContainer.post(() -> retryLoadAdmobBanner(retry));
        }
    }

    /**
     * Called by the posted runnable; it keeps the retry flag intact.
     */
    private void retryLoadAdmobBanner(boolean retry) {
        loadAdmobBanner(retry);
    }

    /**
     * AdMob counterpart of loadAdManagerNativeAd: a 250dp transparent container, muted video, and
     * the ad delivered to showAdmobNativeAd. A failure on a first attempt may hand over to
     * loadAdManagerNativeAd(true).
     */
    private void loadAdmobNativeAd(boolean retry) {
        if (adContainer == null) {
            adContainer = findViewById(R.id.ad_view_container);
        }
        adContainer.removeAllViews();
        if (adContainer.getVisibility() == View.GONE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        try {
            boolean softwareRendering = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
            boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
            if (softwareRendering || isNexus) {
                adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        adContainer.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics()));
        adContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        AdLoader.Builder builderAdmob =
                new AdLoader.Builder(getActivity(), new AdUnitIds().getAdmobNativeId(getActivity()));

        builderAdmob.forNativeAd(
                nativeAd -> {
                    // showAdmobNativeAd is called when an ad is successfully loaded.
                    showAdmobNativeAd(nativeAd);
                });

        VideoOptions videoOptionsAdmob =
                new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptionsAdmob =
                new NativeAdOptions.Builder().setVideoOptions(videoOptionsAdmob).build();

        builderAdmob.withNativeAdOptions(adOptionsAdmob);

        AdLoader adLoaderAdmob =
                builderAdmob
                        .withAdListener(
                                new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        super.onAdFailedToLoad(loadAdError);
                                        Logger.debug(TAG, "NativeAd loadAdmobNativeAdvanceAdd:onAdFailedToLoad AdError Code:" + loadAdError.getCode());
                                        Logger.debug(TAG, "NativeAd loadAdmobNativeAdvanceAdd:onAdFailedToLoad AdError Message:" + loadAdError.getMessage());
                                        AdHelper.logAdError(getActivity(), "<b><< Admob Native Advance >> </b>Error Code & Message: " + loadAdError.getCode() + " (" + loadAdError.getMessage() + ")");
                                        AdHelper.onAdmobNativeFailed(getActivity());

                                        // Hide AdView and Destroy
                                        if (admobNativeAd != null) {
                                            admobNativeAd.destroy();
                                            admobNativeAd = null;
                                        }
                                        if (adContainer != null) {
                                            adContainer.removeAllViews();
                                        }
                                        boolean showAd = false;
                                        // Falling back to the Ad Manager native path needs retry
                                        // false, the value stored under banner_add_data equal to 7
                                        // and a non-empty Ad Manager native id; otherwise the
                                        // container is hidden.
                                        if (!retry) {
                                            int fallbackMode = PrefsHelper.getInt(getActivity(), "banner_add_data", 0);
                                            if (fallbackMode == 7) {
                                                if (!new AdUnitIds().getAdManagerNativeId(getActivity()).isEmpty()) {
                                                    showAd = true;
                                                    loadAdManagerNativeAd(true);
                                                } else {
                                                    hideAdContainer();
                                                }
                                            } else {
                                                hideAdContainer();
                                            }
                                        } else {
                                            hideAdContainer();
                                        }
                                        if (showAd)
                                            AdHelper.onNativeAdHandled(getActivity());
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        super.onAdImpression();
                                        Logger.debug(TAG, "NativeAd loadAdmobNativeAdvanceAdd:onAdImpression");
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                        super.onAdLoaded();
                                        Logger.debug(TAG, "NativeAd loadAdmobNativeAdvanceAdd:onAdLoaded");
                                        AdHelper.onNativeAdHandled(getActivity());
                                    }

                                    @Override
                                    public void onAdOpened() {
                                        super.onAdOpened();
                                        Logger.debug(TAG, "NativeAd loadAdmobNativeAdvanceAdd:onAdOpened");
                                    }

                                    @Override
                                    public void onAdClicked() {
                                        super.onAdClicked();
                                        Logger.debug(TAG, "NativeAd loadAdmobNativeAdvanceAdd:onAdClicked");
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        Logger.debug(TAG, "NativeAd loadAdmobNativeAdvanceAdd:onAdClosed");
                                    }
                                })
                        .build();

        // AdMob native uses a plain AdRequest rather than AdManagerAdRequest.
        adLoaderAdmob.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Mirror of onAdManagerNativeLoaded for the AdMob path. It releases the ad if the activity is
     * going away; otherwise it destroys the previous admobNativeAd, keeps the new one and shows it
     * through populateNativeAdView.
     */
    private void showAdmobNativeAd(final NativeAd nativeAd) {
        // The activity is going away: release the ad instead of showing it.
        if (this.isDestroyed() || this.isFinishing() || this.isChangingConfigurations()) {
            nativeAd.destroy();
            return;
        }
        // Destroy the previous ad before replacing it.
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        // Stored before binding, so removeAds and onDestroy can release it.
        admobNativeAd = nativeAd;
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
        populateNativeAdView(nativeAd, adView);
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(adView);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * AdMob counterpart of loadAdManagerSquareBanner, with a fixed MEDIUM_RECTANGLE size and no
     * wait for layout.
     */
    private void loadAdmobSquareBanner(boolean retry) {
        if (adContainer == null) {
            adContainer = findViewById(R.id.ad_view_container);
        }
        adContainer.removeAllViews();
        if (adContainer.getVisibility() == View.GONE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        try {
            boolean softwareRendering = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
            boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
            if (softwareRendering || isNexus) {
                adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        adContainer.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics()));
        adContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        admobSquareAd = new AdView(getActivity());
        admobSquareAd.setAdUnitId(new AdUnitIds().getAdmobSquareBannerId(getActivity()));
        admobSquareAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(admobSquareAd);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }

        admobSquareAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.debug(TAG, "loadAdmobSquareBannerAdd:onAdLoaded");
                AdHelper.onNativeAdHandled(getActivity());
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                try {
                    Logger.debug(TAG, "loadAdmobSquareBannerAdd AdError Code:" + adError.getCode());
                    Logger.debug(TAG, "loadAdmobSquareBannerAdd AdError Message:" + adError.getMessage());
                    AdHelper.logAdError(getActivity(), "<b><< Admob Square Banner >> </b>Error Code & Message: " + adError.getCode() + " (" + adError.getMessage() + ")");
                    AdHelper.onAdmobNativeFailed(getActivity());

                    // Hide AdView and Destroy
                    if (admobSquareAd != null) {
                        admobSquareAd.destroy();
                        admobSquareAd = null;
                    }
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    boolean showAd = false;
                    // Falling back to loadAdManagerSquareBanner(true) needs retry false,
                    // banner_add_data equal to 7 and a non-empty Ad Manager square id.
                    if (!retry) {
                        int fallbackMode = PrefsHelper.getInt(getActivity(), "banner_add_data", 0);
                        if (fallbackMode == 7) {
                            if (!new AdUnitIds().getAdManagerSquareBannerId(getActivity()).isEmpty()) {
                                showAd = true;
                                loadAdManagerSquareBanner(true);
                            } else {
                                hideAdContainer();
                            }
                        } else {
                            hideAdContainer();
                        }
                    } else {
                        hideAdContainer();
                    }
                    if (showAd)
                        AdHelper.onNativeAdHandled(getActivity());
                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.debug(TAG, "loadAdmobSquareBannerAdd:onAdOpened");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.debug(TAG, "loadAdmobSquareBannerAdd:onAdClicked");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.debug(TAG, "loadAdmobSquareBannerAdd:onAdImpression");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.debug(TAG, "loadAdmobSquareBannerAdd:onAdClosed");
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        admobSquareAd.loadAd(adRequest);
    }

    /***
     * Pre load the AdMob interstitial ad.
     */
    private void preloadAdmobInterstitial(boolean retry) {
        // Follows the same flow as preloadAdManagerInterstitial with AdMob classes; the only
        // difference is that the log line comes before the progress check instead of after it.
        if (admobInterstitialAd != null) {
            Logger.debug(AdHelper.TAG, "preloadAdmobInterstitialAd Already Loaded");
            if (PrefsHelper.getBoolean(getActivity(), "direct_add_progress", false)) {
                showAdmobInterstitial();
            }
        } else {
            Logger.debug(AdHelper.TAG, "preloadAdmobInterstitialAd New Load");
            if (PrefsHelper.getBoolean(getActivity(), "direct_add_progress", false)) {
                showProgressDialog(true);
            }

            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(getActivity(), new AdUnitIds().getAdmobInterstitialId(getActivity()), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // Assigned before the callback is installed, so dismissal or show
                            // failure clears the same field.
                            admobInterstitialAd = interstitialAd;
                            Logger.debug(AdHelper.TAG, "preloadAdmobInterstitialAd: New onAdLoaded");
                            admobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    Logger.debug(AdHelper.TAG, "preloadAdmobInterstitialAd: onAdClosed");
                                    // Set the ad reference to null so you don't show the ad a second time.
                                    if (admobInterstitialAd != null) {
                                        admobInterstitialAd = null;
                                    }
                                    if (adCallback != null) {
                                        adCallback.onAdFlowDone();
                                    }
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Set the ad reference to null so you don't show the ad a second time.
                                    if (admobInterstitialAd != null) {
                                        admobInterstitialAd = null;
                                    }
                                    Logger.debug(TAG, "preloadAdmobInterstitialAd AdError Code:" + adError.getCode());
                                    Logger.debug(TAG, "preloadAdmobInterstitialAd AdError Message:" + adError.getMessage());
                                    AdHelper.logAdError(getActivity(), "<b><< Admob Interstitial >> </b>Error Code & Message: " + adError.getCode() + " (" + adError.getMessage() + ")");
                                    if (adCallback != null) {
                                        adCallback.onAdFlowDone();
                                    }
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    Logger.debug(AdHelper.TAG, "preloadAdmobInterstitialAd: onAdClicked");
                                }
                            });

                            // Hide the progress.
                            showProgressDialog(false);

                            AdHelper.onInterstitialAdHandled(getActivity());

                            // Read at load time, as in the Ad Manager path.
                            if (PrefsHelper.getBoolean(getActivity(), "direct_add_progress", false)) {
                                showAdmobInterstitial();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            super.onAdFailedToLoad(adError);
                            // Hide the progress.
                            showProgressDialog(false);

                            if (admobInterstitialAd != null) {
                                admobInterstitialAd = null;
                            }
                            Logger.debug(TAG, "preloadAdmobInterstitialAd AdError Code:" + adError.getCode());
                            Logger.debug(TAG, "preloadAdmobInterstitialAd AdError Message:" + adError.getMessage());
                            AdHelper.logAdError(getActivity(), "<b><< Admob Interstitial >> </b>Error Code & Message: " + adError.getCode() + " (" + adError.getMessage() + ")");
                            AdHelper.onAdmobInterstitialFailed(getActivity());
                            // Single fallback to preloadAdManagerInterstitial(true) when retry is
                            // false, interstitial_add_data is 7 and the Ad Manager interstitial id
                            // is non-empty.
                            if (!retry) {
                                int fallbackMode = PrefsHelper.getInt(getActivity(), "interstitial_add_data", 0);
                                if (fallbackMode == 7) {
                                    if (!new AdUnitIds().getAdManagerInterstitialId(getActivity()).isEmpty()) {
                                        AdHelper.onInterstitialAdHandled(getActivity());
                                        preloadAdManagerInterstitial(true);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /***
     * Shows the loaded AdMob interstitial ad.
     */
    private void showAdmobInterstitial() {
        // Precondition: admobInterstitialAd is non-null. The show time is recorded before the ad
        // is shown over getActivity().
        AdHelper.onInterstitialShowing(getActivity());
        PrefsHelper.putLong(getActivity(), "previous_load_add_timemills", System.currentTimeMillis());
        admobInterstitialAd.show(getActivity());
    }

    /***
     * Preloads an interstitial ad, first counting a shown ad if requested.
     */
    public void checkInterstitialAds(boolean shown_ad) {
        // When shown_ad is true, the show count goes up first. In direct mode a preload starts
        // only when shown_ad is true, and getDirectInterstitialAdType picks the network. Otherwise
        // a preload always starts, chosen by getInterstitialAdType. 5 picks Ad Manager and 4
        // AdMob; any other value preloads nothing.
        try {
            if (shown_ad) {
                // ad show history count..
                AdHelper.increaseAdShowCount(getActivity());
            }
            if (PrefsHelper.getBoolean(getActivity(), "direct_add_progress", false)) {
                Logger.info(TAG, "Interstitial CheckProcessAd DIRECT_ADD_PROGRESS >> Enable");
                // Example: direct mode with shown_ad false does nothing at all, neither counting
                // nor preloading.
                if (shown_ad) {
                    int which_interstitial_ad_load = AdHelper.getDirectInterstitialAdType(getActivity());
                    // Pre load interstitial ads.
                    if (which_interstitial_ad_load == 5) {
                        preloadAdManagerInterstitial(false);
                    } else if (which_interstitial_ad_load == 4) {
                        preloadAdmobInterstitial(false);
                    }
                }
            } else {
                Logger.info(TAG, "Interstitial CheckProcessAd DIRECT_ADD_PROGRESS >> Disable");
                int which_interstitial_ad_load = AdHelper.getInterstitialAdType(getActivity());
                // Pre load interstitial ads.
                if (which_interstitial_ad_load == 5) {
                    preloadAdManagerInterstitial(false);
                } else if (which_interstitial_ad_load == 4) {
                    preloadAdmobInterstitial(false);
                }
            }
        } catch (Exception e) {
            // Exceptions from preference reads or loading are logged, and no ad is preloaded.
            Logger.error(e);
        }
    }

    /**
     * Loads the square banner, native or banner ad, depending on the configured ad types.
     */
    public void loadAds() {
        // direct_add defaults to true, so the square banner is tried first unless that preference
        // is stored as false.
        if (PrefsHelper.getBoolean(getActivity(), "direct_add", true)) {
            int adType = AdHelper.getSquareBannerAdType(getActivity());
            if (adType == 5) {
                loadAdManagerSquareBanner(false);
            } else if (adType == 4) {
                loadAdmobSquareBanner(false);
            } else {
                // Only -1 lets the choice fall through to the native type, and again only -1 there
                // falls through to the banner. Any other unmatched value hides the container; for
                // example, square -1 and native 3 lead to hideAdContainer.
                if (adType == -1) {
                    adType = AdHelper.getNativeAdType(getActivity());
                    if (adType == 5) {
                        loadAdManagerNativeAd(false);
                    } else if (adType == 4) {
                        loadAdmobNativeAd(false);
                    } else {
                        if (adType == -1) {
                            loadBannerAd();
                        } else {
                            // Remove add from previous gone if any.
                            hideAdContainer();
                        }
                    }
                } else {
                    // Remove add from previous gone if any.
                    hideAdContainer();
                }
            }
        } else {
            // With direct_add false the square banner is skipped; the native type decides, falling
            // back to loadBannerAd on -1.
            int adType = AdHelper.getNativeAdType(getActivity());
            if (adType == 5) {
                loadAdManagerNativeAd(false);
            } else if (adType == 4) {
                loadAdmobNativeAd(false);
            } else {
                if (adType == -1) {
                    loadBannerAd();
                } else {
                    // Remove add from previous gone if any.
                    hideAdContainer();
                }
            }
        }
    }

    public void loadBannerAd() {
        // 5 waits for layout and then loads an Ad Manager banner, and 4 does the same for AdMob;
        // any other value hides the container. Both start with retry false, so one fallback is
        // allowed.
        int which_ad_load = AdHelper.getBannerAdType(getActivity());
        Logger.info(TAG, "loadBannerAdd::which_ad_load>>" + which_ad_load);
        if (which_ad_load == 5) {
            awaitLayoutThenLoadAdManagerBanner(false);
        } else if (which_ad_load == 4) {
            awaitLayoutThenLoadAdmobBanner(false);
        } else {
            hideAdContainer();
        }
    }

    /**
     * Must be called before any ad or permission method, since they all take their context from
     * getActivity(). Only a weak reference is kept, so this object does not keep the given
     * activity alive.
     */
    public void setActivityRef(AppCompatActivity activity) {
        this.activityReference = new WeakReference<>(activity);
    }

    /**
     * Throws NullPointerException if setActivityRef was never called, and returns null once the
     * referenced activity has been collected. Callers pass the result straight to the SDK and
     * PrefsHelper without checking it.
     */
    public AppCompatActivity getActivity() {
        return activityReference.get();
    }

    /**
     * Shows a preloaded interstitial ad if there is one, then continues with the callback.
     */
    public void processDirectAd(AdFlowCallback callback, int from) {
        // callback.onAdFlowDone is reached on every path, either directly here or later from the
        // interstitial's FullScreenContentCallback. In direct mode interstitials are shown as soon
        // as they load, so this returns at once.
        try {
            Logger.info(TAG, "Interstitial processDirectAd : Call isCheck >> " + from);
            if (PrefsHelper.getBoolean(getActivity(), "direct_add_progress", false)) {
                Logger.info(TAG, "Interstitial processDirectAd DIRECT_ADD_PROGRESS >> Enable");
                // Ads done...
                callback.onAdFlowDone();
            } else {
                // Show Interstitial if loaded.
                if (AdHelper.isPreLoadInterstitialAd(getActivity())) {
                    // Ad Manager takes priority when both networks hold a loaded ad; the AdMob one
                    // is then kept for a later call.
                    if (adManagerInterstitialAd != null) {
                        Logger.info(TAG, "Interstitial processDirectAd interstitialAdManagerPreLoadAd  Already Loaded");
                        // The callback is stored before show so the dismissal handler can find it.
                        // Completion then waits until the user closes the ad.
                        adCallback = callback;
                        showAdManagerInterstitial();
                    } else if (admobInterstitialAd != null) {
                        Logger.info(TAG, "Interstitial processDirectAd interstitialAdmobPreLoadAd  Already Loaded");
                        adCallback = callback;
                        showAdmobInterstitial();
                    } else {
                        Logger.info(TAG, "Interstitial processDirectAd interstitialAdmobPreLoadAd >> Not Loaded");
                        // Ads done...
                        callback.onAdFlowDone();
                    }
                } else {
                    Logger.info(TAG, "Interstitial processDirectAd isPreLoadInterstitialAd ** Not Loaded");
                    // Ads done...
                    callback.onAdFlowDone();
                    // When from equals 1, a show is counted even though no ad appeared, and only
                    // after the callback has run.
                    if (from == 1) {
                        // ad show history count..
                        AdHelper.increaseAdShowCount(getActivity());
                    }
                }
            }
        } catch (Exception e) {
            // On any exception the flow still completes, so the caller is not left waiting for an
            // ad.
            Logger.error(e);
            // Ads done...
            callback.onAdFlowDone();
        }
    }

    /**
     * Hides the container and releases every held ad, but keeps the container reference so the
     * loaders can use it again. Interstitials have no destroy call and are only dropped.
     */
    public void removeAds() {
        try {
            Logger.info(TAG, "removeAdd");
            if (adContainer == null) {
                adContainer = findViewById(R.id.ad_view_container);
            }
            adContainer.removeAllViews();
            if (adContainer.getVisibility() == View.VISIBLE) {
                adContainer.setVisibility(View.GONE);
            }
            if (adManagerNativeAd != null) {
                adManagerNativeAd.destroy();
                adManagerNativeAd = null;
            }
            if (adManagerBannerAd != null) {
                adManagerBannerAd.destroy();
                adManagerBannerAd = null;
            }
            if (adManagerSquareAd != null) {
                adManagerSquareAd.destroy();
                adManagerSquareAd = null;
            }
            if (adManagerInterstitialAd != null) {
                adManagerInterstitialAd = null;
            }
            if (admobNativeAd != null) {
                admobNativeAd.destroy();
                admobNativeAd = null;
            }
            if (admobBannerAd != null) {
                admobBannerAd.destroy();
                admobBannerAd = null;
            }
            if (admobSquareAd != null) {
                admobSquareAd.destroy();
                admobSquareAd = null;
            }
            if (admobInterstitialAd != null) {
                admobInterstitialAd = null;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    protected void onPause() {
        // Only the four AdView-based banners are paused; native and interstitial ads have no pause
        // call here. The ads are paused before super.onPause.
        try {
            if (adManagerBannerAd != null) {
                adManagerBannerAd.pause();
            }
            if (adManagerSquareAd != null) {
                adManagerSquareAd.pause();
            }
            if (admobBannerAd != null) {
                admobBannerAd.pause();
            }
            if (admobSquareAd != null) {
                admobSquareAd.pause();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    protected void onResume() {
        // The reverse of onPause: the activity resumes first, then the banners.
        super.onResume();
        try {
            if (adManagerBannerAd != null) {
                adManagerBannerAd.resume();
            }
            if (adManagerSquareAd != null) {
                adManagerSquareAd.resume();
            }
            if (admobBannerAd != null) {
                admobBannerAd.resume();
            }
            if (admobSquareAd != null) {
                admobSquareAd.resume();
            }
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Releases the same ads as removeAds, but clears the container reference instead of hiding
        // the container. Errors are logged, so super.onDestroy still runs.
        try {
            Logger.info(TAG, "onDestroy");
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer = null;
            }
            if (adManagerNativeAd != null) {
                adManagerNativeAd.destroy();
                adManagerNativeAd = null;
            }
            if (adManagerBannerAd != null) {
                adManagerBannerAd.destroy();
                adManagerBannerAd = null;
            }
            if (adManagerSquareAd != null) {
                adManagerSquareAd.destroy();
                adManagerSquareAd = null;
            }
            if (adManagerInterstitialAd != null) {
                adManagerInterstitialAd = null;
            }
            if (admobNativeAd != null) {
                admobNativeAd.destroy();
                admobNativeAd = null;
            }
            if (admobBannerAd != null) {
                admobBannerAd.destroy();
                admobBannerAd = null;
            }
            if (admobSquareAd != null) {
                admobSquareAd.destroy();
                admobSquareAd = null;
            }
            if (admobInterstitialAd != null) {
                admobInterstitialAd = null;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        super.onDestroy();
        // Request garbage collection
        try {
            // gc() is only a request to the runtime, which may not run a collection.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    //"android.permission.READ_EXTERNAL_STORAGE" || "android.permission.WRITE_EXTERNAL_STORAGE"
    public boolean hasStoragePermission() {
        // Returns true without checking below API 23, where permissions are granted at install
        // time, and from API 29 up. In between, both WRITE and READ external storage must be
        // granted. Example: on API 26 with only READ granted the result is false.
        boolean hasPermission = false;
        final int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT < Build.VERSION_CODES.M || SDK_INT >= Build.VERSION_CODES.Q) {
            hasPermission = true;
        } else {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            }
        }
        return hasPermission;
    }

    //"android.permission.READ_EXTERNAL_STORAGE" || "android.permission.WRITE_EXTERNAL_STORAGE"
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermission(int requestCode) {
        // The flag defaults to true and is read before any branch.
        // shouldShowRequestPermissionRationale is false both before the first request and after a
        // permanent denial, and this flag tells those two cases apart.
        boolean firstTimePermission = PrefsHelper.getBoolean(getActivity(), "firstTimePermission", true);
        // A rationale for WRITE asks only for WRITE. READ is requested separately on a later call
        // if its own rationale applies.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        } else if (firstTimePermission) {
            // Cleared before requesting, so the next call that reaches this branch shows the
            // denied dialog instead of asking again.
            PrefsHelper.putBoolean(getActivity(), "firstTimePermission", false);
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    requestCode);
        } else {
            // Reached when neither rationale applies and the first request has already been made;
            // the dialog is shown on getActivity().
            dialogHelper.showPermissionDeniedDialog(getActivity());
        }
    }

    /**
     * Set only by setActivityRef and null until then, which is why getActivity() depends on that
     * call.
     */
    private WeakReference<AppCompatActivity> activityReference;
}
