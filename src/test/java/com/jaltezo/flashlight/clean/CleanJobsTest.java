/*
 * Drives the cleaner's screens end to end under Robolectric: the clean hub, Boost, Junk, the three
 * alert screens and the back-key dialog. Files, packages and processes are seeded with the helpers
 * from CleanRulesTest. The class-wide shadow turns each seeded pid into that process's private
 * memory in kB, so the sizes Boost shows follow from the numbers passed to seedProcesses. Before
 * each test BoostActivity's static isLollipop is cleared so the screen takes its list from the
 * activity manager, and after each test it is set back, since a static outlives a single test.
 * Background work is awaited with TestSupport.waitUntil, and the main looper is then idled by
 * fixed spans so posted UI steps and animations run.
 */
package com.jaltezo.flashlight.clean;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltezo.flashlight.TestSupport;
import com.jaltezo.flashlight.activity.DeleteAppActivity;
import com.jaltezo.flashlight.activity.MainActivity;
import com.jaltezo.flashlight.activity.MemoryAlertActivity;
import com.jaltezo.flashlight.activity.StorageAlertActivity;
import com.jaltezo.flashlight.clean.activity.BoostActivity;
import com.jaltezo.flashlight.clean.activity.CleanActivity;
import com.jaltezo.flashlight.clean.activity.JunkActivity;
import com.scroll.sos.flashlight.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import app.clean.CacheScanner;
import app.clean.FileUtils;

import static com.jaltezo.flashlight.clean.CleanRulesTest.app;
import static com.jaltezo.flashlight.clean.CleanRulesTest.install;
import static com.jaltezo.flashlight.clean.CleanRulesTest.seed;
import static com.jaltezo.flashlight.clean.CleanRulesTest.seedApks;
import static com.jaltezo.flashlight.clean.CleanRulesTest.seedProcesses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cleaner's jobs, driven from their starts as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CleanRulesTest.ShadowProcessMemory.class)
public class CleanJobsTest {

	// On SDK 35 Boost reads the host's /proc (android-processes), where Robolectric shows no app: these
	// tests take the activity manager's list, the one the screen reads below Lollipop.
	@Before
	public void processesFromTheActivityManager() {
		// Set before the test builds its BoostActivity.
		ReflectionHelpers.setStaticField(BoostActivity.class, "isLollipop", false);
	}

	@After
	public void restoreLollipop() {
		// Restored to true so that later tests in the same run see the value again.
		ReflectionHelpers.setStaticField(BoostActivity.class, "isLollipop", true);
	}

	/**
	 * Runs the main-looper tasks that fall due within the next ms of fake clock. Tasks posted
	 * further out stay queued.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Pops the next intent the activity started and returns its class name, or null if there is
	 * none. Each call consumes one intent.
	 */
	private static String started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void cleanHubShowsStorageAndOpensJunkAndBoost() throws Exception {
		// 64 GiB with 16 GiB free, the data partition seen again as shared storage
		for (File root : new File[]{Environment.getDataDirectory(), Environment.getExternalStorageDirectory()}) {
			// The arguments are total, free and available blocks, and the shadow's block size is
			// 4096 bytes. So 16 Mi blocks × 4 KiB gives 64 GiB in total, and 4 Mi blocks gives 16
			// GiB free.
			ShadowStatFs.registerStats(root, 16 * 1024 * 1024, 4 * 1024 * 1024, 4 * 1024 * 1024);
		}
		// The hub is reached from MainActivity through the intent its clean button sends, not
		// built directly.
		MainActivity main = TestSupport.startMain().get();
		main.findViewById(R.id.iv_am_clean).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CleanActivity.class.getName(), intent.getComponent().getClassName());
		CleanActivity clean = Robolectric.buildActivity(CleanActivity.class, intent).setup().get();
		// The label uses 1000-based units, so 16 GiB reads as 17.18 GB and 64 GiB as 68.72 GB. The
		// drawable level is the 16/64 share on a 0–10000 scale, which the screen computes as 2499.
		assertEquals("17.18 GB/68.72 GB", text(clean, R.id.tv_storage_used));
		assertEquals(2499, ((ImageView) clean.findViewById(R.id.iv_storage)).getDrawable().getLevel());

		clean.findViewById(R.id.iv_junk_in).performClick();
		// The start is checked only after 600 ms of clock, so a start the hub posts with a delay
		// inside that span still passes.
		idle(600);
		assertEquals(JunkActivity.class.getName(), started(clean));
		clean.findViewById(R.id.iv_boost_in).performClick();
		idle(600);
		assertEquals(BoostActivity.class.getName(), started(clean));
		// Every ImageButton child of the toolbar is clicked instead of one found by id, and one of
		// them must finish the hub.
		ViewGroup toolbar = (ViewGroup) clean.findViewById(R.id.toolbar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		assertTrue(clean.isFinishing());
	}

	@Test
	public void boostListsProcessesAndKillsTheSelected() throws Exception {
		// These two packages get labels. The third process matches no installed package and keeps
		// its process name.
		install("com.big.game", "Big Game", 0);
		install("com.chat.app", "Chat", 0);
		// Through the shadow each pid is also its private dirty kB, so the rows are expected
		// largest first: 300000, 70000, then 4000 kB.
		seedProcesses("org.unknown.tool", 4000, "com.chat.app", 70000, "com.big.game", 300000);
		final BoostActivity boost = Robolectric.buildActivity(BoostActivity.class).setup().get();
		final ListView list = (ListView) boost.findViewById(R.id.lv_process);
		// The list fills from a background load, so the test polls until all three rows are bound.
		TestSupport.waitUntil(() -> list.getChildCount() == 3);
		String[] names = {"Big Game", "Chat", "org.unknown.tool"};
		long[] kb = {300000, 70000, 4000};
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.tv_item_process_name)).getText().toString());
			// The expected text is the kB value × 1024, formatted by the platform Formatter.
			assertEquals(Formatter.formatFileSize(boost, kb[i] * 1024), ((TextView) row.findViewById(R.id.tv_item_process_size)).getText().toString());
			assertTrue(((CheckBox) row.findViewById(R.id.cb_process)).isChecked());
			assertTrue(((ImageView) row.findViewById(R.id.iv_process_icon)).getDrawable() != null);
		}
		// Unticking the middle row (Chat, 70000 kB) leaves 300000 + 4000 = 304000 kB. That is
		// 296.875 MiB, and the button shows it cut down to 296M.
		list.getChildAt(1).findViewById(R.id.cb_process).performClick();
		assertEquals("Boost (296M)", text(boost, R.id.tv_clean_up));

		boost.findViewById(R.id.tv_clean_up).performClick();
		ActivityManager am = (ActivityManager) boost.getSystemService(Context.ACTIVITY_SERVICE);
		// The shadow keeps only the last package passed to killBackgroundProcesses.
		// org.unknown.tool here shows that the kill loop ends on the smallest ticked row.
		assertEquals("org.unknown.tool", shadowOf(am).getBackgroundPackage());
		// Two of the three rows were ticked, so two entries are recorded.
		assertEquals(2, BoostActivity.killedProcesses.size());
		// This runs 1.6 s of clock in 100 ms steps. The memory count must never read negative
		// while it animates, and it must end at 0.
		for (int i = 0; i < 16; i++) {
			idle(100);
			assertTrue(Integer.parseInt(text(boost, R.id.tv_memory)) >= 0);
		}
		assertEquals("0", text(boost, R.id.tv_memory));
		assertTrue(shown(boost, R.id.fl_boost_finish));
		// The freed size keeps two decimals, so 296.875 shows as 296.88.
		assertEquals("296.88M freed", text(boost, R.id.tv_boost_size));
	}

	@Test
	public void boostAndJunkWithNothingToCleanShowTheFinishPanel() throws Exception {
		// Nothing is seeded, so both screens find nothing and must go straight to their finish
		// panels.
		BoostActivity boost = Robolectric.buildActivity(BoostActivity.class).setup().get();
		JunkActivity junk = Robolectric.buildActivity(JunkActivity.class).setup().get();
		TestSupport.waitUntil(() -> shown(boost, R.id.fl_boost_finish) && shown(junk, R.id.fl_junk_finish));
		// With nothing freed, no size line is shown, and both screens show the same "second in"
		// text.
		assertFalse(shown(boost, R.id.tv_boost_size));
		assertEquals(boost.getString(R.string.phone_boost_second_in), text(boost, R.id.tv_boost_finish));
		assertFalse(shown(junk, R.id.btn_junk_clean));
		assertEquals(junk.getString(R.string.phone_boost_second_in), text(junk, R.id.tv_junk_finish));
	}

	@Test
	public void junkScansGroupsAndCleansTheSelected() throws Exception {
		// One file is seeded for each junk group, plus a music file that must be kept, two APKs,
		// and an installed app whose 10000-byte cache counts as app cache.
		seed("Download/a.log", 1000);
		seed("tmp/x.temp", 3000);
		seed("DCIM/.thumbnails/t1.jpg", 4000);
		seed("Android/data/com.gone.app/files/f.dat", 5000);
		File kept = seed("Music/song.mp3", 9000);
		File readable = seedApks();
		install("com.other.app", "Other", 10000);
		final JunkActivity junk = Robolectric.buildActivity(JunkActivity.class).setup().get();
		TestSupport.waitUntil(() -> shown(junk, R.id.btn_junk_clean));
		assertEquals(junk.getString(R.string.junk_scan_comp), text(junk, R.id.tv_scan_dir));
		// Log 1000, temp 3000, app cache 10000, thumbnails 4000, leftover app data 5000, the
		// damaged APK at 7000 and the readable APK's own length. The mp3 is not junk.
		long all = 1000 + 3000 + 10000 + 4000 + 5000 + 7000 + readable.length();
		// The size and its unit sit in two views, so their texts are joined before comparing with
		// the scanner's formatter.
		assertEquals(app.clean.FileUtils.formatSize(all), text(junk, R.id.tv_clean_size) + text(junk, R.id.tv_clean_size_type));
		ViewGroup groups = (ViewGroup) junk.findViewById(R.id.llyt_clean_item);
		// The groups are cache, thumbnails, leftover data and APKs, and the first three use
		// 1024-based units. So 1000+3000+10000 = 14000 B reads 13.67K, 4000 B reads 3.91K and 5000
		// B reads 4.88K.
		String[] sizes = {"13.67K", "3.91K", "4.88K", Formatter.formatFileSize(junk, 7000 + readable.length())};
		for (int i = 0; i < 4; i++) {
			assertEquals(sizes[i], ((TextView) groups.getChildAt(i).findViewById(R.id.tv_clean_junk_size)).getText().toString());
		}
		// open the APK group and untick the damaged package
		View apkHeader = ((ViewGroup) groups.getChildAt(3).findViewById(R.id.exlyt)).getChildAt(0);
		// 100 ms of clock lets the group expand and lay out its detail rows before they are read.
		apkHeader.performClick();
		idle(100);
		ListView rows = (ListView) groups.getChildAt(3).findViewById(R.id.lv_junk_details);
		// The two APKs can come in either order, so the damaged row's index is found from its
		// label.
		int damaged = ((TextView) rows.getChildAt(0).findViewById(R.id.tv_junk_details_name)).getText().toString()
				.equals(junk.getString(R.string.damaged_apk)) ? 0 : 1;
		assertEquals("FlashLight", ((TextView) rows.getChildAt(1 - damaged).findViewById(R.id.tv_junk_details_name)).getText().toString());
		// Unticking the damaged APK leaves only the readable APK's length in the group size.
		rows.getChildAt(damaged).findViewById(R.id.cb_junk_details).performClick();
		assertEquals(Formatter.formatFileSize(junk, readable.length()),
				((TextView) groups.getChildAt(3).findViewById(R.id.tv_clean_junk_size)).getText().toString());

		junk.findViewById(R.id.btn_junk_clean).performClick();
		// Cleaning runs off the main thread, so the test waits for both the finish panel and the
		// deleted APK.
		TestSupport.waitUntil(() -> shown(junk, R.id.fl_junk_finish) && !readable.exists());
		// The cleaned total is the full sum minus the unticked 7000-byte damaged APK.
		assertEquals(app.clean.FileUtils.formatSize(all - 7000) + " of junk cleaned", text(junk, R.id.tv_junk_size));
		for (String gone : new String[]{"Download/a.log", "tmp/x.temp", "DCIM/.thumbnails", "Android/data/com.gone.app"}) {
			assertFalse(gone, new File(Environment.getExternalStorageDirectory(), gone).exists());
		}
		// The unticked APK and the music file must both survive the clean.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/bad.apk").exists());
		assertTrue(kept.exists());
	}

	@Test
	public void junkStopShowsTheResultsOnce() throws Exception {
		// The leftover folder gives the scan something to report even when it is stopped early.
		seed("Android/data/com.gone.app/f.dat", 5000);
		// So many archives keep the walk running long enough for the stop click to land mid-scan.
		for (int i = 0; i < 2000; i++) {
			seed("Download/d" + i + ".apk", 10); // each one a slow archive parse for the walk
		}
		// create() alone is enough to start the scan, as the log wait below shows.
		final JunkActivity junk = Robolectric.buildActivity(JunkActivity.class).create().get();
		// The test polls the captured log for the handler's scanning case, which shows the walk
		// has begun before stop is clicked.
		TestSupport.waitUntil(() -> ShadowLog.getLogsForTag("JunkActivity").stream().anyMatch(i -> i.msg.equals("case MSG_SCANNING")));
		junk.findViewById(R.id.btn_junk_scan_stop).performClick();
		// the scan thread's own report ends it: a finish shown before it would be a second one
		TestSupport.waitUntil(() -> ShadowLog.getLogsForTag("JunkActivity").stream().anyMatch(i -> i.msg.equals("case MSG_SCAN_FINISH")));
		// This runs posted UI work, so any second finish that was queued would have logged by now.
		idle(1000);
		CacheScanner scanner = ReflectionHelpers.getField(junk, "junkScanner");
		// Fewer than 2000 APKs parsed shows that the stop cut the walk short.
		assertTrue(scanner.getApkInfos().size() < 2000);
		assertEquals(1, ShadowLog.getLogsForTag("JunkActivity").stream().filter(i -> i.msg.equals("scanFinish")).count());
		assertEquals(junk.getString(R.string.junk_scan_comp), text(junk, R.id.tv_scan_dir));
		assertFalse(shown(junk, R.id.btn_junk_scan_stop));
		// The shown total matches whatever the partial scan counted.
		assertEquals(FileUtils.formatSize(scanner.getTotalSize()), text(junk, R.id.tv_clean_size) + text(junk, R.id.tv_clean_size_type));
		assertTrue(shown(junk, R.id.btn_junk_clean));
	}

	@Test
	public void alertDialogsOpenBoostOrJunk() {
		// The memory alert's clean button starts Boost and closes the alert. Its close icon closes
		// the alert without starting anything.
		MemoryAlertActivity memory = Robolectric.buildActivity(MemoryAlertActivity.class).setup().get();
		memory.findViewById(R.id.bt_clean).performClick();
		assertEquals(BoostActivity.class.getName(), started(memory));
		assertTrue(memory.isFinishing());
		memory = Robolectric.buildActivity(MemoryAlertActivity.class).setup().get();
		memory.findViewById(R.id.iv_close).performClick();
		assertNull(started(memory));
		assertTrue(memory.isFinishing());
		// The storage and delete-app alerts share the bt_clean id, and both lead to Junk.
		for (Class<? extends Activity> alert : new Class[]{StorageAlertActivity.class, DeleteAppActivity.class}) {
			Activity activity = Robolectric.buildActivity(alert).setup().get();
			activity.findViewById(R.id.bt_clean).performClick();
			assertEquals(JunkActivity.class.getName(), started(activity));
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void backShowsTheFloatingBallDialogOnceADay() {
		BoostActivity boost = Robolectric.buildActivity(BoostActivity.class).setup().get();
		// A back DOWN alone on Boost opens the floating-ball dialog instead of finishing. Closing
		// the dialog then finishes the screen.
		boost.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(boost.isFinishing());
		dialog.findViewById(R.id.iv_close).performClick();
		assertTrue(boost.isFinishing());

		JunkActivity junk = Robolectric.buildActivity(JunkActivity.class).setup().get();
		junk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		junk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The latest dialog is still the one Boost opened, so Junk showed none and finished on
		// back.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(junk.isFinishing());
	}
}
