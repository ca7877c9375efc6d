/* Stand-in for the Google Mobile Ads SDK (not served here): it serves no ads. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Loading shared by the banner, native and interstitial ads: every load fails with no fill. */
final class NoFillLoader {
    AdListener listener;

    void load() {
        // Reported later on the main looper, to the listener set by then.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
