/*
 * Turns Firebase Cloud Messaging data messages into on-device displays. onMessageReceived copies
 * the payload into a PushMessageBean. A "notification" type goes straight to showNotification. Any
 * other type must first pass a chain of filters: a message id newer than the last one stored, app
 * version code, user country, full-screen ad availability, hour window, SDK level and language. It
 * then either sends an in-process broadcast ("screenmessage") or, for types "1", "2" and "3",
 * hands off to showWindowAfterDelay. That method runs on a new thread, may wait or defer to
 * BackService, and then calls showFullScreenWindow, which can wait for an ad before opening
 * WindowWordActivity. PrefsStore is the shared state: it holds the last shown message id, the
 * stored message JSON and the deferred show type and delay.
 */
package com.jaltezo.flashlight.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.jaltezo.flashlight.activity.WindowWordActivity;
import com.jaltezo.flashlight.customtabs.WebviewActivity;
import com.jaltezo.flashlight.theme.entity.PushMessageBean;
import com.scroll.sos.flashlight.R;

import app.clean.AdManager;
import app.clean.FirebaseTracker;
import app.clean.PrefsStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Set on each showNotification call, not in onCreate.
     */
    private NotificationManager notificationManager;
    private RemoteViews remoteViews;
    /**
     * Set in onCreate and read later from the worker thread in showWindowAfterDelay.
     */
    private PowerManager powerManager;

    /**
     * These four flags are instance fields. Each one is cleared as soon as it is tested true, so
     * none of them carries a match over to the next message.
     */
    private boolean versionMatched = false;
    private boolean osMatched = false;
    private boolean languageMatched = false;
    private boolean countryMatched = false;

    @Override
    public void onCreate() {
        super.onCreate();
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A full-screen ad load is requested for every incoming message, before any filtering,
        // including messages that are dropped later.
        AdManager.getInstance(getApplication()).loadFullAd();

        Map<String, String> data = remoteMessage.getData();
        // Data messages without a "type" key are ignored apart from the ad load above.
        if (data.size() > 0 && data.containsKey("type")) {
            // This event is logged for every typed message, whether or not it is shown later.
            FirebaseTracker.getInstance(this).logEvent("云端消息", "云端消息已发送到本地");
            String type = data.get("type");
            // Every key is copied even when it is absent, which leaves that field null.
            PushMessageBean message = new PushMessageBean();
            message.setType(data.get("type"));//类型
            message.setCountry(data.get("country"));//区域
            message.setLanguage(data.get("language"));//语言
            message.setNewsTitle(data.get("news_title"));//新闻标题
            message.setNewsImage(data.get("news_image"));//新闻图片
            message.setWordsOri(data.get("words_ori"));//原文
            message.setWordsTrans(data.get("words_trans"));//译文
            message.setAction(data.get("action"));//行为
            message.setUrl(data.get("url"));//链接
            message.setFullCtrl(data.get("full_ctrl"));//是否展示全屏广告
            message.setSentenceMode(data.get("sentence_mode"));//原文显示模式
            message.setAllSentence(data.get("all_sentence"));//全句
            message.setWindowCtrl(data.get("window_ctrl"));//控件延时
            message.setMessageId(data.get("message_id"));//消息ID
            message.setFullReadyCtrl(data.get("full_ready_ctrl"));//广告就绪控制显示
            message.setMessageTitle(data.get("message_title"));//消息标题

            if ("notification".equals(type)) {//类型为通知的消息
                // Notifications skip every filter below, including the message-id check.
                showNotification(message, 1);
            } else {
                int lastMessageId = PrefsStore.getLastPushMessageId();
                String messageId = data.get("message_id");//获取消息ID
                // A non-notification message with no message_id is dropped silently, because all
                // of the remaining logic is inside this block.
                if (messageId != null) {
                    try {
                        // Example: with a stored last id of 7, id "7" is dropped, "8" goes on, and
                        // "abc" is dropped by the catch below.
                        if (Integer.parseInt(messageId) <= lastMessageId) {//如果消息ID小于等于已显示过的最后一条消息ID，则终止显示
                            return;
                        }
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // getVersionCode returns -1 if the package lookup fails. That value then
                    // matches only a "-1" entry.
                    int appVersion = getVersionCode();//获取本App版本
                    String versionCtrl = data.get("version_ctrl");//获取推送消息中的版本控制
                    if (!"".equals(versionCtrl) && versionCtrl != null) {//如果有版本控制
                        String[] versions = versionCtrl.split(",");
                        // Example: with version_ctrl "12, 13" and versionCode 13, the entry " 13"
                        // trims to "13" and matches.
                        for (int i = 0; i < versions.length; i++) {
                            // Entries are compared as text around their spaces, so a non-numeric
                            // entry matches nothing.
                            if (String.valueOf(appVersion).equals(versions[i].trim())) {
                                versionMatched = true;
                            }
                        }
                    } else {
                        versionMatched = true;
                    }

                    if (versionMatched) {
                        versionMatched = false;
                        String userCountry = PrefsStore.getUserCountry();//获取用户区域
                        String countryCtrl = data.get("user_country");//获取推送消息中的国家参数
                        // Without user_country, or when the user's country is unknown, this check
                        // passes.
                        if ("".equals(countryCtrl) || countryCtrl == null) {//如果没有国家参数，则不控制
                            countryMatched = true;
                        } else {
                            if ("".equals(userCountry) || userCountry == null) {//如果有国家参数，但是无法获取用户国家，则通过验证
                                countryMatched = true;
                            } else {//如果有国家参数且有用户国家，判断用户国家是否在参数内
                                // Entries are compared exactly, without trimming and with case, so
                                // "US,CN" matches CN but "US, CN" does not.
                                String[] countries = countryCtrl.split(",");
                                for (int i = 0; i < countries.length; i++) {
                                    if (userCountry.equals(countries[i])) {
                                        countryMatched = true;
                                    }
                                }
                            }
                        }

                        if (countryMatched) {
                            countryMatched = false;
                            // Only a full_ctrl of "1" requires an ad to be available right now.
                            // Any other value, including an absent one, skips this check.
                            if (!"1".equals(data.get("full_ctrl")) || AdManager.getInstance(this).isFullAdAvailable()) {//如果不需要全屏广告，或全屏广告可用
                                String timeCtrl = data.get("time_ctrl");//获取推送消息中的时间控制
                                if (!"".equals(timeCtrl) && timeCtrl != null) {//如果有时间控制
                                    String[] times = timeCtrl.split(",");
                                    // HOUR_OF_DAY is the device's local hour, from 0 to 23.
                                    int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);//获取手机的当前时间，小时
                                    // Both hour bounds are exclusive: "8,20" accepts 9 through 19
                                    // and rejects 8 and 20. A list with fewer than two entries
                                    // drops the message.
                                    if (times.length < 2 || !(nowHour > Integer.parseInt(times[0]) && nowHour < Integer.parseInt(times[1]))) {//如果当前时间不符合推送消息的控制
                                        return;
                                    }
                                }

                                String osCtrl = data.get("os_ctrl");//获取推送消息中的系统控制
                                // Build.VERSION.SDK is the API level as text, so os_ctrl "23,24"
                                // passes on either level. Entries must match exactly.
                                String sdkVersion = Build.VERSION.SDK;//获取当前操作系统的版本
                                if ("".equals(osCtrl) || osCtrl == null) {//如果没有系统控制
                                    osMatched = true;
                                } else {
                                    String[] oss = osCtrl.split(",");
                                    for (int i = 0; i < oss.length; i++) {
                                        if (sdkVersion.equals(oss[i])) {
                                            osMatched = true;
                                        }
                                    }
                                }

                                if (osMatched) {
                                    osMatched = false;
                                    String languageCtrl = data.get("language_ctrl");//获取推送消息中的语言控制
                                    // The language is compared with each language_ctrl entry
                                    // exactly. For example, "en,es" passes a device whose default
                                    // language code is "en".
                                    String language = Locale.getDefault().getLanguage();//获取当前语言
                                    if (!("".equals(languageCtrl)) && languageCtrl != null) {//如果有语言控制
                                        String[] languages = languageCtrl.split(",");
                                        for (int i = 0; i < languages.length; i++) {
                                            if (language.equals(languages[i])) {
                                                languageMatched = true;
                                                break;
                                            }
                                        }
                                    } else {
                                        languageMatched = true;
                                    }
                                    if (languageMatched) {
                                        languageMatched = false;

                                        String fullReadyCtrl = data.get("full_ready_ctrl");
                                        // The send time (epoch milliseconds) is shown as hours and
                                        // minutes in the device's default time zone.
                                        message.setTime(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(remoteMessage.getSentTime())));//推送消息的发送时间

                                        // This type is compared ignoring case, unlike the numeric
                                        // types below.
                                        if ("screenmessage".equalsIgnoreCase(type)) {//如果类型是screenmessage
                                            String messageJson = new Gson().toJson(message);
                                            Log.e("======","messgae = " + messageJson);
                                            PrefsStore.setPushMessage(messageJson);
                                            Intent intent = new Intent();
                                            intent.setAction("message");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("message", messageJson);
                                            intent.putExtras(bundle);
                                            // LocalBroadcastManager delivers only to receivers
                                            // registered in this app process, with action
                                            // "message" and the JSON under the "message" extra.
                                            // The id is recorded right away, so a repeat of the
                                            // same id is dropped by the id check.
                                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                                            PrefsStore.setLastPushMessageId(message.getMessageId());
                                        } else if ("2".equals(type) || "3".equals(type) || "1".equals(type)) {//如果是FCM控制显示的推送消息

                                            // Types other than "1", "2", "3" and screenmessage
                                            // pass every filter but show nothing and record no id.
                                            String messageJson = new Gson().toJson(message);
                                            Log.e("======","messgae = " + messageJson);
                                            PrefsStore.setPushMessage(messageJson);
                                            // Default "1,2" selects "condition_full". A config
                                            // with only one entry whose first value is not "0",
                                            // like other combinations, shows nothing.
                                            String config = AdManager.getInstance(this).getConfig("cloud_window_ad_ctrl", "1,2");
                                            // Only the first entry decides "no_full". For example,
                                            // "0,5" still shows with "no_full", while "1,1" gives
                                            // "all_full".
                                            String[] configs = config.split(",");
                                            if ("1".equals(configs[0]) && configs.length > 1 && "1".equals(configs[1])) {
                                                showWindowAfterDelay("all_full", message);//展示窗口
                                            } else if ("1".equals(configs[0]) && configs.length > 1 && "2".equals(configs[1])) {
                                                showWindowAfterDelay("condition_full", message);
                                            } else if ("0".equals(configs[0])) {
                                                showWindowAfterDelay("no_full", message);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the installed versionCode, or -1 when PackageManager cannot find this package.
     */
    private int getVersionCode() {
        int version = -1;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    //window_ctrl 为 0 时立即展示；亮屏时延迟 window_ctrl 秒展示；锁屏时保存展示条件与延迟
    private void showWindowAfterDelay(final String fullAdCondition, final PushMessageBean message) {
        // A new thread is used because both the delay sleep and the ad retries in
        // showFullScreenWindow block. onMessageReceived returns as soon as start is called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty window_ctrl shows the window at once.
                int windowCtrl = 0;
                String windowCtrlText = message.getWindowCtrl();
                if (!TextUtils.isEmpty(windowCtrlText)) {
                    // For example, "5" gives a delay of 5 that is used below.
                    windowCtrl = Integer.parseInt(windowCtrlText);
                }
                Log.e("window_ctrl","window_ctrl = " + windowCtrl);
                if (windowCtrl == 0) {
                    showFullScreenWindow(message, fullAdCondition);
                } else if (powerManager.isScreenOn()) {
                    // The delay is waited out on this thread too. window_ctrl is in seconds, e.g. 5
                    // becomes 5000 ms.
                    SystemClock.sleep(windowCtrl*1000);
                    showFullScreenWindow(message, fullAdCondition);
                } else {
                    // With the screen off nothing is shown here; the ad condition and delay are
                    // saved beside the message the caller stored, for BackService's next screen-on.
                    PrefsStore.setPushMessageShowType(fullAdCondition);
                    PrefsStore.setPushMessageShowDelay(windowCtrl);
                    // BackService is started on every screen-off deferral.
                    startService(new Intent(MyFirebaseMessagingService.this, BackService.class));
                    Log.e("window_ctrl","register = " + windowCtrl);
                }
            }
        }).start();
    }

    /**
     * Called on the worker thread. Only a full_ctrl of "1" waits for an ad. Null, "0" and other
     * values open the window at once. The wait checks up to three times, and each failed check
     * starts a load and then sleeps 20 s, so the wait lasts about 60 s at most.
     */
    private void showFullScreenWindow(PushMessageBean message, String fullAdCondition) {
        //判断消息是否需要展示全屏广告
        if (!"0".equals(message.getFullCtrl())) {
            if ("1".equals(message.getFullCtrl())) {
                //加载广告
                for (int i = 0;i < 3;i++) {
                    // An ad that is already loaded breaks out on the first pass with no sleep.
                    if (AdManager.getInstance(getApplication()).isFullAdLoaded()) {
                        FirebaseTracker.getInstance(getApplication()).logEventWithParam("云消息", "全屏广告", "加载成功");
                        break;
                    }
                    AdManager.getInstance(getApplication()).loadFullAd();
                    Log.e("window_ctrl","load full ad = " +  i);
                    try {
                        Thread.sleep(20000);
                    } catch (InterruptedException e) {
                        // An interruption only cuts the current wait short, and the loop goes on.
                        e.printStackTrace();
                    }
                }
                // This check after the loop catches an ad that finished loading during the last
                // sleep. Otherwise the window is not shown and no id is recorded.
                if (!AdManager.getInstance(getApplication()).isFullAdLoaded()) {
                    FirebaseTracker.getInstance(getApplication()).logEventWithParam("云消息", "全屏广告", "加载失败");
                    return;
                }
            }
        }
        String messageJson = new Gson().toJson(message);
        Intent intent = new Intent(this, WindowWordActivity.class);
        intent.setAction("message");
        Bundle bundle = new Bundle();
        bundle.putString("message", messageJson);
        intent.putExtra("full_ad_condition", fullAdCondition);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A Service context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The id is recorded only once the window has actually been launched.
        PrefsStore.setLastPushMessageId(message.getMessageId());
    }

    //显示信息到通知栏
    private void showNotification(PushMessageBean message, int id) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The custom layout is rebuilt on every call, so no views carry over from an earlier
        // notification.
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_radom_word);
        remoteViews.setTextViewText(R.id.tv_new_title, message.getNewsTitle());//标题
        remoteViews.setTextViewText(R.id.tv_new_content, message.getContent());//内容

        try {
            // The image is loaded at its original size. Any load failure only leaves the image
            // view empty.
            Bitmap bitmap = Glide.with(this).load(message.getNewsImage()).asBitmap().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            remoteViews.setImageViewBitmap(R.id.iv_news_image, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, WebviewActivity.class);
        // Tapping the notification opens WebviewActivity on the message's URL under the
        // "extra.url" extra.
        intent.putExtra("extra.url", message.getUrl());
        // With request code 0 and FLAG_UPDATE_CURRENT, each new notification updates the same
        // PendingIntent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.flashlight)
                .setCustomContentView(remoteViews)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        // The fixed id 5 means each new notification replaces the previous one.
        notificationManager.notify(5, builder.build());
        // The id is recorded even though notifications never check it. This stops a later window
        // message with the same or a lower id from showing.
        PrefsStore.setLastPushMessageId(message.getMessageId());
        FirebaseTracker.getInstance(this).logEvent("云端消息", "云端消息成功显示到通知栏");
    }
}
