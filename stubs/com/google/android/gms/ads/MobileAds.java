// Stand-in for the mobile ads service, which can't be had here: there is no ad network, so there
// is nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
