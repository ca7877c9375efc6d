/* Stand-in for the StartApp SDK (not served here): it serves no ads. */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppSDK {
    /**
     * Initialises nothing, unlike the real SDK.
     */
    public static void init(Activity activity, String appId, SDKAdPreferences preferences,
                            boolean returnAds) {
    }
}
