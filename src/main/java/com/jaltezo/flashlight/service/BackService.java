package com.jaltezo.flashlight.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jaltezo.flashlight.activity.WindowWordActivity;
import com.jaltezo.flashlight.theme.entity.PushMessageBean;

import app.clean.AdManager;
import app.clean.FirebaseTracker;
import app.clean.PrefsStore;
import app.clean.ScreenStateMonitor;

/**
 * Background service that listens for screen-on and, when a new push message is stored, may wait
 * for a full-screen ad and then opens WindowWordActivity.
 */
public class BackService extends Service implements ScreenStateMonitor.ScreenListener {

    private Handler handler = new Handler();
    private ScreenStateMonitor screenMonitor;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        screenMonitor = new ScreenStateMonitor(this);
        screenMonitor.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // never read here.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        screenMonitor.unregister();
        // Starts itself again as it is destroyed, so stopping the service does not keep it
        // stopped.
        this.startService(new Intent(BackService.this, BackService.class));
    }

    @Override
    public void onScreenOn() {
        // Runs off the main thread because the ad wait below can sleep for up to about 60 seconds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One screen-on at a time checks the last shown id and records it before the show,
                // so a message is opened once however often the screen turns on meanwhile.
                synchronized (BackService.class) {
                    String pushMessage = PrefsStore.getPushMessage();
                    if (!TextUtils.isEmpty(pushMessage)) {
                        int delaySecond = PrefsStore.getPushMessageShowDelay();       // 展示延时(秒)
                        PushMessageBean pushMessageBean = new Gson().fromJson(pushMessage, PushMessageBean.class);
                        // The id must parse as an int: Integer.parseInt throws NumberFormatException
                        // otherwise, which ends this thread. A message whose id equals the last shown
                        // id is skipped, so each message is shown at most once.
                        if (pushMessageBean != null && !TextUtils.isEmpty(pushMessageBean.getMessageId()) && PrefsStore.getLastPushMessageId() != Integer.parseInt(pushMessageBean.getMessageId())) {
                            // A null full-ad type also passes this test, but only "1" waits for an ad.
                            // Any other value goes straight to showing the window.
                            if (!"0".equals(pushMessageBean.getFullCtrl())) {       // 需要展示全屏广告的状态
                                if ("1".equals(pushMessageBean.getFullCtrl())) {
                                    // Up to three load attempts, 20 seconds apart. The loop stops
                                    // early as soon as an ad reports loaded.
                                    for (int i = 0; i < 3; i++) {
                                        if (AdManager.getInstance(BackService.this.getApplication()).isFullAdLoaded()) {
                                            FirebaseTracker.getInstance(BackService.this.getApplication()).logEventWithParam("云消息亮屏", "全屏广告", "加载成功");
                                            break;
                                        } else {
                                            AdManager.getInstance(BackService.this.getApplication()).loadFullAd();
                                            Log.e("window_ctrl", "load full ad = " + i);
                                            try {
                                                Thread.sleep(20000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // If no ad is loaded after the last wait, the message is not shown
                                    // and its id is not recorded, so a later screen-on tries again.
                                    if (!AdManager.getInstance(BackService.this.getApplication()).isFullAdLoaded()) {
                                        FirebaseTracker.getInstance(BackService.this.getApplication()).logEventWithParam("云消息亮屏", "全屏广告", "加载失败");
                                        return;
                                    }
                                }
                            }

                            PrefsStore.setLastPushMessageId(pushMessageBean.getMessageId());
                            showWordWindow(delaySecond);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Posts to the handler created with the service, so the activity is started on that thread
     * after delaySecond seconds. For example, 5 becomes 5000 ms.
     */
    private void showWordWindow(int delaySecond) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("window_ctrl", "adType = screen on");
                String fullAdCondition = PrefsStore.getPushMessageShowType();
                // The stored message is read again when the delay ends, so the window shows
                // whatever is stored at that moment, not the message checked on screen-on.
                String pushMessage = PrefsStore.getPushMessage();
                Intent intent = new Intent(BackService.this, WindowWordActivity.class);
                intent.setAction("message");
                Bundle bundle = new Bundle();
                bundle.putString("message", pushMessage);
                intent.putExtra("full_ad_condition", fullAdCondition);        // 全屏广告展示条件
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BackService.this.startActivity(intent);

                // Records the id of the message just shown. This is what the id comparison in
                // onScreenOn checks to stop repeats.
                PushMessageBean pushMessageBean = new Gson().fromJson(PrefsStore.getPushMessage(), PushMessageBean.class);
                PrefsStore.setLastPushMessageId(pushMessageBean.getMessageId());
            }
        }, delaySecond * 1000);
    }

    @Override
    public void onScreenOff() {

    }

    @Override
    public void onUserPresent() {

    }
}
