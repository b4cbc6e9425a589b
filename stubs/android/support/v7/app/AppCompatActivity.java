// Stand-in for the support library's AppCompatActivity (appcompat-v7, not served from Maven
// Central in a version with these members). A platform Activity whose support action bar is the
// platform one: the Toolbar becomes the action bar through setActionBar.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Null when the window has no action bar.
     */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        // A new wrapper on each call, unlike AppCompat, which keeps one.
        return actionBar != null ? new ActionBar(actionBar) : null;
    }
}
