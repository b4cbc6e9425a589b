/*
 * Drives the torch app's side screens (LED, alarm, help, ballroom and love) under Robolectric.
 * Most of them are launched through an intent built the way the panel builds it, with an optional
 * "style" extra. setUp pauses the choreographer, so animations and posted blinks move only when
 * the shared idle helper runs the clock. That lets each test read colours, visibility, sizes and
 * animation durations at exact moments. Views are found by id and one player is read from a
 * private field, so renaming those ids or fields breaks these tests.
 */
package com.jaltezo.flashlight.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.SeekBar;

import com.scroll.sos.flashlight.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.jaltezo.flashlight.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

/** The screens of the torch screen's "other" panel, started with the intents it sends. */
@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {

	@Before
	public void setUp() {
		ShadowChoreographer.setPaused(true); // animations run only as the clock is run
		// ShadowMediaPlayer rejects a data source that has no registered MediaInfo. Returning a
		// default MediaInfo for every source lets the alarm's player prepare and start, which
		// alarmWithoutAStyleTakesTheFirst relies on.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource sound) {
				return new ShadowMediaPlayer.MediaInfo();
			}
		});
	}

	/**
	 * setup() takes the screen through create, start, resume and visible. A style of 0 or less
	 * sends no extra, so the screen picks its own default; the tests pass 0 for that case and 1 or
	 * 2 to choose a colour pair.
	 */
	private static <T extends Activity> T launch(Class<T> screen, int style) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		if (style > 0) {
			intent.putExtra("style", style);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Reads a view's plain background colour. It throws ClassCastException if the background is
	 * not a ColorDrawable.
	 */
	private static int colour(Activity screen, int id) {
		return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
	}

	/**
	 * Sends one touch at (1,1) whose down time equals its event time. A DOWN followed at once by
	 * an UP is therefore a tap with no hold.
	 */
	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	@Test
	public void ledIsAFullBrightWhiteScreenThatBackCloses() {
		LedActivity led = launch(LedActivity.class, 0);
		// The delta is 0 because BRIGHTNESS_OVERRIDE_FULL is exactly 1.0f.
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, led.getWindow().getAttributes().screenBrightness, 0f);
		// The light view is taken by its position as the first child of the content root. Adding a
		// view before it would break this lookup.
		View light = ((ViewGroup) led.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Color.WHITE, ((ColorDrawable) light.getBackground()).getColor());
		led.onBackPressed();
		assertTrue(led.isFinishing());
	}

	@Test
	public void alarmSwapsItsColoursAtTheChosenSpeed() {
		AlarmActivity alarm = launch(AlarmActivity.class, 1);
		assertEquals(0xff011eff, colour(alarm, R.id.top_view));
		assertEquals(0xfffe0000, colour(alarm, R.id.bom_view));
		// At the default speed the two colours have traded places after 1000 ms of clock.
		idle(1000);
		assertEquals(0xfffe0000, colour(alarm, R.id.top_view));
		assertEquals(0xff011eff, colour(alarm, R.id.bom_view));
		// One click on add_btn pushes the seekbar straight to its max, as the next assert shows.
		alarm.findViewById(R.id.add_btn).performClick();
		SeekBar speed = (SeekBar) alarm.findViewById(R.id.seekbar);
		assertEquals(speed.getMax(), speed.getProgress());
		// Together these run 1100 ms at the fastest speed. The colour expected here is tied to the
		// swap period that the max progress sets.
		idle(1000);
		idle(100);
		assertEquals(0xfffe0000, colour(alarm, R.id.top_view));
		// One click on cut_btn drops progress to 0. The waits that follow pin the timing: there is
		// one swap within 1000 ms of the click and another by 1100 ms.
		alarm.findViewById(R.id.cut_btn).performClick();
		assertEquals(0, speed.getProgress());
		idle(100);
		idle(900);
		assertEquals(0xff011eff, colour(alarm, R.id.top_view));
		idle(100);
		assertEquals(0xfffe0000, colour(alarm, R.id.top_view));
		// The check needs only that the on-screen back button finishes the screen.
		alarm.findViewById(R.id.back_btn).performClick();
		assertTrue(alarm.isFinishing());

		// Style 2 selects the other pair, white over red, through the intent extra.
		AlarmActivity aid = launch(AlarmActivity.class, 2);
		assertEquals(Color.WHITE, colour(aid, R.id.top_view));
		assertEquals(Color.RED, colour(aid, R.id.bom_view));
	}

	@Test
	public void alarmWithoutAStyleTakesTheFirst() {
		// With no style extra, the screen falls back to the same colours as style 1.
		AlarmActivity alarm = launch(AlarmActivity.class, 0);
		assertEquals(0xff011eff, colour(alarm, R.id.top_view));
		// The player is reached by its private field name.
		MediaPlayer sound = ReflectionHelpers.getField(alarm, "mediaPlayer");
		assertTrue(sound.isPlaying());
		// The shadow records the resource id the player was given, which must be the raw alarm
		// sound.
		assertEquals(R.raw.alarm, shadowOf(sound).getSourceResId());
	}

	@Test
	public void helpStopsBlinkingOnceClosed() {
		// The whole lifecycle runs to destroy before the clock moves. The visibility check then
		// shows that no blink ran after destroy, because 2000 ms of live blinking leaves the sign
		// GONE.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().pause().stop().destroy().get();
		idle(2000);
		assertEquals(View.VISIBLE, help.findViewById(R.id.text).getVisibility());
	}

	@Test
	public void helpBlinksItsSignAndResizesIt() {
		HelpActivity help = launch(HelpActivity.class, 0);
		View sign = help.findViewById(R.id.text);
		idle(2000); // the first blink leaves the sign shown, the second hides it
		assertEquals(View.GONE, sign.getVisibility());
		// After add_btn the sign is shown at 1000 ms and hidden again 100 ms later.
		help.findViewById(R.id.add_btn).performClick();
		idle(1000);
		assertEquals(View.VISIBLE, sign.getVisibility());
		idle(100);
		assertEquals(View.GONE, sign.getVisibility());
		// After cut_btn the sign is visible again within 100 ms of the click.
		help.findViewById(R.id.cut_btn).performClick();
		idle(100);
		assertEquals(View.VISIBLE, sign.getVisibility());

		// The step is 20 dp in pixels, rounded. For example it is 20 px at density 1.0 and 30 px
		// at density 1.5.
		int width = sign.getWidth();
		int step = Math.round(20 * help.getResources().getDisplayMetrics().density);
		// A DOWN and an UP with no pause form one press. The test allows the resize 50 ms of clock
		// before it reads the width.
		touch(help.findViewById(R.id.text_add_btn), MotionEvent.ACTION_DOWN);
		touch(help.findViewById(R.id.text_add_btn), MotionEvent.ACTION_UP);
		idle(50);
		assertEquals(width + step, sign.getWidth());
		// The cut button shrinks the sign by the same step, so the width returns exactly to where
		// it started.
		touch(help.findViewById(R.id.text_cut_btn), MotionEvent.ACTION_DOWN);
		touch(help.findViewById(R.id.text_cut_btn), MotionEvent.ACTION_UP);
		idle(50);
		assertEquals(width, sign.getWidth());
		// Blinking keeps running after the resizes.
		idle(800);
		assertEquals(View.VISIBLE, sign.getVisibility());
	}

	@Test
	public void ballroomTurnsTheBallAtTheChosenSpeed() {
		BallroomActivity ballroom = launch(BallroomActivity.class, 0);
		// The rotation only reports started once 100 ms of paused clock has run.
		idle(100);
		Animation turn = ballroom.findViewById(R.id.image).getAnimation();
		assertTrue(turn.hasStarted());
		assertEquals(10000, turn.getDuration());
		// A single add click goes from 10000 ms straight to 500 ms, and a single cut goes straight
		// back. Each button therefore jumps to an end rather than stepping. The second animated
		// view gets the same duration.
		ballroom.findViewById(R.id.add_btn).performClick();
		assertEquals(500, turn.getDuration());
		assertEquals(500, ballroom.findViewById(R.id.view).getAnimation().getDuration());
		ballroom.findViewById(R.id.cut_btn).performClick();
		assertEquals(10000, turn.getDuration());
	}

	@Test
	public void loveFloatsHeartsUpAndATapExplodesOne() {
		LoveActivity love = launch(LoveActivity.class, 0);
		// After 1000 ms at least one heart has been added and has started to move.
		idle(1000);
		ViewGroup hearts = (ViewGroup) love.findViewById(R.id.love_view);
		assertTrue(hearts.getChildCount() > 0);
		View heart = hearts.getChildAt(0);
		// A negative translationY means the heart has risen from where it was placed.
		assertTrue(heart.getTranslationY() < 0);
		// The tap removes the heart from its parent at once, before any clock runs.
		heart.performClick();
		assertTrue(heart.getParent() == null);
		idle(1200); // the explosion starts 100 ms after the tap and hides the heart's stand-in when it ends
		assertEquals(View.GONE, love.findViewById(R.id.anim_btn).getVisibility());
	}
}
