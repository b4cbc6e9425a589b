package app.clean;

/**
 * Analytics event sink; FirebaseTracker is the implementation the app installs.
 */
public abstract class Tracker {

    public abstract void logEvent(String event, String action);

    public abstract void logEventWithParam(String event, String param, String value);

    public abstract void logEventWithLongParam(String event, String param, long value);

    /**
     * A bare number attached to the event, with no parameter name.
     */
    public abstract void logEventWithValue(String event, long value);
}
