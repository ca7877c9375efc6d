/* Stand-in for the Google Mobile Ads SDK (not served here): it serves no ads. */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int GENDER_FEMALE = 2;
    /** What every load reports: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * Ignores the gender, which the SDK's builder records.
         */
        public Builder setGender(int gender) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
