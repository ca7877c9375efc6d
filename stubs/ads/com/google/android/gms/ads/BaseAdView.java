/* Stand-in for the Google Mobile Ads SDK (not served here): it serves no ads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** Base of the ad views: stays empty, and every load fails with no fill. */
public abstract class BaseAdView extends FrameLayout {
    private final NoFillLoader loader = new NoFillLoader();

    BaseAdView(Context context) {
        super(context);
    }

    /**
     * Ignored, as is the size; the SDK requires both before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        loader.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loader.load();
    }
}
