// Stand-in for Firebase Cloud Messaging's topic API: the Firebase SDK is not served on Maven
// Central and the push service is not rebuilt here. Logs the topics subscribed to.
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
        Log.d("FirebaseMessaging", "subscribed to topic " + topic);
    }
}
