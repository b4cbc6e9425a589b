// Stand-in for the support library's LocalBroadcastManager (support-v4; Maven Central serves only
// 2012's r7, which lacks the members called). Broadcasts stay in this process: each one is
// matched against the registered IntentFilters and delivered later on the main looper.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {

    private static final String TAG = "LocalBroadcastManager";
    private static final Object LOCK = new Object();
    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler mainHandler;
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private LocalBroadcastManager(Context context) {
        appContext = context;
        mainHandler = new Handler(context.getMainLooper());
    }

    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (LOCK) {
            // one manager for each application, as there is one application a process
            if (instance == null || instance.appContext != context.getApplicationContext()) {
                instance = new LocalBroadcastManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (registrations) {
            registrations.add(new Registration(receiver, filter));
        }
    }

    /**
     * Removes every filter the receiver was registered with; broadcasts not yet delivered to it
     * are dropped.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (registrations) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                if (registrations.get(i).receiver == receiver) {
                    registrations.remove(i);
                }
            }
        }
    }

    /**
     * Returns whether any registered filter matched the intent.
     */
    public boolean sendBroadcast(final Intent intent) {
        String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
        final List<Registration> matched = new ArrayList<>();
        synchronized (registrations) {
            for (Registration registration : registrations) {
                int match = registration.filter.match(intent.getAction(), type, intent.getScheme(),
                        intent.getData(), intent.getCategories(), TAG);
                if (match >= 0) {
                    matched.add(registration);
                }
            }
        }
        if (matched.isEmpty()) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Registration registration : matched) {
                    if (isRegistered(registration)) {
                        registration.receiver.onReceive(appContext, intent);
                    }
                }
            }
        });
        return true;
    }

    private boolean isRegistered(Registration registration) {
        synchronized (registrations) {
            return registrations.contains(registration);
        }
    }
}
