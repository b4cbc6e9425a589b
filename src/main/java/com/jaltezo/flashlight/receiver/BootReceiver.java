package com.jaltezo.flashlight.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltezo.flashlight.service.LightDetectService;

import java.util.List;

/**
 * Starts LightDetectService once the device has booted, so the overlays and the toolbar come back
 * without opening the app.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered here is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            context.startService(new Intent(context, LightDetectService.class));
        }
    }

    /**
     * className is the full class name of the service, e.g. LightDetectService.class.getName().
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on the list. Since Android 8.0 only this app's own
        // services are listed, which is enough for checking one of them.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            // Exact match on the full name, so a simple name like "LightDetectService" never
            // matches.
            if (service.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
