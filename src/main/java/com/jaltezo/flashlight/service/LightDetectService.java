package com.jaltezo.flashlight.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.jaltezo.flashlight.activity.MemoryAlertActivity;
import com.jaltezo.flashlight.activity.StorageAlertActivity;
import com.jaltezo.flashlight.clean.SDCardUtil;
import com.jaltezo.flashlight.helper.NotificationHelper;
import com.jaltezo.flashlight.receiver.MemNotifiClickReceiver;
import com.jaltezo.flashlight.receiver.StoNotifiClickReceiver;
import com.scroll.sos.flashlight.R;

import app.clean.AssistiveTouchBoardView;
import app.clean.AssistiveTouchView;
import app.clean.FirebaseTracker;
import app.clean.KeyboardCheckView;
import app.clean.MemoryUtils;
import app.clean.PrefsStore;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Long-lived service that owns the floating overlay views and the notification toolbar. On
 * screen-on it raises memory or storage alerts, and it records alive time every minute for
 * analytics.
 */
public class LightDetectService extends Service implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor proximitySensor, lightSensor;
    /**
     * Static so other classes can reach the current overlay views. Each onCreate replaces them.
     */
    public static KeyboardCheckView keyboardCheckView;
    public static AssistiveTouchView assistiveTouchView;
    private AssistiveTouchBoardView assistiveTouchBoard;    // 小点点打开后点击展示的view
    private NotificationToolbarManager colorfulToolbarManager;
    /**
     * Registered only for SCREEN_ON in onCreate, so the else branch below is reached only if more
     * actions are added to that filter.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {               // 亮屏
                // 根据内存是否达到70%以上判断
                int percentage = MemoryUtils.getMemoryUsagePercent(LightDetectService.this);
                // A count and timestamp are kept per alert type to rate-limit alerts across
                // service restarts.
                int lastDialogMemoryCount = PrefsStore.getLastDialogMemoryCount(LightDetectService.this);
                long lastDialogMemoryTime = PrefsStore.getLastDialogMemoryTime(LightDetectService.this);
                boolean needCauseMemory = false;
                // 内存不足
                if (percentage >= 70) {
                    needCauseMemory = true;
                }

                boolean needCauseStorage = false;
                int lastDialogStorageCount = PrefsStore.getLastDialogStorageCount(LightDetectService.this);
                long lastDialogStorageTime = PrefsStore.getLastDialogStorageTime(LightDetectService.this);
                // 根据存储可用空间判断
                // 剩余空间 >= 200M && 剩余百分比 >= 10%
                long ava = 0;
                // Starts at 1 so the percentage division cannot divide by zero when no storage
                // stats are returned. With no stats at all, free space is 0 MB and storage counts
                // as low.
                long total = 1;
                for (SDCardUtil.SDCardStat stat : SDCardUtil.getSDCardStats(LightDetectService.this)) {
                    total += stat.totalSize;
                    ava += stat.freeSize;
                }
                // 获取剩余空间
                long size = ava / 1024 / 1024;
                // 计算百分比
                long percentage_storage = ava * 100 / total;
                // 判断是否不足
                long targetSize = 200;
                long targetPer = 10;
                // 空间不足
                if (size < targetSize || percentage_storage < targetPer) {
                    needCauseStorage = true;
                }

                // 判断是否两者都不足
                boolean bothInsufficient = false;
                // When both are low, the memory dialog path is suppressed and only a notification
                // is shown for memory. The storage path below still runs.
                if (needCauseMemory && needCauseStorage) {
                    Log.e("两者检测", "同时满足");
                    needCauseMemory = false;
                    bothInsufficient = true;
                }
                /*=================================== 内存不足 ==================================*/
                if (needCauseMemory) {
                    Log.e("内存检测 count = ", "" + lastDialogMemoryCount);
                    // The first two showings become
                    // dialogs (count 0 and 1); after that, a notification at most once per hour,
                    // and after a day without one the count starts over.
                    long time = System.currentTimeMillis() - lastDialogMemoryTime;
                    // 显示弹窗
                    if (time > DateUtils.HOUR_IN_MILLIS && lastDialogMemoryCount <= 1) {
                        Log.e("内存检测", "need 弹窗");
                        // The count is saved before the activity starts, so a failure to start
                        // still uses up one of the two dialog showings.
                        int count = lastDialogMemoryCount + 1;
                        PrefsStore.setLastDialogMemoryCount(LightDetectService.this, count);
                        PrefsStore.setLastDialogMemoryTime(LightDetectService.this, System.currentTimeMillis());
                        Intent intent1 = new Intent(LightDetectService.this, MemoryAlertActivity.class);
                        // 以新任务形式启动
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        LightDetectService.this.startActivity(intent1);
                        // 显示为通知
                    } else if (time > DateUtils.HOUR_IN_MILLIS && time <= DateUtils.DAY_IN_MILLIS && lastDialogMemoryCount > 1) {
                        Log.e("内存检测", "need 通知");
                        PrefsStore.setLastDialogMemoryTime(LightDetectService.this, System.currentTimeMillis());
                        showMemoryNotification();
                        // 清理数据
                    } else if (time > DateUtils.DAY_IN_MILLIS) {
                        // Resets the count to 0 and then writes 1 with a fresh dialog, starting a
                        // new cycle.
                        Log.e("内存检测", "间隔过长 reset");
                        lastDialogMemoryCount = 0;
                        PrefsStore.setLastDialogMemoryCount(LightDetectService.this, lastDialogMemoryCount);
                        if (needCauseMemory) {
                            PrefsStore.setLastDialogMemoryTime(LightDetectService.this, System.currentTimeMillis());
                            PrefsStore.setLastDialogMemoryCount(LightDetectService.this, 1);
                            Intent intent1 = new Intent(LightDetectService.this, MemoryAlertActivity.class);
                            // 以新任务形式启动
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            LightDetectService.this.startActivity(intent1);
                        }
                    }
                }
                /*=================================== 两者不足 ==================================*/
                if (bothInsufficient) {
                    // Updates only the memory timestamp, so this notification also pushes back the
                    // next memory alert by an hour.
                    Log.e("内存检测 t", "need 通知");
                    PrefsStore.setLastDialogMemoryTime(LightDetectService.this, System.currentTimeMillis());
                    showMemoryNotification();
                }
                /*=================================== 存储不足 ==================================*/
                if (needCauseStorage) {
                    Log.e("存储检测", "need 提醒");
                    Log.e("存储检测 _count = ", "" + lastDialogStorageCount);
                    // Same rules as memory: two dialogs, then hourly notifications, with separate
                    // stored count and time.
                    long time = System.currentTimeMillis() - lastDialogStorageTime;
                    // 显示弹窗
                    if (time > DateUtils.HOUR_IN_MILLIS && lastDialogStorageCount <= 1) {
                        Log.e("存储检测", "need 弹窗");
                        int count = lastDialogStorageCount + 1;
                        PrefsStore.setLastDialogStorageCount(LightDetectService.this, count);
                        PrefsStore.setLastDialogStorageTime(LightDetectService.this, System.currentTimeMillis());
                        Intent intent1 = new Intent(LightDetectService.this, StorageAlertActivity.class);
                        // 以新任务形式启动
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        LightDetectService.this.startActivity(intent1);
                        // 显示为通知
                    } else if (time > DateUtils.HOUR_IN_MILLIS && time <= DateUtils.DAY_IN_MILLIS && lastDialogStorageCount > 1) {
                        Log.e("存储检测", "need 通知");
                        PrefsStore.setLastDialogStorageTime(LightDetectService.this, System.currentTimeMillis());
                        showStorageNotification();
                        // 清理数据
                    } else if (time > DateUtils.DAY_IN_MILLIS) {
                        Log.e("存储检测", "间隔过长 reset");
                        lastDialogStorageCount = 0;
                        PrefsStore.setLastDialogStorageCount(LightDetectService.this, lastDialogStorageCount);
                        if (needCauseStorage) {
                            PrefsStore.setLastDialogStorageTime(LightDetectService.this, System.currentTimeMillis());
                            PrefsStore.setLastDialogStorageCount(LightDetectService.this, 1);
                            Intent intent1 = new Intent(LightDetectService.this, StorageAlertActivity.class);
                            // 以新任务形式启动
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            LightDetectService.this.startActivity(intent1);
                        }
                    }
                }

            } else {
                // Asks in-app screens listening locally for "finish_activity" to close.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_activity"));
            }

        }
    };
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Created on the thread that creates the service, so alive time is written there rather than
     * on the Timer thread.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Wall-clock seconds, the clock MainActivity subtracts from.
                long currentTime = System.currentTimeMillis() / 1000;
                PrefsStore.setAliveTime(LightDetectService.this, currentTime);
            }

        }
    };

    /**
     * Any earlier timer is stopped first, so repeated calls never leave two timers running.
     */
    private void startTimer() {
        try {
            stopTimer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    timeHandler.sendMessage(message);

                    // 每三十分钟上报一次小点点可见性
                    Calendar calendar = Calendar.getInstance();
                    TimeZone tz = TimeZone.getTimeZone("GMT-8");
                    calendar.setTimeZone(tz);
                    calendar.setTime(new Date());
                    int minute = calendar.get(Calendar.MINUTE);
                    // Runs once a minute, so minute values of 0 and 30 in GMT-8 report twice an
                    // hour. The tag is the time, e.g. "T0930".
                    if (minute % 30 == 0) {
                        String hourStr = String.format(Locale.US, "T%02d%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                        try {
                            // Overlay state is read from the Timer thread. Any exception is
                            // dropped so the timer keeps running.
                            boolean needAssistiveTouch = assistiveTouchView != null && assistiveTouchView.isAttached() && assistiveTouchView.isShown();
                            FirebaseTracker.getInstance(LightDetectService.this).logEventWithParam("定时报小点可见性", hourStr, needAssistiveTouch + "");
                        } catch (Exception e) {

                        }

                    }
                }
            };
            timer = new Timer();
            // First run after 60 seconds, then every 60 seconds.
            timer.schedule(timerTask, DateUtils.MINUTE_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call when nothing is scheduled. Fields are nulled so startTimer can create new ones.
     */
    private void stopTimer() {
        try {
            if (null != timerTask) {
                timerTask.cancel();
                timerTask = null;
            }
            if (null != timer) {
                timer.cancel(); // 不再受理新的任务
                timer.purge();    // 从计时器的任务队列 中移除所有取消了的任务
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showMemoryNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.notifi_icon, 0);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_memory);
        builder.setContent(remoteViews);

        Intent intent = new Intent(this, MemNotifiClickReceiver.class);
        // Both notifications use request code 0; memory has notification id 0 and storage id 2,
        // so neither replaces the other.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        // Ongoing makes it non-swipeable. Auto-cancel removes it when tapped.
        builder.setContentIntent(pendingIntent).setTicker("FlashLight")
                .setPriority(Notification.PRIORITY_MAX)
                .setOngoing(true)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(0, builder.build());
        FirebaseTracker.getInstance(this).logEvent("内存不足通知", "显示");
    }

    private void showStorageNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.notifi_icon, 0);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_storage);
        builder.setContent(remoteViews);

        Intent intent = new Intent(this, StoNotifiClickReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        builder.setContentIntent(pendingIntent).setTicker("FlashLight")
                .setPriority(Notification.PRIORITY_MAX)
                .setOngoing(true)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(2, builder.build());
        FirebaseTracker.getInstance(this).logEvent("存储不足通知", "显示");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The "noSelfStar" extra is checked but has no effect here.
        if (intent != null && intent.hasExtra("noSelfStar") && intent.getBooleanExtra("noSelfStar", false)) {
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The application context lets the overlays outlive any single activity. The board is
        // added even when disabled and is then only hidden.
        assistiveTouchView = new AssistiveTouchView(this.getApplicationContext());
        assistiveTouchView.addToWindow();

        if (!PrefsStore.isAssistiveTouchEnabled(this)) {
            // 隐藏小点点
            assistiveTouchView.setVisibility(View.GONE);
        }
        // Watches for keyboard and full-screen changes so the touch board can move away from the
        // keyboard, or hide while in full-screen.
        keyboardCheckView = new KeyboardCheckView(this.getApplicationContext());
        keyboardCheckView.addToWindow();
        keyboardCheckView.setCallback(new KeyboardCheckView.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                assistiveTouchView.onKeyboardShown(height);
            }

            @Override
            public void onKeyboardHidden() {
                assistiveTouchView.resetPosition();
            }

            @Override
            public void onFullScreen() {
                assistiveTouchView.scheduleHide();
            }

            @Override
            public void onFullScreenExit() {
                assistiveTouchView.cancelHide();
            }
        });

        // Panel opened by tapping the touch board. It starts hidden.
        assistiveTouchBoard = new AssistiveTouchBoardView(this.getApplicationContext());
        assistiveTouchBoard.addToWindow();
        assistiveTouchBoard.setVisibility(View.GONE);

        assistiveTouchView.setCallback(new AssistiveTouchView.Callback() {
            @Override
            public void onClick() {
                Log.e("AssistiveTouchBoardView", "touch callback");
                assistiveTouchBoard.showWithAnimation();
            }
        });

        // Must come after assistiveTouchView is created, because registerActions sets its visibility.
        colorfulToolbarManager = new NotificationToolbarManager(this, this);
        colorfulToolbarManager.registerActions();

        FirebaseTracker.getInstance(this).logEvent("唤醒", "启动");
        final boolean assistiveTouchEnabled = PrefsStore.isAssistiveTouchEnabled(this);
        FirebaseTracker.getInstance(this).logEvent("是否启用小点", assistiveTouchEnabled + "");
        // The reset mark is written before reading, so the previous run's alive time is reported
        // once and then overwritten by the start and alive times below.
        if (!PrefsStore.isNeedResetData(this.getApplicationContext())) {
            PrefsStore.markDataReset(this.getApplicationContext());
            long startTime = PrefsStore.getStartTime(this);
            long lastTime = PrefsStore.getAliveTime(this);
            // lastTime > startTime filters out a run that never wrote an alive time after start.
            if (startTime > 0 && lastTime > 0 && lastTime > startTime) {
                FirebaseTracker.getInstance(this).logEventWithLongParam("存活时间统计", "存活时间", lastTime - startTime);
            }
        }

        long now = System.currentTimeMillis() / 1000;
        PrefsStore.setStartTime(this, now);
        PrefsStore.setAliveTime(this, now);
        startTimer();

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        registerReceiver(screenReceiver, filter);
        // 统计启动频率
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        Calendar calendar = Calendar.getInstance(Locale.US);
        // The relaunch count is increased on every start and set back to 0 when the day of year
        // changes. It counts starts since the first start of a new day.
        long repeatReLaunchRecord = defaultSharedPreferences.getLong("last_record__alive_day", 0);
        long alive_count = defaultSharedPreferences.getLong("repeat_relaunch_count", 0);
        defaultSharedPreferences.edit().putLong("repeat_relaunch_count", alive_count + 1).commit();
        long dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        if (repeatReLaunchRecord != dayOfYear) {
            SharedPreferences.Editor edit = defaultSharedPreferences.edit();
            edit.putLong("last_record__alive_day", dayOfYear);
            // 重置
            edit.putLong("repeat_relaunch_count", 0);
            edit.commit();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes onCreate: the local receiver and toolbar, then the overlays, the timer and the
        // screen receiver.
        colorfulToolbarManager.unregisterActions();

        assistiveTouchView.removeFromWindow();
        assistiveTouchBoard.removeFromWindow();
        keyboardCheckView.removeFromWindow();

        stopTimer();
        unregisterReceiver(screenReceiver);
    }

    /**
     * Only acts once each listener is registered. Near proximity (value <= 0) switches to the
     * light sensor, and each sensor is unregistered after its first reading.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        Log.d("LightDetectService", event.sensor.getType() + " " + event.values[0]);
        if (event.sensor == proximitySensor) {
            if (event.values[0] <= 0) {
                sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
            sensorManager.unregisterListener(this, proximitySensor);
        } else if (event.sensor == lightSensor) {
            if (event.values[0] >= 5) {
                Log.d("LightDetectService", "弹出对话框");
            }
            sensorManager.unregisterListener(this, lightSensor);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Local receiver that keeps the notification toolbar and touch board visibility in sync with
     * stored preferences. It holds the service so it can reach assistiveTouchView.
     */
    public static class NotificationToolbarManager extends BroadcastReceiver {
        private Context context;
        private NotificationHelper helper;
        private LightDetectService service;

        NotificationToolbarManager(Context context, LightDetectService lightDetectService) {
            this.context = context;
            this.helper = new NotificationHelper(context);
            this.service = lightDetectService;
        }

        /**
         * Local broadcasts reach only receivers in this process, such as registerActions below.
         */
        public static void sendToolbarChange(Context context) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("com.scroll.sos.flashlight.NOTIFICATION_TOOLBAR_CHANGE");
            manager.sendBroadcast(intent);
        }

        public static void sendAssistiveTouchChange(Context context) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("com.scroll.sos.flashlight.ASSISTIVE_TOUCH_CHANGE");
            manager.sendBroadcast(intent);
        }

        public static void sendAssistiveTouchToggle(Context context, boolean open) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            Intent intent = null;
            if (open) {
                intent = new Intent("com.scroll.sos.flashlight.OPEN_ASSISTIVE_TOUCH");
            } else {
                intent = new Intent("com.scroll.sos.flashlight.CLOSE_ASSISTIVE_TOUCH");
            }
            manager.sendBroadcast(intent);
        }

        /**
         * Applies the current preferences once before listening, so the state is right even with
         * no broadcast sent yet.
         */
        private void registerActions() {
            if (isToolbarEnabled()) {
                helper.showToolbar();
            }

            if (isAssistiveTouchEnabled()) {
                this.service.assistiveTouchView.setVisibility(View.VISIBLE);
            } else {
                this.service.assistiveTouchView.setVisibility(View.GONE);
            }

            IntentFilter filter = new IntentFilter("com.scroll.sos.flashlight.NOTIFICATION_TOOLBAR_CHANGE");
            filter.addAction("com.scroll.sos.flashlight.ASSISTIVE_TOUCH_CHANGE");
            filter.addAction("com.scroll.sos.flashlight.OPEN_ASSISTIVE_TOUCH");
            filter.addAction("com.scroll.sos.flashlight.CLOSE_ASSISTIVE_TOUCH");
            // System SCREEN_ON is not sent through LocalBroadcastManager, so this action only
            // arrives if something in the app re-sends it locally.
            filter.addAction(Intent.ACTION_SCREEN_ON);
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            manager.registerReceiver(this, filter);
        }

        boolean isToolbarEnabled() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getBoolean("notification_toolbar", false);
        }

        boolean isAssistiveTouchEnabled() {
            return PrefsStore.isAssistiveTouchEnabled(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            System.out.println("onReceive: " + action);

            if (action.equals("com.scroll.sos.flashlight.NOTIFICATION_TOOLBAR_CHANGE")) {
                if (isToolbarEnabled()) {
                    helper.showToolbar();
                } else {
                    helper.hideToolbar();
                }
            } else if (action.equals("com.scroll.sos.flashlight.ASSISTIVE_TOUCH_CHANGE")) {
                if (isAssistiveTouchEnabled()) {
                    this.service.assistiveTouchView.setVisibility(View.VISIBLE);
                } else {
                    this.service.assistiveTouchView.setVisibility(View.GONE);
                }
            } else if (action.equals("com.scroll.sos.flashlight.OPEN_ASSISTIVE_TOUCH") || action.equals(Intent.ACTION_SCREEN_ON)) {
                // Open and screen-on only show the board when the preference allows it. Close
                // always hides it.
                if (isAssistiveTouchEnabled()) {
                    this.service.assistiveTouchView.setVisibility(View.VISIBLE);
                }
            } else if (action.equals("com.scroll.sos.flashlight.CLOSE_ASSISTIVE_TOUCH")) {
                this.service.assistiveTouchView.setVisibility(View.GONE);
            }
        }

        /**
         * Also hides the toolbar, so it disappears when the service ends whatever the preference
         * says.
         */
        public void unregisterActions() {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            manager.unregisterReceiver(this);
            helper.hideToolbar();
        }
    }
}
