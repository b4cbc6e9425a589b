/*
 * Popup that offers junk cleaning. The close icon logs a cancel event and closes the popup. The
 * clean button opens JunkActivity, logs a confirm event and closes the popup. A display event is
 * logged each time the popup is created. All three events go to FirebaseTracker under the same
 * category with different action strings.
 */
package com.jaltezo.flashlight.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import app.clean.FirebaseTracker;
import com.jaltezo.flashlight.clean.activity.JunkActivity;
import com.scroll.sos.flashlight.R;

/**
 * 垃圾清理弹窗
 */
public class DeleteAppActivity extends Activity {

    /**
     * These fields are filled by ButterKnife.bind through the generated binder and are null before
     * that call.
     */
    @Bind(R.id.bt_clean) Button mBtClean;
    @Bind(R.id.iv_close) ImageView mIvClose;
    @Bind(R.id.activity_delete_app) LinearLayout mActivityDeleteApp;
    @Bind(R.id.tv_message) TextView mTvMessage;

    private String defaultSource = "unKnow";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_app);
        // This must come after setContentView, because the binder looks the views up in the
        // content that was just set.
        ButterKnife.bind(this);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                FirebaseTracker.getInstance(DeleteAppActivity.this).logEvent("垃圾清理弹窗","取消");
                DeleteAppActivity.this.finish();
            }
        });


        mBtClean.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(DeleteAppActivity.this, JunkActivity.class);
                // JunkActivity is started before this popup finishes, so the user moves straight
                // to the cleaner.
                startActivity(intent);
                FirebaseTracker.getInstance(DeleteAppActivity.this).logEvent("垃圾清理弹窗", "确定");
                DeleteAppActivity.this.finish();
            }
        });

        // Logged after both listeners are set, once for each creation of the popup.
        FirebaseTracker.getInstance(this).logEvent("垃圾清理弹窗", "显示");


    }

}
