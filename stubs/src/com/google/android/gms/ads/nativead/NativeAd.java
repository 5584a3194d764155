// Stand-in for Google Mobile Ads' com.google.android.gms.ads.nativead.NativeAd.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

/** A blank native ad: a headline and media without video; the optional assets are absent (null). */
public class NativeAd {
    private final MediaContent mediaContent = new MediaContent();

    /**
     * Always "Ad" here; the SDK returns the loaded ad's own headline.
     */
    public String getHeadline() {
        return "Ad";
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public void destroy() {
    }

    /** An image asset. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    /** Gets the native ad an AdLoader loaded. */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
