package com.jaltezo.flashlight.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin component of the app; its policy (force-lock, in res/xml/device_admin.xml) lets
 * the lock slot of the assistive touch board call DevicePolicyManager.lockNow.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
