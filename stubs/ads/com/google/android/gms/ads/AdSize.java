/* Stand-in for the Google Mobile Ads SDK (not served here): it serves no ads. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, -2);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    /**
     * Keeps neither dimension, unlike the SDK.
     */
    public AdSize(int width, int height) {
    }
}
