// Stand-in for the support library's CustomTabsSession (customtabs, not served from Maven Central
// in a version with these members). Names the browser whose Custom Tabs service the session
// belongs to, so tabs opened with it go to that browser.
package android.support.customtabs;

import android.content.ComponentName;

public final class CustomTabsSession {

    private final ComponentName componentName;

    CustomTabsSession(ComponentName componentName) {
        this.componentName = componentName;
    }

    ComponentName getComponentName() {
        return componentName;
    }
}
