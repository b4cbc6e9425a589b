/*
 * Shows a LoveView that spawns clickable items on a full-brightness, always-on screen. When an
 * item is clicked while animButton is hidden, a click sound plays, animButton is placed over the
 * item's on-screen position at its size, the item is removed, and 100 ms later ExplosionField
 * explodes animButton. Spawning stops and the sound pool is released on destroy.
 */
package com.jaltezo.flashlight.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jaltezo.flashlight.view.ExplosionField;
import com.jaltezo.flashlight.view.LoveView;
import com.scroll.sos.flashlight.R;

public class LoveActivity extends Activity {

    private LoveView loveView = null;
    private ExplosionField explosionField = null;
    private Button animButton = null;

    private SoundPool soundPool;
    private int soundId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(lp); // 設置螢幕常亮

        setContentView(R.layout.love_alyout);

        // One stream at a time on the music stream; the clip is loaded now so it is ready by the
        // first click.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
        soundId = soundPool.load(this, R.raw.btnclick, 1);

        animButton = (Button) findViewById(R.id.anim_btn);
        // Attaches the explosion overlay to this activity before any click can call explode.
        explosionField = ExplosionField.attachTo(this);
        loveView = (LoveView) findViewById(R.id.love_view);

        loveView.setViewClick(new LoveView.ViewClickListener() {

            @Override
            public void onViewClick(final View v) {
                // The visibility check ignores further clicks while animButton is already showing.
                if (animButton.getVisibility() != View.VISIBLE) {
                    playClickSound();
                    animButton.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) animButton.getLayoutParams();
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);

                    int x = location[0];
                    int y = location[1];
                    params.width = v.getWidth();
                    // Width is used for both sides, so the button is square even if the clicked
                    // view is not.
                    params.height = v.getWidth();
                    params.leftMargin = x;
                    params.topMargin = y;
                    animButton.setLayoutParams(params);

                    ((ViewGroup) v.getParent()).removeView(v);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            explosionField.explode(animButton);
                        }
                    }, 100);
                }
            }
        });

        loveView.startSpawning();
    }

    public void playClickSound() {
        // Skips playback if the pool is gone or the load returned id 0, which SoundPool uses for a
        // failed load.
        if (soundPool != null && soundId != 0) {
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loveView.stopSpawning();
        soundPool.release();
    }

    public void Back(View view) {
        finish();
    }
}
