/*
 * Storage-shortage alert screen. Once ButterKnife binds its views, the close icon logs a cancel
 * event and finishes. The clean button starts JunkActivity, logs a confirm event and finishes.
 * Each onCreate also logs a shown event.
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

import com.jaltezo.flashlight.clean.activity.JunkActivity;
import com.scroll.sos.flashlight.R;

import app.clean.FirebaseTracker;

public class StorageAlertActivity extends Activity {

    @Bind(R.id.bt_clean)
    Button mBtClean;
    @Bind(R.id.iv_close)
    ImageView mIvClose;
    @Bind(R.id.activity_delete_app)
    LinearLayout mActivityDeleteApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_storage);
        // Binding must follow setContentView, because the generated binder looks up the three
        // views in the layout just set and fails if any of them is absent.
        ButterKnife.bind(this);

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseTracker.getInstance(StorageAlertActivity.this).logEvent("存储不足弹窗", "取消");
                finish();
            }
        });

        mBtClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StorageAlertActivity.this, JunkActivity.class);
                startActivity(intent);
                // The event is logged after startActivity and before finish, so the junk screen is
                // already requested when this one closes.
                FirebaseTracker.getInstance(StorageAlertActivity.this).logEvent("存储不足弹窗", "确定");
                finish();
            }
        });

        FirebaseTracker.getInstance(this).logEvent("存储不足弹窗","显示");
    }
}
