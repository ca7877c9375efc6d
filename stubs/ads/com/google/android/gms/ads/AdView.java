/* Stand-in for the Google Mobile Ads SDK (not served here): it serves no ads. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }

    /**
     * Empty here, unlike the SDK.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
