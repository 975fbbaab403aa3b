// Stand-in for the Firebase app setup: the stand-ins in stubs/ need no keys or project, so there
// is nothing to set up.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return DEFAULT;
    }
}
