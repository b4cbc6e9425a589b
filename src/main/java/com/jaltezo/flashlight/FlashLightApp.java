/*
 * Application entry point that runs once per process before any activity. It stores itself in a
 * static instance and sets a static enabled flag from the device model. It then starts crash
 * reporting, Facebook app events, the ad manager and a Firebase messaging topic, and records the
 * device id and a first-install date in PrefsStore. The ad manager's static fields are set before
 * its init call, and the two install-date checks run in that order so the second only fills a date
 * still at 0.
 */
package com.jaltezo.flashlight;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import app.clean.AdManager;
import app.clean.DateUtils;
import app.clean.DeviceUtils;
import app.clean.FirebaseTracker;
import app.clean.PrefsStore;

import io.fabric.sdk.android.Fabric;

public class FlashLightApp extends Application {

	/**
	 * Starts true and is cleared only by the device check in onCreate.
	 */
	public static boolean enabled = true;

	public static FlashLightApp instance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		new PreloadTask().execute();
		Fabric.with(this, new Crashlytics());
		// Matches API 22 (Android 5.1) only. Brand and device names are lower-cased first, so the
		// comparison ignores case; on any other version enabled stays true.
		if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 && (Build.BRAND.toLowerCase().equals("xiaomi") || android.os.Build.DEVICE.toLowerCase().equals("a0001") || android.os.Build.DEVICE.toLowerCase().equals("mako"))) {
			enabled = false;
		}
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		// The static flag and tracker are assigned before getInstance(...).init runs, so both are
		// already in place when init is called.
		AdManager.initialized = true;
		AdManager.tracker = FirebaseTracker.getInstance(this);
		AdManager.getInstance(getApplicationContext()).init("");


		//初始化firebase
		FirebaseApp.initializeApp(this);
		FirebaseMessaging.getInstance().subscribeToTopic("flashlight35");

		System.out.println("time1--------------------" + System.currentTimeMillis());

		// The device id is written again on every process start.
		PrefsStore.setDeviceId(this, DeviceUtils.getDeviceId(this));

		if (!PrefsStore.isFirstLaunch(this)) { //将首次安装时间设为前一天
			PrefsStore.setFirstInstallTime(this, DateUtils.toDateInt(System.currentTimeMillis()) - 1);
		}
		// A stored 0 means no install date yet. This check runs after the branch above, so a date
		// written there is kept and not overwritten with today.
		if (PrefsStore.getFirstInstallTime(this) == 0) {
			PrefsStore.setFirstInstallTime(this, DateUtils.toDateInt(System.currentTimeMillis()));
		}

	}

	class PreloadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}
}
