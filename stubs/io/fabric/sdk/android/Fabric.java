// Stand-in for the Fabric kit loader of the crash reporting service (see Crashlytics): the kits
// it is handed need no start.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    public static Fabric with(Context context, Object... kits) {
        return INSTANCE;
    }
}
