// Stand-in for Google Mobile Ads' com.google.android.gms.ads.admanager.AdManagerAdView.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdView;

/** The Ad Manager banner view; it behaves as AdView. */
public class AdManagerAdView extends AdView {
    public AdManagerAdView(Context context) {
        super(context);
    }
}
