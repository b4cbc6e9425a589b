// Stand-in for Firebase's FirebaseInstanceIdService: the Firebase SDK is not served on Maven
// Central and the token service is not rebuilt here. Starting the service stands for a token
// refresh and hands on to onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Called when the token has changed; subclasses read it from FirebaseInstanceId. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
