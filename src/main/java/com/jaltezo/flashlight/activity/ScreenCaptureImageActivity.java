/*
 * Runs in three steps: onCreate asks for screen capture consent, onActivityResult turns the grant
 * into a MediaProjection and hides the floating ball, and after a short delay startCapture mirrors
 * the display into an ImageReader. The first frame that arrives is copied into a bitmap, cropped,
 * written to storage, and the activity finishes. onDestroy then releases the display, reader and
 * projection. The captured flag and the handler are shared by these steps, all of which run on the
 * main thread.
 */
package com.jaltezo.flashlight.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.jaltezo.flashlight.service.LightDetectService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Transparent screen that takes one screenshot through MediaProjection, saves it as a PNG in the
 * app's pictures folder and finishes. However it ends (saved, refused or left), it sends the local
 * "screen_shot_complete" broadcast, on which AssistiveTouchView shows its ball again.
 */
public class ScreenCaptureImageActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;

    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    /**
     * Created on the main thread, so both the delayed start and the image callbacks run there, and
     * onDestroy can drop a pending start.
     */
    private Handler handler = new Handler();
    /**
     * Set by the first frame taken; later frames that still arrive before teardown are closed
     * unread.
     */
    private boolean captured = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // A recreated instance skips a second consent request.
        if (savedInstanceState == null) {
            startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // Refusal or a missing grant ends here; onDestroy still sends the completion broadcast.
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        // The ball stays out of the picture; the completion broadcast brings it back.
        if (LightDetectService.assistiveTouchView != null) {
            LightDetectService.assistiveTouchView.setVisibility(View.GONE);
        }
        // Gives the permission dialog time to leave the screen before the first frame is read.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCapture();
            }
        }, 300);
    }

    private void startCapture() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        // Sized to the real display, system bars included; RGBA_8888 matches the ARGB_8888
        // bitmap's memory layout, so the buffer can be copied in directly.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // Takes the newest frame and discards older queued ones; null means none is ready
                // yet.
                Image image = reader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                if (captured) {
                    image.close();
                    return;
                }
                captured = true;
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                int pixelStride = plane.getPixelStride();
                // Rows may be padded past width * pixelStride; the padding is cut off below.
                int rowPadding = plane.getRowStride() - pixelStride * width;
                // Example: width 1080, pixel stride 4 and row stride 4352 give a padding of 32
                // bytes, so the bitmap is 1088 pixels wide and each buffer row fills exactly one
                // bitmap row.
                Bitmap padded = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                padded.copyPixelsFromBuffer(buffer);
                image.close();
                save(Bitmap.createBitmap(padded, 0, 0, width, height));
                // Finishing leads to onDestroy, which tears down the capture and signals the ball.
                finish();
            }
        }, handler);
        // Mirrors the default display into the reader's surface at the same size and density;
        // frames keep coming until the display is released.
        virtualDisplay = mediaProjection.createVirtualDisplay("screenshot", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
    }

    private void save(Bitmap bitmap) {
        // Falls back to internal files when shared storage is unavailable.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getFilesDir();
        }
        // Named by local time to the second, written with US digits whatever the device locale.
        String name = "Screenshot_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".png";
        File file = new File(dir, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Toast.makeText(this, file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a delayed start that is still pending, so startCapture never runs after teardown.
        handler.removeCallbacksAndMessages(null);
        // Released in reverse order of setup: the display first, then the reader behind its
        // surface, then the projection.
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        if (imageReader != null) {
            imageReader.close();
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
        // Sent on every way out, so the ball never stays hidden.
        if (isFinishing()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("screen_shot_complete"));
        }
    }
}
