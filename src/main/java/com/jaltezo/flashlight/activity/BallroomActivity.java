/*
 * Disco-ball screen that rotates a background image and a ball image about their centres at full
 * brightness. The twelve bitmaps are decoded once in loadDrawables. Each repeat of the background
 * rotation advances index and swaps in the next background/ball pair. The seek bar and the two
 * buttons set the rotation duration of both animations together. onDestroy stops the animations
 * and then drops the drawables.
 */
package com.jaltezo.flashlight.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.scroll.sos.flashlight.R;

public class BallroomActivity extends Activity implements View.OnClickListener {

	private ImageView bgView = null;
	private ImageView imageView;
	private Handler handler = new Handler();
	private RotateAnimation bgAnimation = null;
	private RotateAnimation imageAnimation = null;
	/**
	 * Number of the pair shown after the last repeat, kept between 1 and 6.
	 */
	private int index = 1;
	/**
	 * Rotation duration in milliseconds, between minDuration (500) and maxDuration (10000). A
	 * larger value means a slower turn.
	 */
	private int maxDuration = 10000;
	private int minDuration = 500;
	private int duration = maxDuration;

	private Drawable bg1, bg2, bg3, bg4, bg5, bg6 = null;
	private Drawable img1, img2, img3, img4, img5, img6 = null;

	private SeekBar seekBar;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(lp);
		setContentView(R.layout.ballroom_layout);
		loadDrawables();
		bgView = (ImageView) findViewById(R.id.view);
		imageView = (ImageView) findViewById(R.id.image);
		// Each animation turns 0 to 360 degrees about the view's centre, repeats forever and
		// reverses on each repeat. The views therefore swing back and forth at a constant linear
		// speed instead of spinning one way.
		bgAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		bgAnimation.setRepeatCount(Animation.INFINITE);
		bgAnimation.setRepeatMode(Animation.REVERSE);
		bgAnimation.setInterpolator(new LinearInterpolator());
		bgAnimation.setDuration(maxDuration);

		imageAnimation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		imageAnimation.setRepeatCount(Animation.INFINITE);
		imageAnimation.setRepeatMode(Animation.REVERSE);
		imageAnimation.setInterpolator(new LinearInterpolator());
		imageAnimation.setDuration(maxDuration);

		findViewById(R.id.add_btn).setOnClickListener(this);
		findViewById(R.id.cut_btn).setOnClickListener(this);

		// Only the background animation has a listener, so images change once per background
		// repeat, and both views switch together.
		bgAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

				// index starts at 1, so the first repeat shows pair 2. The wrap from 7 back to 1
				// means pair 1 returns on the sixth repeat.
				index++;
				if (index > 6) {
					index = 1;
				}
				switch (index) {
				case 1:
					bgView.setBackgroundDrawable(bg1);
					imageView.setBackgroundDrawable(img1);
					break;

				case 2:
					bgView.setBackgroundDrawable(bg2);
					imageView.setBackgroundDrawable(img2);
					break;

				case 3:
					bgView.setBackgroundDrawable(bg3);
					imageView.setBackgroundDrawable(img3);
					break;

				case 4:
					bgView.setBackgroundDrawable(bg4);
					imageView.setBackgroundDrawable(img4);
					break;

				case 5:
					bgView.setBackgroundDrawable(bg5);
					imageView.setBackgroundDrawable(img5);
					break;

				case 6:
					bgView.setBackgroundDrawable(bg6);
					imageView.setBackgroundDrawable(img6);
					break;

				default:
					break;
				}

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});

		bgView.startAnimation(bgAnimation);
		imageView.startAnimation(imageAnimation);

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		// The bar runs from 0 to 9500 and progress p gives a duration of 10000 - p. For example,
		// the right end gives 500 ms per turn and the left end 10000 ms.
		seekBar.setMax(maxDuration - minDuration);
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
				duration = maxDuration - progress;
				// Both animations get the same value, so the two views keep turning in step.
				bgAnimation.setDuration(duration);
				imageAnimation.setDuration(duration);
			}
		});

	}

	/**
	 * All pairs are decoded here up front, so the repeat listener only swaps references and never
	 * decodes during the animation.
	 */
	private void loadDrawables() {
		/**
		 * 背景图
		 */
		bg1 = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
				R.drawable.ballroom_bg1));
		bg2 = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
				R.drawable.ballroom_bg2));
		bg3 = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
				R.drawable.ballroom_bg3));
		bg4 = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
				R.drawable.ballroom_bg4));
		bg5 = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
				R.drawable.ballroom_bg5));
		bg6 = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
				R.drawable.ballroom_bg6));

		/**
		 * 彩球图片
		 */

		img1 = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
				R.drawable.ballroom_img1));
		img2 = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
				R.drawable.ballroom_img2));
		img3 = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
				R.drawable.ballroom_img3));
		img4 = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
				R.drawable.ballroom_img4));
		img5 = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
				R.drawable.ballroom_img5));
		img6 = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
				R.drawable.ballroom_img6));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The animations are cleared before the fields are nulled, so no further repeat callback
		// can set a nulled drawable; nulling then lets the bitmaps be collected.
		bgView.clearAnimation();
		imageView.clearAnimation();
		bg1 = null;
		bg2 = null;
		bg3 = null;
		bg4 = null;
		bg5 = null;
		bg6 = null;

		img1 = null;
		img2 = null;
		img3 = null;
		img4 = null;
		img5 = null;
		img6 = null;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.add_btn:
			// The new duration reaches the animations only through setProgress and
			// onProgressChanged. When the bar is already at this end no change is reported, and
			// the animations already have this duration.
			duration = minDuration;
			seekBar.setProgress(seekBar.getMax());
			break;

		case R.id.cut_btn:

			duration = maxDuration;
			seekBar.setProgress(0);
			break;

		default:
			break;
		}
	}

	public void Back(View v) {
		finish();
	}
}
