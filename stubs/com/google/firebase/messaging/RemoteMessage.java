// Stand-in for Firebase Cloud Messaging's RemoteMessage: the Firebase SDK is not served on Maven
// Central and the push service is not rebuilt here. A data message with its send time.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final long sentTime;

    /**
     * Unlike this stub, the Firebase class is built from a Bundle.
     */
    public RemoteMessage(Map<String, String> data, long sentTime) {
        this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
        this.sentTime = sentTime;
    }

    public Map<String, String> getData() {
        return data;
    }

    public long getSentTime() {
        return sentTime;
    }
}
