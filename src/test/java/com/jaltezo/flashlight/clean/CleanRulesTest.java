/*
 * Checks the cleaner's rules directly on CacheScanner, the junk items, ProcessUtils and
 * MemoryUtils, mostly without going through the screens. Static helpers seed files under shared
 * storage, install fake packages with cache sizes and icons, list fake running processes and set
 * the RAM figures; CleanJobsTest imports these helpers too. A shadow of ActivityManager, applied
 * to the whole class, reports each pid as that process's private dirty memory in kB, so process
 * sizes come from the seeded numbers. scan() runs a real scan, waits for its finish callback, then
 * drains the main looper so posted results are in place before the asserts.
 */
package com.jaltezo.flashlight.clean;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.drawable.ColorDrawable;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltezo.flashlight.TestSupport;
import com.jaltezo.flashlight.clean.activity.BoostActivity;
import com.jaltezo.flashlight.clean.entity.ApkInfo;
import com.jaltezo.flashlight.clean.entity.ProcessInfo;
import com.scroll.sos.flashlight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.clean.ApkHelper;
import app.clean.CacheJunkItem;
import app.clean.CacheScanner;
import app.clean.JunkApkItem;
import app.clean.JunkItem;
import app.clean.MemoryUtils;
import app.clean.ProcessUtils;
import app.clean.ThumbnailJunkItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cleaner's rules: junk groups, selected sizes, the process filter and the RAM percent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CleanRulesTest.ShadowProcessMemory.class)
public class CleanRulesTest {

	/** Robolectric has no memory figure per process: here a seeded process's private dirty kB is its pid. */
	@Implements(ActivityManager.class)
	public static class ShadowProcessMemory extends ShadowActivityManager {
		/**
		 * One MemoryInfo is returned per pid, in the same order. Only otherPrivateDirty is set, to
		 * the pid, and every other field stays 0. getTotalPrivateDirty therefore equals the pid in
		 * kB.
		 */
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
			for (int i = 0; i < pids.length; i++) {
				infos[i] = new Debug.MemoryInfo();
				infos[i].otherPrivateDirty = pids[i];
			}
			return infos;
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Creates the parent folders and writes size zero bytes, replacing any file already at that
	 * path. The file is returned so a test can later check whether it still exists.
	 */
	static File seed(String path, int size) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		return file;
	}

	/** A readable APK (the app's own packaged manifest and resources) and a damaged one. */
	static File seedApks() throws Exception {
		// 7000 zero bytes do not parse as an archive, so this APK is expected to be reported as
		// damaged.
		seed("Download/bad.apk", 7000);
		File apk = new File(Environment.getExternalStorageDirectory(), "Download/old.apk");
		// The build's packaged resources file holds the app's manifest, which gives a parseable
		// APK. The path is resolved against the working directory. Files.copy fails if old.apk
		// already exists, so this helper can run only once per test.
		Files.copy(new File("target/resources.ap_").toPath(), apk.toPath());
		return apk;
	}

	/** Installs a package with a label; a cache size > 0 also gives it package stats. */
	static void install(String packageName, String label, long cacheSize) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// With nonLocalizedLabel set, label lookups return this text without reading any
		// resources.
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
		// Stats are added for every package, and their cacheSize goes into the scan's app-cache
		// total.
		PackageStats stats = new PackageStats(packageName);
		stats.cacheSize = cacheSize;
		shadowOf(app().getPackageManager()).addPackage(info, stats);
		// A plain drawable icon, so that icon lookups for this package find one.
		shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable());
	}

	/** Running processes as the activity manager lists them: name, pid (= private dirty kB). */
	static void seedProcesses(Object... nameAndPid) {
		List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
		// Arguments come in name, pid pairs. An odd count throws ArrayIndexOutOfBoundsException,
		// and a pid that is not an Integer throws ClassCastException. Each process lists itself as
		// its only package.
		for (int i = 0; i < nameAndPid.length; i += 2) {
			String name = (String) nameAndPid[i];
			list.add(new ActivityManager.RunningAppProcessInfo(name, (Integer) nameAndPid[i + 1], new String[]{name}));
		}
		// Each call replaces the whole process list.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
	}

	/** Makes 75.5 % of the RAM used: MemoryUtils reads the total from /proc/meminfo, the free part from the activity manager. */
	static void seedMemoryUse() throws Exception {
		// Reads the first line of /proc/meminfo on the machine running the tests and strips every
		// non-digit. For example, "MemTotal: 16318412 kB" gives 16318412.
		BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
		long totalKb = Long.parseLong(reader.readLine().replaceAll("\\D+", ""));
		reader.close();
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// Available memory is 24.5% of the total in bytes (kB × 1024 × 245 / 1000), which leaves
		// 75.5% used.
		info.availMem = totalKb * 1024 * 245 / 1000;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
	}

	static CacheScanner scan() throws Exception {
		final CacheScanner scanner = new CacheScanner(app());
		// A one-element array lets the anonymous listener set the flag that the polling lambda
		// reads.
		final boolean[] finished = {false};
		scanner.setListener(new CacheScanner.ScanListener() {
			public void onUpdate() {
			}

			public void onIdle() {
			}

			public void onFinished() {
				finished[0] = true;
			}
		});
		// startScan returns at once, and the scan then reports through the listener.
		scanner.startScan();
		TestSupport.waitUntil(() -> finished[0]);
		// Drains the main-looper tasks the scan posted, so its lists are complete before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return scanner;
	}

	/**
	 * Only base names are kept, so the folder each file sits in is ignored and repeated names
	 * collapse into one.
	 */
	static HashSet<String> names(List<File> files) {
		HashSet<String> names = new HashSet<>();
		for (File file : files) {
			names.add(file.getName());
		}
		return names;
	}

	@Test
	public void filesFallIntoTheirGroupsOnce() throws Exception {
		// One file is seeded per group, plus cases that must not count as junk: the app's own data
		// folder and a music file.
		seed("Download/a.log", 1000);
		seed("app/cache/x.bin", 2000);
		seed("tmp/x.temp", 3000);
		seed("DCIM/.thumbnails/t1.jpg", 4000);
		seed("Android/data/com.gone.app/cache/f.dat", 5000);
		seed("Android/data/" + app().getPackageName() + "/files/keep.dat", 6000);
		File readable = seedApks();
		seed("Music/song.mp3", 9000);
		install("com.other.app", "Other", 10000);

		CacheScanner scanner = scan();
		// app/cache counts as a single folder named cache, not as the file inside it. The .temp
		// file also counts as cache.
		assertEquals(new HashSet<>(Arrays.asList("cache", "x.temp")), names(scanner.getCacheFiles()));
		assertEquals(new HashSet<>(Arrays.asList("a.log")), names(scanner.getLogFiles()));
		assertEquals(new HashSet<>(Arrays.asList(".thumbnails")), names(scanner.getThumbnailFiles()));
		// Only the data folder of a package that is not installed counts as leftover, so the app's
		// own folder is left out.
		assertEquals(new HashSet<>(Arrays.asList("com.gone.app")), names(scanner.getAndroidDataFiles()));
		// There is exactly one app cache: com.other.app with its 10000 bytes.
		assertEquals(1, scanner.getAppCaches().size());
		assertEquals("Other", scanner.getAppCaches().get(0).label);
		assertEquals(10000, scanner.getAppCacheSize());
		assertEquals(2, scanner.getApkInfos().size());
		long apkSize = 0;
		for (ApkInfo apk : scanner.getApkInfos()) {
			boolean isReadable = apk.path.equals(readable.getAbsolutePath());
			// The copied resources file parses and carries the app's label. The zero-filled file
			// is damaged and has no label.
			assertEquals(!isReadable, apk.damaged);
			assertEquals(isReadable ? "FlashLight" : null, apk.label);
			apkSize += apk.size;
		}
		// each file counted once: the leftover folder's cache is not counted again as cache
		assertEquals(1000 + 2000 + 3000 + 4000 + 5000 + 10000 + apkSize, scanner.getTotalSize());
	}

	@Test
	public void selectedSizesFollowTheTicks() throws Exception {
		seed("Download/a.log", 1000);
		seed("tmp/x.temp", 3000);
		seed("DCIM/.thumbnails/t1.jpg", 4000);
		File readable = seedApks();
		install("com.other.app", "Other", 10000);
		CacheScanner scanner = scan();
		JunkItem cache = new CacheJunkItem(app(), scanner);
		JunkItem thumbnails = new ThumbnailJunkItem(app(), scanner);
		JunkApkItem apks = new JunkApkItem(app(), scanner);
		for (JunkItem item : new JunkItem[]{cache, thumbnails, apks}) {
			item.scan();
			item.refreshSize();
		}
		// Every entry starts ticked. The cache group is log 1000 + temp 3000 + app cache 10000.
		assertEquals(1000 + 3000 + 10000, cache.getSelectedSize());
		assertEquals(4000, thumbnails.getSelectedSize());
		assertEquals(7000 + readable.length(), apks.getSelectedSize());

		// Unticking the group's box takes the whole group to 0.
		thumbnails.itemView.findViewById(R.id.cb_clean_junk).performClick();
		assertEquals(0, thumbnails.getSelectedSize());
		// untick the damaged APK's row: its size leaves the selection and its box shows it
		ListView rows = (ListView) apks.itemView.findViewById(R.id.lv_junk_details);
		// The damaged row's index follows the order of the scanner's list.
		int damaged = scanner.getApkInfos().get(0).damaged ? 0 : 1;
		// getView is called fresh each time, so each box reflects the stored tick state rather
		// than a reused view.
		CheckBox box = (CheckBox) rows.getAdapter().getView(damaged, null, rows).findViewById(R.id.cb_junk_details);
		assertTrue(box.isChecked());
		box.performClick();
		assertEquals(readable.length(), apks.getSelectedSize());
		assertFalse(((CheckBox) rows.getAdapter().getView(damaged, null, rows).findViewById(R.id.cb_junk_details)).isChecked());
		assertTrue(((CheckBox) rows.getAdapter().getView(1 - damaged, null, rows).findViewById(R.id.cb_junk_details)).isChecked());
		// Clean deletes only ticked entries, so the damaged APK and every thumbnail (their group
		// was unticked) stay on disk.
		apks.clean();
		thumbnails.clean();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/bad.apk").exists());
		assertFalse(readable.exists());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails/t1.jpg").exists());
	}

	@Test
	public void apksFoundAfterTheSelectAllCanBeTickedAndCleaned() throws Exception {
		File first = seed("Download/a.apk", 7000);
		CacheScanner scanner = scan();
		JunkApkItem apks = new JunkApkItem(app(), scanner);
		apks.scan(); // selects the one APK found so far
		// a scan still walking finds two more
		File second = seed("Download/b.apk", 2000);
		File third = seed("Download/c.apk", 3000);
		// Appended straight to the scanner's list after the item's first scan, as a walk still
		// running would add them.
		scanner.getApkInfos().add(ApkHelper.getApkInfo(app(), second));
		scanner.getApkInfos().add(ApkHelper.getApkInfo(app(), third));
		// The new rows start unticked. Ticking the third (c.apk, 3000) brings the selection to
		// 7000 + 3000, while b.apk stays.
		apks.scan();
		ListView rows = (ListView) apks.itemView.findViewById(R.id.lv_junk_details);
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.cb_junk_details).performClick();
		assertEquals(7000 + 3000, apks.getSelectedSize());
		apks.clean();
		assertFalse(first.exists());
		assertTrue(second.exists());
		assertFalse(third.exists());
	}

	@Test
	public void processFilterLeavesOutOwnLaunchersSystemAndSmall() {
		install("com.big.game", "Big Game", 0);
		install("com.chat.app", "Chat", 0);
		// Covers installed apps, a sub-process sharing a package, an unknown name, a very small
		// process, the app's own processes, launchers, and system or input processes.
		seedProcesses("com.big.game", 300000, "com.chat.app", 20000, "com.chat.app:push", 50000,
				"org.unknown.tool", 4000, "com.tiny.widget", 500,
				app().getPackageName(), 90000, "com.scroll.sos.flashlight:remote", 90001,
				"com.miui.home", 60000, "com.teslacoilsw.launcher", 60001,
				"com.android.systemui", 80000, "android.process.media", 80001, "com.sohu.inputmethod.sogou", 80002);
		// The result is sorted by memory, largest first. com.chat.app and com.chat.app:push merge
		// into one row of 20000 + 50000 = 70000 kB. The 500 kB widget is dropped while the 4000 kB
		// tool is kept, so the cut-off lies between those two sizes.
		List<ProcessInfo> processes = ProcessUtils.getRunningProcesses(app());
		List<String> listed = new ArrayList<>();
		for (ProcessInfo process : processes) {
			// getMemorySize is in bytes, so dividing by 1024 gives back the seeded kB.
			listed.add(process.getPackageName() + " " + process.getLabel() + " " + process.getMemorySize() / 1024 + " " + process.isSelected());
			assertTrue(process.getIcon() != null);
		}
		assertEquals(Arrays.asList("com.big.game Big Game 300000 true", "com.chat.app Chat 70000 true",
				"org.unknown.tool org.unknown.tool 4000 true"), listed);
		// more than 2 GB of private memory is still counted in full
		seedProcesses("com.big.game", 3000000);
		// 3000000 kB × 1024 = 3072000000 bytes, which is past Integer.MAX_VALUE, so the size must
		// be held as a long.
		assertEquals(3000000L * 1024, ProcessUtils.getRunningProcesses(app()).get(0).getMemorySize());
	}

	@Test
	public void ramPercentIsTheUsedShareOfTotal() throws Exception {
		seedMemoryUse();
		// Used share is 100 − 24.5 = 75.5, which truncates to 75.
		assertEquals(75, MemoryUtils.getMemoryUsagePercent(app()));
		ShadowChoreographer.setPaused(true); // the count runs only as the clock is run
		// setup() starts the count toward the percent, and with the choreographer paused it only
		// advances as the looper is idled.
		TextView shown = Robolectric.buildActivity(BoostActivity.class).setup().get().findViewById(R.id.tv_memory);
		for (int i = 0; i < 10; i++) { // 1 s of the 3.5, frame by frame
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		int part = Integer.parseInt(shown.getText().toString());
		assertTrue("" + part, part > 0 && part < 75);
		// The count must end on exactly the computed percent.
		TestSupport.waitUntil(() -> "75".equals(shown.getText().toString()));
	}
}
