// Stand-in for the support library's ContextCompat (support-v4; Maven Central serves only 2012's
// r7, which lacks checkSelfPermission). Asks the context about this process.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    /**
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the calling process.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
