package app.clean;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jaltezo.flashlight.customtabs.WebviewActivity;

/**
 * Opens the uri in a Webview if no browser has been found that supports custom tabs.
 */
public class WebviewFallbackHandler implements CustomTabsLauncher.FallbackHandler {

    @Override
    public void onFallback(Activity activity, Uri uri) {
        // The URL goes to WebviewActivity as the string extra "extra.url".
        Intent intent = new Intent(activity, WebviewActivity.class);
        intent.putExtra("extra.url", uri.toString());
        activity.startActivity(intent);
    }

}
