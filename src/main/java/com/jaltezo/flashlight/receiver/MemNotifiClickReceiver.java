package com.jaltezo.flashlight.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltezo.flashlight.clean.activity.BoostActivity;

import app.clean.FirebaseTracker;

/**
 * Tap on the low-memory notification: opens the boost screen, as the clean button of
 * MemoryAlertActivity does.
 */
public class MemNotifiClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent boostIntent = new Intent(context, BoostActivity.class);
        // Started from a receiver, so it needs a task of its own.
        boostIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(boostIntent);
        // Logged after the screen is started, so if startActivity throws the event is not logged.
        FirebaseTracker.getInstance(context).logEvent("内存不足通知", "点击");
    }
}
