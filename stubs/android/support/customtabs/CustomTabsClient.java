// Stand-in for the support library's CustomTabsClient (customtabs, not served from Maven Central
// in a version with these members). A client of one browser's Custom Tabs service that opens
// sessions pinned to that browser.
package android.support.customtabs;

import android.content.ComponentName;

public class CustomTabsClient {

    private final ComponentName serviceComponent;

    public CustomTabsClient(ComponentName serviceComponent) {
        this.serviceComponent = serviceComponent;
    }

    /**
     * Ignores the callback and never returns null, unlike the support library, which can return
     * null.
     */
    public CustomTabsSession newSession(CustomTabsCallback callback) {
        return new CustomTabsSession(serviceComponent);
    }
}
