// Stand-in for the Facebook SDK entry point: the served 4.5.0 aar dies at start in Robolectric
// (null binder from bindService) and the app-events service is not rebuilt here.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {

    private static boolean initialized;

    public static synchronized void sdkInitialize(Context context) {
        if (!initialized) {
            initialized = true;
            Log.d("FacebookSdk", "initialized for " + context.getPackageName());
        }
    }
}
