// Stand-in for Facebook's AppEventsLogger: the served 4.5.0 aar dies at start in Robolectric
// (null binder from bindService) and the app-events service is not rebuilt here.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Application application) {
        Log.d("AppEventsLogger", "app activated: " + application.getPackageName());
    }
}
