/*
 * Drives LightDetectService in Robolectric and reads its overlays straight from the window
 * manager. startService finds the panel among the added views and takes the ball from the
 * service's static field. touch, click and tapSetting feed events and then advance the main
 * looper, so posted work runs before the assertions. Alerts are steered through the shadow
 * ActivityManager and StatFs, with the "flashlight" preference timestamps moved back by hand.
 * next() takes each started activity off Robolectric's queue, so assertions see the started
 * intents in order.
 */
package com.jaltezo.flashlight;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltezo.flashlight.activity.AdActivity;
import com.jaltezo.flashlight.activity.EmptyActivity;
import com.jaltezo.flashlight.activity.EnableAdmin;
import com.jaltezo.flashlight.activity.MainActivity;
import com.jaltezo.flashlight.activity.MemoryAlertActivity;
import com.jaltezo.flashlight.activity.ScreenCaptureImageActivity;
import com.jaltezo.flashlight.activity.SettingActivity;
import com.jaltezo.flashlight.activity.StorageAlertActivity;
import com.jaltezo.flashlight.clean.activity.BoostActivity;
import com.jaltezo.flashlight.clean.activity.CleanActivity;
import com.jaltezo.flashlight.clean.activity.JunkActivity;
import com.jaltezo.flashlight.receiver.AdminReceiver;
import com.jaltezo.flashlight.select.SelectActivity;
import com.jaltezo.flashlight.service.LightDetectService;
import com.jaltezo.flashlight.theme.activity.ThemeActivity;
import com.scroll.sos.flashlight.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.clean.AssistiveTouchBoardView;
import app.clean.AssistiveTouchView;
import app.clean.BroadcastSender;
import app.clean.MemoryUtils;
import app.clean.PrefsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 5: the floating ball, its panel, themes, the toolbar and the screen-on alerts, from
 * LightDetectService on. Robolectric's screen is 320x470 px, so the 38 px ball moves within
 * (0..282, 0..432) and starts at (282, 235).
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingToolsTest {

	private Application app;
	private ServiceController<LightDetectService> service;
	private AssistiveTouchBoardView board;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Granted up front because the service adds its ball and panel to the window manager as
		// overlays.
		ShadowSettings.setCanDrawOverlays(true);
		// as MainActivity's "turn on" button does
		PrefsStore.setAssistiveTouchEnabled(app, true);
		// 0 permille used and 5000 of 10000 MB free keep both alerts quiet unless a test lowers
		// them.
		memoryUsed(0);
		storage(10000, 5000);
	}

	@After
	public void tearDown() {
		// Null when a test never started the service or, as the kill-time test does, has already
		// destroyed it itself.
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void theBallShowsSnapsToAnEdgeAndOpensThePanel() throws Exception {
		TestSupport.startMain();
		// The intent the main activity sent is the one used to start the service, so this covers
		// the real start path.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LightDetectService.class.getName(), started.getComponent().getClassName());
		startService(started);
		assertTrue(ball().isAttachedToWindow());
		assertEquals(View.VISIBLE, ball().getVisibility());

		// dragged to (132, 85): the top edge is the nearest
		WindowManager.LayoutParams spot = drag(300, 250, 150, 100);
		// From the start at (282, 235) the drag moves by (-150, -150), giving (132, 85); the top
		// edge at distance 85 beats the left edge at 132.
		assertEquals(132, spot.x);
		assertEquals(0, spot.y);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The snapped spot is saved under initX and initY.
		assertEquals(132, prefs.getInt("initX", -1));
		assertEquals(0, prefs.getInt("initY", -1));

		assertEquals(View.GONE, board.getVisibility());
		tapBall();
		assertEquals(View.VISIBLE, board.getVisibility());
		assertEquals(View.GONE, ball().getVisibility());
	}

	@Test
	public void aDragSnapsToTheNearestEdgeAndAShortMoveIsATap() {
		startService(null);
		// to (22, 245): left edge
		WindowManager.LayoutParams spot = drag(300, 250, 40, 260);
		// From (282, 235) the move (-260, +10) gives (22, 245), and 22 to the left edge is the
		// smallest distance.
		assertEquals(0, spot.x);
		assertEquals(245, spot.y);
		// below the screen: held at 432, the bottom edge
		spot = drag(10, 250, 100, 1000);
		// From (0, 245) the move (+90, +750) gives y = 995, so x stays at 90 and only y is
		// limited.
		assertEquals(90, spot.x);
		assertEquals(432, spot.y);
		// to (270, 292): right edge
		spot = drag(100, 440, 280, 300);
		// From (90, 432) the move (+180, -140) gives (270, 292), and the 12 px to the right edge
		// wins.
		assertEquals(282, spot.x);
		assertEquals(292, spot.y);
		assertEquals(View.GONE, board.getVisibility());

		// A (3, 2) move counts as a tap: the panel opens and initY keeps 292 instead of a new spot
		// being saved.
		drag(280, 300, 283, 302);
		assertEquals(View.VISIBLE, board.getVisibility());
		assertEquals(292, PreferenceManager.getDefaultSharedPreferences(app).getInt("initY", -1));
	}

	@Test
	public void theSlotsRunTheirActions() {
		startService(null);
		tapBall();
		// Default slots before any edit: slot 1 opens CleanActivity, slot 3 opens MainActivity,
		// slot 2 asks for device admin, and slot 4 goes home.
		click(R.id.iv_1);
		assertStarted(CleanActivity.class);
		tapBall();
		click(R.id.iv_3);
		assertStarted(MainActivity.class);
		tapBall();
		click(R.id.iv_2);
		assertStarted(EnableAdmin.class);
		// Once AdminReceiver is an active admin, slot 2 locks the screen instead of starting
		// EnableAdmin.
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(app, AdminReceiver.class));
		tapBall();
		click(R.id.iv_2);
		assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
		tapBall();
		click(R.id.iv_4);
		// Slot 4 broadcasts the close action, starts the home screen and leaves the ball shown.
		assertEquals("com.scroll.sos.flashlight.ACTION_CLOSE_MAIN", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertTrue(next().hasCategory(Intent.CATEGORY_HOME));
		assertEquals(View.VISIBLE, ball().getVisibility());

		// as SelectActivity leaves the slots after two picks
		PrefsStore.setTouchBoardSlot1(app, "Battery");
		PrefsStore.setTouchBoardSlot3(app, "ScreenShot");
		// Restarted so that a fresh board is built after the slot values change.
		service.destroy();
		startService(null);
		tapBall();
		click(R.id.iv_1);
		assertEquals(Settings.ACTION_BATTERY_SAVER_SETTINGS, next().getAction());
		tapBall();
		click(R.id.iv_3);
		ActivityController<ScreenCaptureImageActivity> capture =
				Robolectric.buildActivity(ScreenCaptureImageActivity.class, assertStarted(ScreenCaptureImageActivity.class)).setup();
		// hidden as for a capture; the capture is asked for, refused, and the ball comes back
		ball().setVisibility(View.GONE);
		// Robolectric does not carry out the capture request, so the test answers it with
		// RESULT_CANCELED by hand.
		Intent ask = shadowOf(capture.get()).getNextStartedActivityForResult().intent;
		shadowOf(capture.get()).receiveResult(ask, android.app.Activity.RESULT_CANCELED, null);
		capture.destroy();
		idle(100);
		// 100 ms of looper time after the capture screen is destroyed is enough for the ball to be
		// shown again.
		assertEquals(View.VISIBLE, ball().getVisibility());
	}

	@Test
	public void thePanelControlsWork() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Ring volume starts at 4, so one step each way gives 3 and then 4 again.
		audio.setStreamVolume(AudioManager.STREAM_RING, 4, 0);
		startService(null);
		tapBall();
		click(R.id.voiceDown);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
		click(R.id.voiceUp);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));

		click(R.id.iv_random_theme);
		String theme = PrefsStore.getThemeId(app);
		// The regex allows a single digit, so the random pick is expected among theme0 to theme9.
		// For example, theme3 must come with the icon theme_3_icon and the theme3 drawable as the
		// panel background.
		assertTrue(theme, theme.matches("theme[0-9]"));
		assertEquals(theme.replace("theme", "theme_") + "_icon", PrefsStore.getIconId(app));
		assertEquals(drawable(theme), shadowOf(board.findViewById(R.id.root).getBackground()).getCreatedFromResId());

		click(R.id.iv_theme);
		assertStarted(ThemeActivity.class);
		// Opening the theme screen also closes the panel.
		assertEquals(View.GONE, board.getVisibility());

		tapBall();
		click(R.id.iv_edit);
		// In edit mode a slot's div empties it; a click on the emptied slot icon then opens
		// SelectActivity for that slot.
		click(R.id.div_1);
		assertFalse(PrefsStore.isSlot1Filled(app));
		click(R.id.iv_1);
		pick(assertStarted(SelectActivity.class), "Battery");
		assertEquals("Battery", PrefsStore.getTouchBoardSlot1(app));
		assertEquals(app.getString(R.string.battery), ((TextView) board.findViewById(R.id.tv_1)).getText().toString());
		// The label updates in place and the panel stays open after the pick.
		assertEquals(View.VISIBLE, board.getVisibility());

		// a tap beside the panel's box
		touch(board, MotionEvent.ACTION_DOWN, 5, 5);
		touch(board, MotionEvent.ACTION_UP, 5, 5);
		// The release closes the panel and brings the ball back once 300 ms of looper time have
		// run.
		idle(300);
		assertEquals(View.GONE, board.getVisibility());
		assertEquals(View.VISIBLE, ball().getVisibility());
	}

	@Test
	public void aThemePickChangesThePanelAndTheBall() {
		startService(null);
		tapBall();
		click(R.id.iv_theme);
		ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class, next()).setup().get();
		List<View> cells = new ArrayList<>();
		find(themes.getWindow().getDecorView(), R.id.theme_id, null, cells);
		// Every theme cell carries a theme_id tag, and eleven are found.
		assertEquals(11, cells.size());
		// The second find appends to the same list, so the theme5 cell is the last entry, at index
		// 11.
		find(themes.getWindow().getDecorView(), R.id.theme_id, "theme5", cells);
		cells.get(cells.size() - 1).performClick();
		idle(300);

		touch(ball(), MotionEvent.ACTION_DOWN, 100, 100);
		ImageView icon = (ImageView) ball().findViewById(R.id.assistive_touch);
		// The icon is checked while the ball is pressed, between the down and the up.
		assertEquals(R.drawable.theme_5_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		touch(ball(), MotionEvent.ACTION_UP, 100, 100);
		idle(300);
		// The release opens the panel, which now has the theme5 background.
		assertEquals(R.drawable.theme5, shadowOf(board.findViewById(R.id.root).getBackground()).getCreatedFromResId());
	}

	@Test
	public void theSettingSwitchesShowAndHideTheToolbarAndTheBall() {
		startService(null);
		ListView settings = (ListView) Robolectric.buildActivity(SettingActivity.class).setup().get()
				.findViewById(android.R.id.list);
		tapSetting(settings, 0);
		// Row 0 toggles the toolbar; id 1 is NotificationHelper's toolbar id, and the ongoing flag
		// must be set.
		Notification toolbar = shadowOf(notifications).getNotification(1);
		assertTrue((toolbar.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		tapSetting(settings, 0);
		assertNull(shadowOf(notifications).getNotification(1));
		// Row 1 toggles the ball.
		tapSetting(settings, 1);
		assertEquals(View.GONE, ball().getVisibility());
		tapSetting(settings, 1);
		assertEquals(View.VISIBLE, ball().getVisibility());
	}

	@Test
	public void alertsAreTwoDialogsAnHourApartThenHourlyNotifications() throws Exception {
		startService(null);
		// 800 permille used, 80%, makes memory low; walkAlerts then steps through the memory
		// alert, with notification id 0.
		memoryUsed(800);
		walkAlerts(MemoryAlertActivity.class, "lastdialogmemorytime", BoostActivity.class, 0);
		memoryUsed(0);
		// Memory back at 0 and 100 MB free of 10000 make only storage low; its notification uses
		// id 2.
		storage(10000, 100);
		walkAlerts(StorageAlertActivity.class, "lastdialogstoragetime", JunkActivity.class, 2);
	}

	@Test
	public void memoryFromSeventyPercentAndStorageUnder200MbOrTenPercentAreLow() {
		startService(null);
		// 695 leaves 69.5% used, under the 70% line; 705 gives 70.5%, which alerts.
		assertAlert(695, 10000, 5000, null);
		assertAlert(705, 10000, 5000, MemoryAlertActivity.class);
		// 199 MB free is under 200 MB. 201 of 1990 MB is 10.1% free and above 200 MB, so there is
		// no alert. 205 of 2100 MB is 9.8% free, under 10%.
		assertAlert(0, 1000, 199, StorageAlertActivity.class);
		assertAlert(0, 1990, 201, null);
		assertAlert(0, 2100, 205, StorageAlertActivity.class);
		// both low: the memory alert comes as a notification
		assertAlert(800, 2100, 205, StorageAlertActivity.class);
		// Id 0 is the memory notification, posted while the storage dialog takes the screen.
		assertNotNull(shadowOf(notifications).getNotification(0));
	}

	@Test
	public void slotEditsOutliveTheBoardAndTheAppStart() {
		startService(null);
		tapBall();
		click(R.id.iv_edit);
		click(R.id.div_2);
		// closed in edit mode, the panel opens out of it
		touch(board, MotionEvent.ACTION_DOWN, 5, 5);
		touch(board, MotionEvent.ACTION_UP, 5, 5);
		idle(300);
		tapBall();
		click(R.id.iv_edit);
		// With slot 2 empty, iv_2 shows in edit mode and hides again when iv_edit leaves that
		// mode.
		assertEquals(View.VISIBLE, board.findViewById(R.id.iv_2).getVisibility());
		click(R.id.iv_edit);
		assertEquals(View.GONE, board.findViewById(R.id.iv_2).getVisibility());

		// a new board (service restart) fills the slot that was empty when it was built, and empties it
		service.destroy();
		startService(null);
		tapBall();
		click(R.id.iv_edit);
		click(R.id.iv_2);
		pick(assertStarted(SelectActivity.class), "ScreenShot");
		// A slot the new board saw as empty when it was built can be filled and then emptied
		// again.
		assertTrue(PrefsStore.isSlot2Filled(app));
		click(R.id.div_2);
		assertFalse(PrefsStore.isSlot2Filled(app));

		click(R.id.div_1);
		click(R.id.iv_1);
		pick(assertStarted(SelectActivity.class), "Battery");
		// Running the application start again keeps the picked slot instead of resetting it.
		app.onCreate();
		assertEquals("Battery", PrefsStore.getTouchBoardSlot1(app));
	}

	@Test
	public void adAndEmptyActivitiesHideAndRestoreTheBall() {
		startService(null);
		ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, new Intent(app, AdActivity.class)).setup();
		idle(100);
		// AdActivity hides the ball while it is up, and its destroy shows the ball again.
		assertEquals(View.GONE, ball().getVisibility());
		ad.pause().stop().destroy();
		idle(100);
		assertEquals(View.VISIBLE, ball().getVisibility());

		Robolectric.buildActivity(AdActivity.class, new Intent(app, AdActivity.class)).setup();
		// With an AdActivity still open, an EmptyActivity run through its lifecycle also restores
		// the ball.
		Robolectric.buildActivity(EmptyActivity.class, new Intent(app, EmptyActivity.class)).setup().pause().stop().destroy();
		idle(100);
		assertEquals(View.VISIBLE, ball().getVisibility());
		// Both screens must be declared in the manifest to resolve.
		assertNotNull(app.getPackageManager().resolveActivity(new Intent(app, AdActivity.class), 0));
		assertNotNull(app.getPackageManager().resolveActivity(new Intent(app, EmptyActivity.class), 0));
	}

	@Test
	public void aRestartedServiceLeavesNoOldOverlaysOrReceivers() {
		startService(null);
		View oldCheck = LightDetectService.keyboardCheckView;
		AssistiveTouchView oldBall = ball();
		AssistiveTouchBoardView oldBoard = board;
		service.destroy();
		startService(null);
		// Destroying the service takes its keyboard-check view off the window.
		assertFalse(oldCheck.isAttachedToWindow());

		oldBall.setVisibility(View.GONE);
		// Neither broadcast may reach the old ball; it stays GONE, which shows the old service's
		// receivers are gone.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("screen_shot_complete"));
		tapBall();
		click(R.id.iv_edit);
		click(R.id.div_1);
		click(R.id.iv_1);
		pick(assertStarted(SelectActivity.class), "Battery");
		assertEquals(View.GONE, oldBall.getVisibility());
		// The slot change reaches only the new board; the old one keeps the boost label.
		assertEquals(app.getString(R.string.boost), ((TextView) oldBoard.findViewById(R.id.tv_1)).getText().toString());
	}

	@Test
	public void beforeApi22TheBatterySlotOpensBatteryUsage() {
		PrefsStore.setTouchBoardSlot1(app, "Battery");
		startService(null);
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is faked as 21 only around the tap and restored in finally, so a failing click
		// cannot leak the value into later tests.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
		try {
			tapBall();
			click(R.id.iv_1);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, next().getAction());
	}

	@Test
	public void theThemeScreenMarksAPanelPickAndLetsGoWhenClosed() {
		PrefsStore.setThemeId(app, "theme10");
		startService(null);
		ActivityController<ThemeActivity> screen = Robolectric.buildActivity(ThemeActivity.class).setup();
		tapBall();
		click(R.id.iv_random_theme);
		String theme = PrefsStore.getThemeId(app);
		List<View> cells = new ArrayList<>();
		find(screen.get().getWindow().getDecorView(), R.id.theme_id, theme, cells);
		// The theme screen, still open, marks the cell of the panel's random pick.
		assertTrue(cells.get(0).findViewById(R.id.iv_select).isSelected());

		screen.pause().stop().destroy();
		// Sent after the screen is destroyed; its selected theme must stay the panel's pick, so
		// the destroyed screen no longer listens.
		BroadcastSender.sendThemeActivityChange(app, "theme10");
		idle(100);
		assertEquals(theme, screen.get().getSelectedTheme());
	}

	@Test
	public void bootStartsTheService() {
		// Goes through BootReceiver, which starts LightDetectService.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(100);
		assertEquals(LightDetectService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void theKillTimeIsOnTheClockTheServiceWrites() throws Exception {
		startService(null);
		service.destroy();
		service = null;
		// More than a second passes between the destroy and the next start, so the logged kill
		// time must be at least 1.
		Thread.sleep(1100);
		TestSupport.startMain();
		final List<String> seconds = new ArrayList<>();
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
					if (item.msg.startsWith("杀死时间_图标进入 ")) {
						// Keeps the text after the last '=' of a matching analytics log line,
						// which is parsed as seconds.
						seconds.add(item.msg.replaceAll(".*=", ""));
					}
				}
				return !seconds.isEmpty();
			}
		});
		long killed = Long.parseLong(seconds.get(0));
		// Accepts 1 to 59 seconds, covering the 1.1 s slept and staying under a minute.
		assertTrue("" + killed, killed >= 1 && killed < 60);
	}

	/**
	 * Steps one alert kind through its hour rule. The first screen-on opens the dialog, and an
	 * immediate second does nothing. After an hour the dialog comes again, and after another hour
	 * a notification with the given id comes instead. A screen-on within the hour does not post it
	 * again. After a further hour it returns, and its tap opens the cleaning screen.
	 */
	private void walkAlerts(Class<?> dialog, String timeKey, Class<?> cleaner, int id) throws Exception {
		notifications.cancelAll();
		screenOn();
		assertStarted(dialog);
		screenOn();
		assertNull(next());
		anHourPasses(timeKey);
		screenOn();
		assertStarted(dialog);
		anHourPasses(timeKey);
		screenOn();
		assertNull(next());
		assertNotNull(shadowOf(notifications).getNotification(id));
		notifications.cancelAll();
		screenOn();
		assertNull(shadowOf(notifications).getNotification(id));
		anHourPasses(timeKey);
		screenOn();
		assertNull(next());
		shadowOf(notifications).getNotification(id).contentIntent.send();
		idle(100);
		assertStarted(cleaner);
	}

	private void assertAlert(int usedPermille, long totalMb, long freeMb, Class<?> expected) {
		// Clears the stored dialog times so each case starts as if no alert had been shown.
		app.getSharedPreferences("flashlight", Context.MODE_PRIVATE).edit().clear().commit();
		notifications.cancelAll();
		memoryUsed(usedPermille);
		storage(totalMb, freeMb);
		screenOn();
		if (expected == null) {
			assertNull(next());
		} else {
			assertStarted(expected);
		}
	}

	private void anHourPasses(String timeKey) {
		SharedPreferences prefs = app.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
		// Moves the last alert time back by one hour and one second, so the next check sees more
		// than an hour gone; an unset key becomes -3601000.
		prefs.edit().putLong(timeKey, prefs.getLong(timeKey, 0) - 3601000L).commit();
	}

	private void memoryUsed(int permille) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// For example, 800 permille leaves 200 thousandths of total memory available, so 80%
		// counts as used.
		info.availMem = MemoryUtils.getTotalMemory(app) / 1000 * (1000 - permille);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
	}

	private void storage(long totalMb, long freeMb) {
		// Blocks per MB at the shadow StatFs block size; total, free and available blocks are
		// registered for "/", with free and available equal.
		int blocksPerMb = 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
		ShadowStatFs.registerStats("/", (int) totalMb * blocksPerMb, (int) freeMb * blocksPerMb, (int) freeMb * blocksPerMb);
	}

	private void screenOn() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle(100);
	}

	private void startService(Intent intent) {
		// Created and started with flags 0 and start id 1.
		service = Robolectric.buildService(LightDetectService.class, intent).create().startCommand(0, 1);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			// The panel is found among the views the window manager holds; the ball comes from the
			// service's static field instead.
			if (view instanceof AssistiveTouchBoardView) {
				board = (AssistiveTouchBoardView) view;
			}
		}
		// Robolectric's window has no status bar, which KeyboardCheckView takes for full screen
		LightDetectService.keyboardCheckView.layout(0, 24, 0, 470);
		idle(100);
	}

	private AssistiveTouchView ball() {
		return LightDetectService.assistiveTouchView;
	}

	private WindowManager.LayoutParams drag(int fromX, int fromY, int toX, int toY) {
		touch(ball(), MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(ball(), MotionEvent.ACTION_MOVE, toX, toY);
		touch(ball(), MotionEvent.ACTION_UP, toX, toY);
		// One second of looper time runs before the layout params are read, so work posted by the
		// release has run.
		idle(1000);
		return (WindowManager.LayoutParams) ball().getLayoutParams();
	}

	private void tapBall() {
		touch(ball(), MotionEvent.ACTION_DOWN, 100, 100);
		touch(ball(), MotionEvent.ACTION_UP, 100, 100);
		idle(300);
	}

	private static void touch(View view, int action, int x, int y) {
		// Down time and event time are both 0, so every event of a gesture carries the same time.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void click(int id) {
		board.findViewById(id).performClick();
		idle(300);
	}

	private void tapSetting(ListView list, int position) {
		// getChildAt(position) matches the row only while the list is scrolled to its top, as it
		// is here.
		list.performItemClick(list.getChildAt(position), position, position);
		idle(100);
	}

	private void pick(Intent select, String feature) {
		SelectActivity picker = Robolectric.buildActivity(SelectActivity.class, select).setup().get();
		List<View> found = new ArrayList<>();
		find(picker.getWindow().getDecorView(), R.id.select_text, feature, found);
		// The first view tagged with the feature name is clicked, and the pick must finish the
		// selector.
		found.get(0).performClick();
		idle(300);
		assertTrue(picker.isFinishing());
	}

	/** Collects the views whose tag under the key equals the value (any tag when it is null). */
	private static void find(View view, int key, Object value, List<View> found) {
		Object tag = view.getTag(key);
		// A null value matches any non-null tag, which is how all theme cells are counted.
		if (tag != null && (value == null || value.equals(tag))) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), key, value, found);
			}
		}
	}

	private Intent next() {
		// Each call takes the intent off Robolectric's started-activity queue, so two calls return
		// two different starts, or null once the queue is empty.
		return shadowOf(app).getNextStartedActivity();
	}

	private Intent assertStarted(Class<?> activity) {
		Intent started = next();
		assertNotNull("nothing started, " + activity.getSimpleName() + " expected", started);
		assertEquals(activity.getName(), started.getComponent().getClassName());
		return started;
	}

	private int drawable(String name) {
		// Returns 0 when no drawable has that name, which would fail the background comparison.
		return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
	}

	private static void idle(long millis) {
		// Advances the main looper's clock by the given time and runs the tasks that come due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
