/* Stand-in for the StartApp SDK (not served here): it serves no ads. */
package com.startapp.android.publish.adsCommon;

public class SDKAdPreferences {
    public enum Gender { FEMALE }

    public SDKAdPreferences setGender(Gender gender) {
        return this;
    }
}
