package com.jaltezo.flashlight.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltezo.flashlight.clean.activity.JunkActivity;

import app.clean.FirebaseTracker;

/**
 * Tap on the low-storage notification: opens the junk screen, as the clean button of
 * StorageAlertActivity does.
 */
public class StoNotifiClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent junkIntent = new Intent(context, JunkActivity.class);
        // Started from a receiver, so it needs a task of its own.
        junkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(junkIntent);
        // Logged after the screen is started, so if startActivity throws the event is not logged.
        FirebaseTracker.getInstance(context).logEvent("存储不足通知", "点击");
    }
}
