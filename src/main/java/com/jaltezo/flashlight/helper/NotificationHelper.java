package com.jaltezo.flashlight.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.jaltezo.flashlight.activity.MainActivity;
import com.scroll.sos.flashlight.R;

/**
 * The ongoing toolbar notification that the "notification_toolbar" setting turns on. It shows the
 * app name and a tap opens MainActivity. Its id differs from the ids of the memory and storage
 * notifications, so none replaces another.
 */
public class NotificationHelper {
    /**
     * hideToolbar cancels only what was posted under this id.
     */
    private static final int TOOLBAR_NOTIFICATION_ID = 1;

    private Context context;
    private NotificationManager manager;

    public NotificationHelper(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Posting again under the same id replaces the shown toolbar, so repeated calls leave one.
     */
    public void showToolbar() {
        Intent intent = new Intent(context, MainActivity.class);
        // The PendingIntent fires from outside any activity, so the activity needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // updates it instead of adding more.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Ongoing means the user cannot swipe it away; only hideToolbar removes it.
        builder.setSmallIcon(R.drawable.notifi_icon)
                .setContentTitle(appName)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .setOngoing(true);
        manager.notify(TOOLBAR_NOTIFICATION_ID, builder.build());
    }

    public void hideToolbar() {
        // Cancelling an id that is not showing does nothing, so hiding twice is harmless.
        manager.cancel(TOOLBAR_NOTIFICATION_ID);
    }
}
