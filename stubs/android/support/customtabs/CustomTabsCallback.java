// Stand-in for the support library's CustomTabsCallback (customtabs, not served from Maven Central
// in a version with these members). Only the parameter type of CustomTabsClient.newSession: the
// app passes none, and no browser service is bound to report events to it.
package android.support.customtabs;

public class CustomTabsCallback {
}
