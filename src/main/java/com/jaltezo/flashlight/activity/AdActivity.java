/*
 * Shows the ad dialog layout and hides the assistive-touch control for as long as the screen
 * exists. onCreate sends the toggle with false and onDestroy sends it with true, so the two calls
 * always come as a pair over the activity's life.
 */
package com.jaltezo.flashlight.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltezo.flashlight.service.LightDetectService;
import com.scroll.sos.flashlight.R;

public class AdActivity extends Activity {
    FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad_view);
        adContainer = (FrameLayout) findViewById(R.id.adContainer);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        LightDetectService.NotificationToolbarManager.sendAssistiveTouchToggle(this, false);
    }

    @Override
    protected void onDestroy() {
        // The control is restored before super.onDestroy, so it comes back however the screen is
        // closed.
        LightDetectService.NotificationToolbarManager.sendAssistiveTouchToggle(this, true);
        super.onDestroy();
    }
}
