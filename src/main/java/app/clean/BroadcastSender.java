/*
 * Sends the app's in-process notifications. Each method builds an Intent with a fixed action
 * string, adds its values as string extras, and sends it through LocalBroadcastManager, so only
 * receivers registered in this process see it. A receiver must use the same action and extra keys
 * to read the values.
 */
package app.clean;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastSender {

    public static void sendThemeChange(Context context, String theme) {
        Intent updateIntent = new Intent("change_theme");
        updateIntent.putExtra("theme", theme);
        LocalBroadcastManager.getInstance(context).sendBroadcast(updateIntent);
    }

    /**
     * Uses the same "theme" extra as sendThemeChange but a separate action, so a receiver can
     * listen for one without the other.
     */
    public static void sendThemeActivityChange(Context context, String theme) {
        Intent updateIntent = new Intent("change_theme_activity");
        updateIntent.putExtra("theme", theme);
        LocalBroadcastManager.getInstance(context).sendBroadcast(updateIntent);
    }

    /**
     * 发送icon更改广播
     */
    public static void sendIconChange(Context context, String iconId) {
        Intent updateIntent = new Intent("change_icon");
        // AssistiveTouchView's change_icon receiver reads "icon".
        updateIntent.putExtra("icon", iconId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(updateIntent);
    }
    
    /**
     * Carries three extras: the picked icon under "iconId", the caller's target, and the picked
     * name under "tv".
     */
    public static void sendSelectComplete(Context context, String target, String iconId, String tv) {
        Intent updateIntent = new Intent("select_complete");
        updateIntent.putExtra("iconId", iconId);
        updateIntent.putExtra("target", target);
        updateIntent.putExtra("tv", tv);
        LocalBroadcastManager.getInstance(context).sendBroadcast(updateIntent);
    }
}
