/*
 * Blank screen that lets the first onResume pass and finishes on the next one. It stays open until
 * the user leaves it and comes back. When it is destroyed it turns the assistive-touch control
 * back on.
 */
package com.jaltezo.flashlight.activity;

import android.app.Activity;
import android.os.Bundle;

import com.jaltezo.flashlight.service.LightDetectService;

/**
 * 再次onResume时finish
 */
public class EmptyActivity extends Activity {

    private String fromExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromExtra = getIntent().getStringExtra("from");
    }

    boolean resumed = false;

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only sets the flag, so finish() only happens on the second resume and
        // any later one.
        if (resumed) {
            finish();
        } else {
            resumed = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The application context is used because this activity is already being torn down.
        LightDetectService.NotificationToolbarManager.sendAssistiveTouchToggle(getApplicationContext(), true);
    }
}
