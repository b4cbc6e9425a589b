/*
 * Sets up one window in onCreate and fills it with a single white view; the light comes from the
 * window flags and the brightness override, not from the camera.
 */
package com.jaltezo.flashlight.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen light: a full-screen white view at full brightness that keeps the screen on. Back
 * finishes it.
 */
public class LedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes last here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Overrides brightness for this window only; the system setting is left unchanged.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(lp); // 設置螢幕常亮

        View lightView = new View(this);
        lightView.setBackgroundColor(Color.WHITE);
        setContentView(lightView);
    }
}
