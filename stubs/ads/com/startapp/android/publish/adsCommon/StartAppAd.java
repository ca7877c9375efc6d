/* Stand-in for the StartApp SDK (not served here): it serves no ads. */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

/** Shows nothing. */
public class StartAppAd {
    public static void showAd(Context context) {
    }

    public static void onBackPressed(Context context) {
    }
}
