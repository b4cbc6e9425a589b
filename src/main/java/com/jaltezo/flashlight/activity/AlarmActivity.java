/*
 * Full-screen, full-brightness alarm that swaps the colours of a top and a bottom panel on a timer
 * while a sound loops. A Handler reposts blinkRunnable with the current delay, so the seek bar and
 * the two buttons change the blink speed without restarting the loop. onDestroy stops the sound
 * and removes the pending runnable to end both.
 */
package com.jaltezo.flashlight.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;

import com.scroll.sos.flashlight.R;

import java.io.IOException;

public class AlarmActivity extends Activity implements View.OnClickListener {

	private View topView = null;
	private View bottomView = null;
	/**
	 * The blink interval in milliseconds stays between minDelay and maxDelay, 100 to 1000 ms, and
	 * starts at the slowest.
	 */
	private int maxDelay = 1000;
	private int minDelay = 100;
	private int delay = maxDelay;
	private Handler handler = new Handler();

	private Button backButton = null;

	private SeekBar seekBar;

	private android.widget.FrameLayout.LayoutParams layoutParams = null;
	private float density = 0;

	private MediaPlayer mediaPlayer = null;

	private int topColor = 0xff011eff;
	private int bottomColor = 0xfffe0000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(lp);
		setContentView(R.layout.alarm_layout);

		density = getResources().getDisplayMetrics().density;
		topView = findViewById(R.id.top_view);
		bottomView = findViewById(R.id.bom_view);
		backButton = (Button) findViewById(R.id.back_btn);

		// The first swap comes after the starting 1000 ms delay; each run then schedules the next
		// one.
		handler.postDelayed(blinkRunnable, delay);
		findViewById(R.id.add_btn).setOnClickListener(this);
		findViewById(R.id.cut_btn).setOnClickListener(this);
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		// Style 1 gives blue/red with the alarm sound; any other style value gives white/red with
		// the aid sound. Without a style extra the screen takes style 1.
		if (getIntent().hasExtra("style")) {
			int type = getIntent().getIntExtra("style", 1);
			if (type == 1) {
				topColor = 0xff011eff;
				bottomColor = 0xfffe0000;
				mediaPlayer = MediaPlayer.create(this, R.raw.alarm);
			} else {
				topColor = 0xffffffff;
				bottomColor = 0xffff0000;
				mediaPlayer = MediaPlayer.create(this, R.raw.aid);
			}
		} else {
			mediaPlayer = MediaPlayer.create(this, R.raw.alarm);
		}
		topView.setBackgroundColor(topColor);
		bottomView.setBackgroundColor(bottomColor);
		// MediaPlayer.create returns an already prepared player, so it is stopped and prepared
		// again before start. If prepare throws, start is skipped and the screen blinks with no
		// sound.
		mediaPlayer.setLooping(true);
		try {
			mediaPlayer.stop();
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
		}

		// The bar runs from 0 to 900 and progress p gives a delay of 1000 - p. For example,
		// progress 300 gives 700 ms and the right end gives 100 ms.
		seekBar.setMax(maxDelay - minDelay);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				delay = maxDelay - progress;
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			mediaPlayer.stop();
			mediaPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without this the runnable would keep reposting itself after the activity is gone.
		handler.removeCallbacks(blinkRunnable);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	Runnable blinkRunnable = new Runnable() {
		@Override
		public void run() {
			// The view's selected state serves as the phase flag, so no extra field is needed to
			// know which colour is on top.
			topView.setSelected(!topView.isSelected());
			if (topView.isSelected()) {
				bottomView.setBackgroundColor(topColor);
				topView.setBackgroundColor(bottomColor);
			} else {
				topView.setBackgroundColor(topColor);
				bottomView.setBackgroundColor(bottomColor);
			}
			// The delay is read on every run, so a new seek value applies from the next swap.
			handler.postDelayed(blinkRunnable, delay);
		}
	};

	public void Back(View v) {
		// Finishing leads to onDestroy, which stops the sound and the blink loop.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cut_btn:
			// Both buttons set delay directly as well as moving the bar, because setProgress
			// reports no change when the bar is already at that end.
			delay = maxDelay;
			seekBar.setProgress(0);
			break;

		case R.id.add_btn:
			delay = minDelay;
			seekBar.setProgress(seekBar.getMax());
			break;

		default:
			break;
		}
	}

}
