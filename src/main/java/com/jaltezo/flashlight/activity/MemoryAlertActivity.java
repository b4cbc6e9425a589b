/*
 * Shows a memory warning with a clean button and a close icon. Views are bound through ButterKnife
 * before the listeners are set, since the fields are null until then. Close logs a cancel event
 * and finishes; clean opens BoostActivity, logs a confirm event and finishes. A shown event is
 * logged once in onCreate, each under the same event name.
 */
package com.jaltezo.flashlight.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jaltezo.flashlight.clean.activity.BoostActivity;
import com.scroll.sos.flashlight.R;

import app.clean.FirebaseTracker;

public class MemoryAlertActivity extends Activity {
    @Bind(R.id.bt_clean)
    Button mBtClean;
    @Bind(R.id.iv_close)
    ImageView mIvClose;
    @Bind(R.id.activity_delete_app)
    LinearLayout mActivityDeleteApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_memory);
        // Must run after setContentView so the bound ids exist in the layout.
        ButterKnife.bind(this);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseTracker.getInstance(MemoryAlertActivity.this).logEvent("内存不足弹窗", "取消");
                MemoryAlertActivity.this.finish();
            }
        });
        mBtClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boost screen is started before this one finishes, so the user lands there
                // rather than on the previous screen.
                Intent intent = new Intent(MemoryAlertActivity.this, BoostActivity.class);
                MemoryAlertActivity.this.startActivity(intent);
                FirebaseTracker.getInstance(MemoryAlertActivity.this).logEvent("内存不足弹窗", "确定");
                MemoryAlertActivity.this.finish();
            }
        });
        FirebaseTracker.getInstance(this).logEvent("内存不足弹窗", "显示");
    }
}
