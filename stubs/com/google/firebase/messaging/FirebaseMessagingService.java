// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the Firebase SDK is not
// served on Maven Central and the push service is not rebuilt here. A message arrives as the
// start intent of the service: every String extra becomes a data entry, "google.sent_time"
// (long or String) the send time, and it is handed to onMessageReceived on a worker thread,
// as the push service delivers them.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    private static final String EXTRA_SENT_TIME = "google.sent_time";

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // One thread per message, so messages may be handled at the same time, unlike Firebase's
        // single worker.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null) {
                        onMessageReceived(toMessage(intent.getExtras()));
                    }
                } finally {
                    stopSelf(startId);
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    private static RemoteMessage toMessage(Bundle extras) {
        Map<String, String> data = new HashMap<String, String>();
        long sentTime = System.currentTimeMillis();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }
            Object sent = extras.get(EXTRA_SENT_TIME);
            if (sent instanceof Long) {
                sentTime = (Long) sent;
            } else if (sent instanceof String) {
                try {
                    sentTime = Long.parseLong((String) sent);
                } catch (NumberFormatException e) {
                    // not a time: the receive time stays
                }
            }
        }
        return new RemoteMessage(data, sentTime);
    }

    /** Called with each message delivered; subclasses handle it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
