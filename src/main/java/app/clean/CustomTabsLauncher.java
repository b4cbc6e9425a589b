package app.clean;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsSession;

/**
 * Logic for launching a Custom Tab or it's fallback.
 */
public class CustomTabsLauncher {

    public static void launch(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                              FallbackHandler fallback) {
        // Without a browser package, the fallback runs. A null fallback means nothing opens.
        String packageName = BrowserPackageResolver.resolve(activity);

        if (packageName == null) {
            if (fallback != null) {
                fallback.onFallback(activity, uri);
            }
        } else {
            // Pins the intent to the resolved browser before launching.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    private CustomTabsClient client;
    private CustomTabsSession session;
    private ConnectionCallback callback;


    public CustomTabsSession getSession() {
        // Drops the cached session when there is no client. Otherwise one session is created and
        // reused.
        if (client == null) {
            session = null;
        } else if (session == null) {
            session = client.newSession(null);
        }

        return session;
    }

    public void setConnectionCallback(ConnectionCallback callback) {
        this.callback = callback;
    }

    public interface ConnectionCallback {

    }

    /**
     * Fallback handler if a Custom Tab cannot be launched
     */
    public interface FallbackHandler {
        /**
         * Handle the fallback case if a CustomTab cannot be launched.
         *
         * @param activity The current {@link Activity}
         * @param uri      The uri the Custom Tab should launch
         */
        void onFallback(Activity activity, Uri uri);
    }
}
