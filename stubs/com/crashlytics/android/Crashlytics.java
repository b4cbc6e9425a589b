// Stand-in for the Crashlytics crash-reporting kit: not served on Maven Central and its
// reporting service is not rebuilt here. Reported exceptions are written to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal exception", throwable);
    }
}
