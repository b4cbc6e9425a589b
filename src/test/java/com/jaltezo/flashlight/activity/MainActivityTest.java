/*
 * Exercises the torch screen under Robolectric against a fake camera whose flash mode shows
 * whether the torch is lit. setUp pauses the choreographer so animations and delayed work move
 * only as idle runs the clock, gives camera 0 torch and off modes, declares a flash, and records
 * the local broadcasts about the toolbar and floating ball settings. Timing tests step the clock
 * and count the milliseconds between flash mode changes; others click views, press back and
 * inspect the dialogs, popups and activity starts that follow. One test swaps in a camera whose
 * open fails, to check the explanation shown when the camera cannot be used.
 */
package com.jaltezo.flashlight.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.jaltezo.flashlight.TestSupport;
import com.jaltezo.flashlight.view.GearView;
import com.scroll.sos.flashlight.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.clean.DateUtils;
import app.clean.PrefsStore;

import static android.hardware.Camera.Parameters.FLASH_MODE_OFF;
import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.jaltezo.flashlight.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/** Camera 0's parameters: every open of that camera shares them. */
	private Camera.Parameters flash;
	/**
	 * Actions of recorded local broadcasts, in the order they arrive.
	 */
	private final List<String> localBroadcasts = new ArrayList<>();

	@Before
	public void setUp() {
		ShadowChoreographer.setPaused(true); // animations run only as the clock is run
		ShadowCamera.clearCameraInfo();
		// Opened once to reach its parameters, then released so the activity can open it.
		Camera camera = Camera.open(0);
		flash = camera.getParameters();
		shadowOf(flash).setSupportedFlashModes(FLASH_MODE_TORCH, FLASH_MODE_OFF);
		camera.release();
		// Declares a flash; the launch test removes it to see the screen light instead.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		IntentFilter filter = new IntentFilter("com.scroll.sos.flashlight.NOTIFICATION_TOOLBAR_CHANGE");
		filter.addAction("com.scroll.sos.flashlight.ASSISTIVE_TOUCH_CHANGE");
		// Registered with LocalBroadcastManager, so only local broadcasts are recorded.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				localBroadcasts.add(intent.getAction());
			}
		}, filter);
	}

	private static void click(View root, int id) {
		// performClick returns true only when a click listener ran, so a view without one fails
		// here.
		assertTrue(root.findViewById(id).performClick());
		// 50 ms lets work posted by the click run.
		idle(50);
	}

	/** Runs the clock in 100 ms steps (every strobe delay is a multiple) until the torch changes. */
	private long untilTorchChanges() {
		// Worked example: a mode that changes after the second step returns 200; with no change
		// the loop stops at 3000, which marks a steady torch.
		String before = flash.getFlashMode();
		long waited = 0;
		while (before.equals(flash.getFlashMode()) && waited < 3000) {
			idle(100);
			waited += 100;
		}
		return waited;
	}

	private static boolean showsLitIcon(MainActivity activity) {
		BitmapDrawable icon = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.light_icon)).getDrawable();
		// Compares pixels with the decoded lit icon, not drawable identity.
		return icon.getBitmap().sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.light_icon_on));
	}

	private static void pressBack(MainActivity activity) {
		// Only the key-down event is sent.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(50);
	}

	private static void drag(View gear, float dx) {
		long now = SystemClock.uptimeMillis();
		// Down at x 200, move by dx, up at the moved point; all three carry the same time.
		gear.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 10, 0));
		gear.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200 + dx, 10, 0));
		gear.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200 + dx, 10, 0));
	}

	private static float segmentWidth(View gear) {
		// One segment is the gear picture's width divided by 22.
		return BitmapFactory.decodeResource(gear.getResources(), R.drawable.gear).getWidth() / 22f;
	}

	@Test
	public void launchLightsTheFlashOrElseTheScreen() throws Exception {
		MainActivity activity = TestSupport.startMain().get();
		// With a flash, launch lights the torch and shows the lit icon.
		assertEquals(FLASH_MODE_TORCH, flash.getFlashMode());
		assertTrue(showsLitIcon(activity));

		// Without a flash the screen light layout is shown instead.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		MainActivity noFlash = TestSupport.startMain().get();
		assertEquals(View.VISIBLE, noFlash.findViewById(R.id.LedLayout).getVisibility());
	}

	@Test
	public void onOffTogglesTheTorch() throws Exception {
		MainActivity activity = TestSupport.startMain().get();
		click(activity.getWindow().getDecorView(), R.id.on_off);
		assertEquals(FLASH_MODE_OFF, flash.getFlashMode());
		assertFalse(showsLitIcon(activity));
		click(activity.getWindow().getDecorView(), R.id.on_off);
		assertEquals(FLASH_MODE_TORCH, flash.getFlashMode());
		assertTrue(showsLitIcon(activity));
	}

	@Test
	public void soundTogglesTheClickSound() throws Exception {
		MainActivity activity = TestSupport.startMain().get();
		View root = activity.getWindow().getDecorView();
		// The pool is a private field, reached by reflection to see which sounds played.
		ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool"));
		// The launch click already played the sound.
		assertTrue(sounds.wasResourcePlayed(R.raw.btnclick));
		click(root, R.id.sound);
		// Cleared after sound is turned off, so any play after it comes from the led click.
		sounds.clearPlayed();
		click(root, R.id.led);
		assertFalse(root.findViewById(R.id.sound).isSelected());
		assertFalse(sounds.wasResourcePlayed(R.raw.btnclick));
		click(root, R.id.sound);
		assertTrue(root.findViewById(R.id.sound).isSelected());
		assertTrue(sounds.wasResourcePlayed(R.raw.btnclick));
	}

	@Test
	public void draggingTheGearToLevelTwoBlinksEverySecond() throws Exception {
		MainActivity activity = TestSupport.startMain().get();
		View gear = activity.findViewById(R.id.topGear);
		// Two segments to the left sets level two.
		drag(gear, -2 * segmentWidth(gear));
		// The first flip comes from a strobe started mid-interval, so its wait is discarded.
		untilTorchChanges();
		assertEquals(1000, untilTorchChanges());
		assertEquals(1000, untilTorchChanges());
	}

	@Test
	public void strobeDelaysFollowTheLevelAndTheSosTableWraps() throws Exception {
		MainActivity activity = TestSupport.startMain().get();
		activity.setStrobeLevel(0);
		// The SOS delay table indexed below.
		int[] sos = {500, 500, 500, 1000, 1000, 1000, 500, 500, 500};
		assertEquals(1000, untilTorchChanges()); // the blink's first flip keeps the torch lit
		assertEquals(500, untilTorchChanges());
		for (int i = 1; i < 13; i++) { // each delay serves one on/off pair, then the table starts again
			// Worked example: i reaches 9 and 9 % 9 is 0, so the table restarts at 500.
			assertEquals(sos[i % 9], untilTorchChanges());
			assertEquals(sos[i % 9], untilTorchChanges());
		}
		for (int level = 2; level <= 10; level++) {
			activity.setStrobeLevel(level);
			// The first wait after a change spans the old interval, so it is discarded.
			untilTorchChanges();
			// Level 2 gives 1000 ms and level 10 gives 200 ms.
			assertEquals("level " + level, 1200 - 100 * level, untilTorchChanges());
		}
		activity.setStrobeLevel(1);
		// Level 1 never flips within the 3000 ms cap, and the torch stays lit.
		assertEquals(3000, untilTorchChanges());
		assertEquals(FLASH_MODE_TORCH, flash.getFlashMode());
	}

	@Test
	public void theGearLevelFollowsTheDragAndItsSnap() {
		final List<Integer> levels = new ArrayList<>();
		// A gear on its own, not attached to the activity; the same view takes every drag, so
		// drags build on each other.
		GearView gear = new GearView(app);
		gear.setLevelChangeListener(new GearView.LevelChangeListener() {
			@Override
			public void onLevelChanged(int level) {
				levels.add(level);
			}
		});
		float[] drags = {-1, 3, 1, -2.6f}; // in segments, from segment 2 (level 1)
		// Each drag reports its level twice, once for the drag and once for the snap.
		int[] expected = {2, 0, 11, 1};
		for (int i = 0; i < drags.length; i++) {
			levels.clear();
			drag(gear, drags[i] * segmentWidth(gear));
			// The snap animates, and the paused choreographer moves it only as the clock runs.
			idle(400);
			assertEquals("drag " + drags[i], Arrays.asList(expected[i], expected[i]), levels);
		}
	}

	@Test
	public void ledOpensAndClosesTheScreenLightAndTheHiddenButtonSetsItsPreference() throws Exception {
		// The preference starts on and the system brightness at 180, to check what the close
		// restores.
		PrefsStore.setScreenOpen(app, true);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 180);
		MainActivity activity = TestSupport.startMain().get();
		View root = activity.getWindow().getDecorView();
		click(root, R.id.led);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.LedLayout).getVisibility());
		// Opening the screen light sets full window brightness.
		assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
		click(root, R.id.ledClose);
		assertEquals(View.GONE, activity.findViewById(R.id.LedLayout).getVisibility());
		// Closing restores the system value: 180 / 255 is about 0.706.
		assertEquals(180 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);

		click(root, R.id.screen_set_btn);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// The popup's checkbox mirrors the preference set before launch.
		CheckBox screenOpen = (CheckBox) popup.getContentView().findViewById(R.id.screen_checkbox);
		assertTrue(screenOpen.isChecked());
		screenOpen.performClick();
		// Unchecking clears the preference and dismisses the popup.
		assertFalse(PrefsStore.isScreenOpen(app));
		assertFalse(popup.isShowing());
	}

	@Test
	public void menuShowsTheListAndSettingSwitchesSendTheirChanges() throws Exception {
		MainActivity activity = TestSupport.startMain().get();
		View root = activity.getWindow().getDecorView();
		View menuList = activity.findViewById(R.id.menu_list);
		click(root, R.id.menu);
		assertEquals(View.VISIBLE, menuList.getVisibility());
		click(root, R.id.menu);
		// A second menu click hides the list as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, menuList.getVisibility());
		click(root, R.id.menu);
		click(root, R.id.setting);
		// Choosing setting hides the list as well as starting SettingActivity.
		assertEquals(View.INVISIBLE, menuList.getVisibility());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
		PreferenceFragment fragment = (PreferenceFragment) setting.getFragmentManager().findFragmentById(R.id.content);
		for (String key : new String[]{"notification_toolbar", "assistive_touch"}) {
			SwitchPreference pref = (SwitchPreference) fragment.findPreference(key);
			// Taps the row whose list position equals the preference's order.
			fragment.getPreferenceScreen().onItemClick(null, null, pref.getOrder(), 0);
			assertTrue(pref.isChecked());
		}
		// The switches' broadcasts are checked after the clock runs, in the order tapped.
		idle(50);
		assertEquals(Arrays.asList("com.scroll.sos.flashlight.NOTIFICATION_TOOLBAR_CHANGE",
				"com.scroll.sos.flashlight.ASSISTIVE_TOUCH_CHANGE"), localBroadcasts);
	}

	@Test
	public void otherPanelTurnsTheTorchOffAndOpensEachScreen() throws Exception {
		MainActivity activity = TestSupport.startMain().get();
		click(activity.getWindow().getDecorView(), R.id.other);
		Dialog panel = ShadowDialog.getLatestDialog();
		assertTrue(panel.isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.other_bg).getVisibility());
		// Cancelling the panel hides its background.
		panel.cancel();
		idle(50);
		assertEquals(View.GONE, activity.findViewById(R.id.other_bg).getVisibility());
		click(activity.getWindow().getDecorView(), R.id.other);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.other_bg).getVisibility());
		int[] items = {R.id.led2, R.id.alarm, R.id.aid, R.id.help, R.id.ballroom, R.id.love};
		// Alarm and aid both open AlarmActivity, told apart by the style extra, 1 or 2.
		Class<?>[] screens = {LedActivity.class, AlarmActivity.class, AlarmActivity.class, HelpActivity.class,
				BallroomActivity.class, LoveActivity.class};
		for (int i = 0; i < items.length; i++) {
			// Each item turns the torch off, so it is lit again before the next one.
			if (!activity.findViewById(R.id.on_off).isSelected()) {
				click(activity.getWindow().getDecorView(), R.id.on_off);
			}
			assertEquals(FLASH_MODE_TORCH, flash.getFlashMode());
			click(panel.getWindow().getDecorView(), items[i]);
			assertEquals(FLASH_MODE_OFF, flash.getFlashMode());
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			if (screens[i] == AlarmActivity.class) {
				assertEquals(items[i] == R.id.alarm ? 1 : 2, started.getIntExtra("style", 0));
			}
		}
	}

	@Test
	public void backOffersTheFloatingBallFirstThenTheExitDialog() throws Exception {
		MainActivity activity = TestSupport.startMain().get();
		pressBack(activity);
		Dialog offer = ShadowDialog.getLatestDialog();
		// Turning the ball on enables it, sends its broadcast once and closes the torch screen.
		click(offer.getWindow().getDecorView(), R.id.bt_turn_on);
		assertTrue(PrefsStore.isAssistiveTouchEnabled(app));
		assertEquals(Arrays.asList("com.scroll.sos.flashlight.ASSISTIVE_TOUCH_CHANGE"), localBroadcasts);
		assertTrue(activity.isFinishing());

		MainActivity again = TestSupport.startMain().get();
		// The offer already appeared today, so back now opens the exit dialog.
		pressBack(again);
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(50);
		assertTrue(again.isFinishing());
	}

	@Test
	public void theFloatingBallOfferComesBackOnANewDayOnly() throws Exception {
		// The offer last appeared a day earlier, so it shows again.
		PrefsStore.setLastAssistiveDialogTime(app, DateUtils.toDateInt(System.currentTimeMillis() - 86400000L));
		MainActivity activity = TestSupport.startMain().get();
		pressBack(activity);
		Dialog offer = ShadowDialog.getLatestDialog();
		// The close icon tells the offer apart from the exit dialog.
		assertNotNull(offer.findViewById(R.id.iv_close));
		// Back while the offer is shown opens the exit dialog.
		pressBack(activity);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		// Closing the offer still finishes the screen.
		click(offer.getWindow().getDecorView(), R.id.iv_close);
		assertTrue(activity.isFinishing());
	}

	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("camera in use");
		}
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void aCameraThatWillNotOpenIsExplained() throws Exception {
		// Without the camera permission, launch asks for it with the permission text.
		shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
		MainActivity denied = TestSupport.startMain().get();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.permission_open_camare), shadowOf(ask).getMessage());
		// Agreeing opens this app's details page in system settings.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(50);
		Intent settings = shadowOf(denied).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());

		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// Reset so the count below holds only the dialogs of the next launch.
		ShadowDialog.reset();
		TestSupport.startMain();
		idle(100);
		// With the permission granted but open failing, exactly one dialog explains the camera is
		// in use.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(app.getString(R.string.camera_useing),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void closeBroadcastFinishesTheTorchScreen() throws Exception {
		MainActivity activity = TestSupport.startMain().get();
		// A global broadcast, not a local one, closes the torch screen.
		app.sendBroadcast(new Intent("com.scroll.sos.flashlight.ACTION_CLOSE_MAIN"));
		idle(50);
		assertTrue(activity.isFinishing());
	}
}
