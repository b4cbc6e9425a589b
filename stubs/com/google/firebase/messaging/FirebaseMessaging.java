// Stand-in for Firebase Cloud Messaging's topic API: the Firebase SDK is not served on Maven
// Central and the push service is not rebuilt here. Records the topics subscribed to.
package com.google.firebase.messaging;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
        Log.d("FirebaseMessaging", "subscribed to topic " + topic);
    }
}
