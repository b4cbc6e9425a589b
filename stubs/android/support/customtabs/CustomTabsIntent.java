// Stand-in for the support library's CustomTabsIntent (customtabs, not served from Maven Central
// in a version with these members). A VIEW intent carrying the session extra that asks a browser
// to open the page as a Custom Tab; launchUrl starts it with the page's uri.
package android.support.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class CustomTabsIntent {

    /** Its presence (even with no binder) marks a VIEW intent as a Custom Tab request. */
    public static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";

    public final Intent intent;

    CustomTabsIntent(Intent intent) {
        this.intent = intent;
    }

    public void launchUrl(Context context, Uri url) {
        intent.setData(url);
        context.startActivity(intent);
    }

    public static final class Builder {

        private final Intent intent = new Intent(Intent.ACTION_VIEW);

        /**
         * A null session opens the tab in whichever browser handles the intent.
         */
        public Builder(CustomTabsSession session) {
            if (session != null) {
                intent.setPackage(session.getComponentName().getPackageName());
            }
            Bundle extras = new Bundle();
            // Always a null binder here, unlike the support library, which puts the session's
            // binder.
            extras.putBinder(EXTRA_SESSION, null);
            intent.putExtras(extras);
        }

        public CustomTabsIntent build() {
            return new CustomTabsIntent(intent);
        }
    }
}
