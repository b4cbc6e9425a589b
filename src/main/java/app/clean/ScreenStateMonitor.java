/*
 * Tracks the screen's power and lock state and passes it to one ScreenListener. register saves the
 * listener and registers a receiver for screen on, screen off and user present broadcasts on the
 * stored context. It then reports the current state once from PowerManager, so the listener does
 * not have to wait for the next change. unregister must come after a register call, because
 * removing a receiver that was never registered throws IllegalArgumentException.
 */
package app.clean;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * 屏幕状态监听器
 * ScreenStateMonitor 
 */
public class ScreenStateMonitor {
    /**
     * Holds the given context until the object is dropped; the receiver registered on it stays
     * until unregister is called.
     */
    private Context context;
    /**
     * Assigned before the receiver is registered, so every broadcast reaches onReceive with the
     * listener from that register call already in place.
     */
    private ScreenListener listener;
    /**
     * Created once in the constructor so that register and unregister act on the same receiver
     * object.
     */
    private ScreenReceiver receiver;

    public ScreenStateMonitor(Context context) {
        this.context = context;
        receiver = new ScreenReceiver();
    }

    public void register(ScreenListener listener) {
        this.listener = listener;
        registerScreenReceiver();
        dispatchScreenState();
    }

    /**
     * Releases the receiver that register put on the context; owners call it as they are destroyed.
     */
    public void unregister() {
        if (context != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * screen状态广播接收者
     * 
     */
    class ScreenReceiver extends BroadcastReceiver {
        /**
         * Holds the action of the latest broadcast; only the three actions added to the filter
         * arrive here.
         */
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onScreenOn();

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();

            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                listener.onUserPresent();
            }
        }

    }

    /**
     * 判断发送的状态
     */
    @SuppressLint("NewApi")
    private void dispatchScreenState() {
        // isScreenOn gives the interactive state at the moment of the call. Only on or off is
        // reported here, never user present.
        if (context != null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            // 如果为亮屏状态
            if (powerManager.isScreenOn()) {
                if (listener != null) {
                    listener.onScreenOn();
                }
            } else {
                if (listener != null) {
                    listener.onScreenOff();
                }
            }
        }

    }

    /**
     * 注册广播
     */
    private void registerScreenReceiver() {
        if (context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * 屏幕状态监听接口
     * 需要时实现这三个方法 
     */
    public interface ScreenListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

}
