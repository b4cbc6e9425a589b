// Stand-in for the crash-reporting setup (the kit it starts, Crashlytics, is not served on Maven
// Central and its service is not rebuilt here). Logs that crash reporting started with the app.
package app.clean;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class CrashReporter {

    public static synchronized void init(Context context, Crashlytics crashlytics) {
        Log.d("CrashReporter", "crash reporting started for " + context.getPackageName());
    }
}
