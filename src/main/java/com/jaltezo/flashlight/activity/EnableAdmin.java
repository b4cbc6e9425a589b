package com.jaltezo.flashlight.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.jaltezo.flashlight.receiver.AdminReceiver;
import com.scroll.sos.flashlight.R;

/**
 * Asks the user to make AdminReceiver a device admin, so the lock slot of the assistive touch
 * board can lock the screen. Finishes on the answer, whatever it is.
 */
public class EnableAdmin extends Activity {
    /**
     * Must only differ from other request codes this activity uses.
     */
    private static final int REQUEST_ADD_ADMIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not asked again when the activity is recreated while the request is open.
        if (savedInstanceState == null) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            // Names the receiver the user is asked to enable. The lock slot needs it enabled.
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, AdminReceiver.class));
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_description));
            startActivityForResult(intent, REQUEST_ADD_ADMIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result finishes. This activity has no content view of its own, so it must not stay
        // behind.
        if (requestCode == REQUEST_ADD_ADMIN) {
            finish();
        }
    }
}
