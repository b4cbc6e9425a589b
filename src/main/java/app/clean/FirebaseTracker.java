/*
 * Sends analytics events to FirebaseAnalytics behind the Tracker methods. A single static instance
 * is created lazily by getInstance and keeps the first context it is given. The analytics client
 * is fetched from that context on first use. Each log method builds a fresh Bundle, cleans the
 * event and parameter names through sanitizeEventName, and shortens string values with
 * truncateValue before logging.
 */
package app.clean;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker extends Tracker {
    
    private static FirebaseTracker instance;
    
    private Context context;
    
    private FirebaseAnalytics analytics;

    public FirebaseTracker(Context context){
        this.context = context;
    }
    
    public static FirebaseTracker getInstance(Context context) {
        if(instance == null) {
            instance = new FirebaseTracker(context);
        }
        return instance;
    }
    
    /**
     * The client is cached after the first successful lookup. A lookup that throws leaves the
     * field null, so the next call tries again.
     */
    private FirebaseAnalytics getAnalytics() {
        if (analytics == null) {
            try {
                analytics = FirebaseAnalytics.getInstance(context);
            }catch (Exception exception){
            }
        }
        return analytics;
    }
    
    @Override
    public void logEvent(String event, String action) {
        // Goes through the static instance rather than this, so getInstance must have run before
        // any event is logged.
        FirebaseAnalytics firebaseAnalytics = instance.getAnalytics();
        Bundle params = new Bundle();
        params.putString("action", truncateValue(action));
        firebaseAnalytics.logEvent(sanitizeEventName(event), params);
    }

    @Override
    public void logEventWithParam(String event, String param, String value) {
        FirebaseAnalytics mFirebaseAnalytics = instance.getAnalytics();
        Bundle params = new Bundle();
        params.putString(sanitizeEventName(param), truncateValue(value));
        mFirebaseAnalytics.logEvent(sanitizeEventName(event), params);
    }
    
     @Override
    public void logEventWithLongParam(String event, String param, long value) {
        FirebaseAnalytics mFirebaseAnalytics = instance.getAnalytics();
        Bundle params = new Bundle();
        params.putLong(sanitizeEventName(param), value);
        mFirebaseAnalytics.logEvent(sanitizeEventName(event), params);
    }

    @Override
    public void logEventWithValue(String event, long value) {
        FirebaseAnalytics mFirebaseAnalytics = instance.getAnalytics();
        Bundle params = new Bundle();
        params.putLong("value", value);
        mFirebaseAnalytics.logEvent(sanitizeEventName(event), params);
    }
    /**
     * Keeps at most the first 100 characters. Null and empty values are returned as they are.
     */
    private String truncateValue(String value) {
        if (!TextUtils.isEmpty(value) && value.length() > 100) {
            return value.substring(0, 100);
        }
        return value;
    }

    /**
     * Makes a name start with a letter, caps it at 40 characters, and turns every character other
     * than a letter, digit or underscore into '_'. For example "1st-run" becomes "K1st-run" and
     * then "K1st_run". Java counts CJK characters as letters, so names such as "设置" pass
     * unchanged.
     */
    private String sanitizeEventName(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (!Character.isLetter(name.charAt(0))) {
                name = "K" + name;
            }
            if (name.length() > 40) {
                name = name.substring(0, 40);
            }
            for (int i = 0; i < name.length(); i++) {
                if (!Character.isLetterOrDigit(name.charAt(i)) && name.charAt(i) != '_') {
                    name = name.replace(name.charAt(i), '_');
                }
            }
        }
        return name;
    }
}
