package app.clean;

import android.content.res.Resources;

public class Utils {

    /**
     * Read once when the class loads, from the system resources rather than from any app context.
     */
    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    /**
     * Rounds to the nearest pixel; 32 dp is 96 px at density 3.
     */
    public static int dp2Px(int dp) {
        return Math.round(dp * DENSITY);
    }
}
