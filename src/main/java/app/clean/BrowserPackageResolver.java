/*
 * Asks the package manager which apps open web links, keeps those that also offer a Custom Tabs
 * service, and returns one of them as a package name. The default handler wins when it qualifies;
 * otherwise the order in which the package manager lists the browsers decides.
 */
package app.clean;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a browser that can show Custom Tabs.
 */
public class BrowserPackageResolver {

    private static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

    /**
     * Returns the default browser when it serves Custom Tabs, else the first browser that does, or
     * null when none does.
     */
    public static String resolve(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        // With no default chosen this is usually the system chooser, whose package is not a
        // browser, so the check below passes it over.
        ResolveInfo defaultInfo = pm.resolveActivity(viewIntent, 0);
        String defaultPackage = defaultInfo != null && defaultInfo.activityInfo != null ? defaultInfo.activityInfo.packageName : null;

        List<String> supporting = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(viewIntent, 0)) {
            Intent serviceIntent = new Intent(ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            // A browser qualifies when a service in its own package answers the Custom Tabs
            // connection action.
            List<ResolveInfo> services = pm.queryIntentServices(serviceIntent, 0);
            if (services != null && !services.isEmpty()) {
                supporting.add(info.activityInfo.packageName);
            }
        }
        if (supporting.isEmpty()) {
            return null;
        }
        if (defaultPackage != null && supporting.contains(defaultPackage)) {
            return defaultPackage;
        }
        return supporting.get(0);
    }
}
