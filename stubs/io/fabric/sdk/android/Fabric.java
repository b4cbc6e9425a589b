// Stand-in for Fabric, which starts the crash-reporting kit (Crashlytics is not served on Maven
// Central and its service is not rebuilt here). Logs that crash reporting started with the app.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    /**
     * Only logs here; Fabric itself starts the given kits.
     */
    public static synchronized void with(Context context, Crashlytics crashlytics) {
        Log.d("Fabric", "crash reporting started for " + context.getPackageName());
    }
}
