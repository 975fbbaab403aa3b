// Stand-in for the mobile ads service (see MobileAds): a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    /** The code the listener gets when no ad is there to fill the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
