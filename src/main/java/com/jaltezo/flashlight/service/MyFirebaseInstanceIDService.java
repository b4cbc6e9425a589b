/*
 * Picks a push topic for the device when the service is created and reports each refreshed
 * Firebase instance ID token. In onCreate, isTestFileReadable decides between the "test" and
 * "flashlight35" topics by trying to open and read a text file on external storage. onTokenRefresh
 * fetches the current token and hands it to saveUserId. saveUserId sends the token to
 * FirebaseTracker as a "user_id" event and logs it.
 */
package com.jaltezo.flashlight.service;

import android.os.Environment;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import app.clean.FirebaseTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {


    @Override
    public void onCreate() {
        super.onCreate();
        // This runs on every service creation and subscribes to exactly one topic. Nothing here
        // unsubscribes from the other topic, so a device can end up in both over time.
        if (isTestFileReadable()) {
            FirebaseMessaging.getInstance().subscribeToTopic("test");
            Log.e("文件读取","file info : test");
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic("flashlight35");
            Log.e("文件读取","file info : flashlight35");
        }

    }

    /**
     * 用于测试推送，当外部存储中的 test.com.scroll.sos.flashlight/test.txt 文件可读时，该用户订阅 test 这个主题
     */
    private boolean isTestFileReadable() {
        String path = "";
        // When storage is not mounted, the path is left empty instead of being built.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getPath() + "/test.com.scroll.sos.flashlight/test.txt";
            Log.e("文件读取","path = " + Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        File file = new File(path);
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String lineTxt = null;
            // The lines are read only to be logged and never change the result. An empty but
            // openable file still returns true.
            while ((lineTxt = bufferedReader.readLine()) != null) {
                Log.e("文件读取","file info : " + lineTxt);
            }
            // The file stream is closed on both the success and the failure path.
            return true;
        } catch (FileNotFoundException e) {
            // A missing file, or one that cannot be opened, means "not readable".
            e.printStackTrace();
            Log.e("文件读取","file info : FileNotFoundException false");
            return false;
        } catch (IOException e) {
            // Any later read error also counts as not readable, even if some lines were already
            // logged.
            e.printStackTrace();
            Log.e("文件读取","file info : IOException false");
            return false;
        }
    }


    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);

        // The new token is passed on to be recorded as analytics data.
        saveUserId(refreshedToken);
    }

    //记录id值
    private void saveUserId(String firebaseToken) {
        // The token is the value of an analytics event named "user_id". FirebaseTracker is given
        // this service as its context.
        FirebaseTracker.getInstance(this).logEvent("user_id", firebaseToken);
        Log.e("id",firebaseToken);
        Log.e("id ===========",firebaseToken);
    }
}
