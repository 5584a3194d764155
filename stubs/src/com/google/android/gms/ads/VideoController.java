// Stand-in for Google Mobile Ads' com.google.android.gms.ads.VideoController.
package com.google.android.gms.ads;

/** The video of a media content; a blank ad has none, so no video event ever comes. */
public class VideoController {
    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
