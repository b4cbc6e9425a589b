// Stand-in for the support library's Toolbar (appcompat-v7, not served from Maven Central in a
// version with these members). The platform Toolbar under the support name, so layouts and
// AppCompatActivity.setSupportActionBar can use it.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
