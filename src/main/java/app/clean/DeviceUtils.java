package app.clean;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.scroll.sos.flashlight.R;

public class DeviceUtils {

    public static String getDeviceId(Context context) {
        // On API 26 and above the value differs per signing key and per user.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Overlay permission is granted at install time below API 23.
     */
    public static boolean canDrawOverlay(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask only for basic info. On API 30 and above, a package this app may not see
            // also counts as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the package's launcher activity; a package without one is left alone.
     */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // Needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the package's page in a market app, with the channel as referrer. Returns false when no
     * market app takes the link.
     */
    public static boolean tryOpenMarket(Context context, String packageName, String channel) {
        // Only the channel is encoded, so an & or = in it cannot break the query. The package name
        // goes in as it is.
        Uri uri = Uri.parse("market://details?id=" + packageName + "&referrer=" + Uri.encode(channel));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Throws when no app handles market: links, which becomes the false result.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens the store's web page for the package in a browser, with the channel as referrer.
     */
    public static void openStore(Context context, String packageName, String channel) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&referrer=" + Uri.encode(channel));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // Uses the application context, so the toast does not depend on the caller's context.
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.not_found_play), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
