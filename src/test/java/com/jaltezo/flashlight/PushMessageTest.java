/*
 * Drives the app's push handling end to end: each push builds the messaging service with the
 * message data as string extras on its start intent, starts it, and waits until it stops itself.
 * Window messages must pass every filter in their data and carry an id above the last shown before
 * a WindowWordActivity start appears. The window helper clears the stored push message first, so a
 * value still empty after the push marks a dropped message. A shadow of AdManager supplies the
 * remote config and the full-screen ad answers; its static fields are cleared after each test
 * because they outlive the test instance. Other tests cover the notification and its tap, delayed
 * windows through BackService while the screen is off, and topic subscription by the instance id
 * service.
 */
package com.jaltezo.flashlight;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.customtabs.CustomTabsIntent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jaltezo.flashlight.activity.WindowWordActivity;
import com.jaltezo.flashlight.customtabs.WebviewActivity;
import com.jaltezo.flashlight.service.BackService;
import com.jaltezo.flashlight.service.MyFirebaseInstanceIDService;
import com.jaltezo.flashlight.service.MyFirebaseMessagingService;
import com.scroll.sos.flashlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.clean.AdManager;
import app.clean.PrefsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, each sent as the push service delivers it: the data as the start intent's extras. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushMessageTest.RemoteConfig.class, instrumentedPackages = "app.clean")
public class PushMessageTest {

	/** The ad service's remote config, answering cloud_window_ad_ctrl as a test sets it, and its full-screen ad. */
	@Implements(AdManager.class)
	public static class RemoteConfig {
		/**
		 * Null lets getConfig fall back to the caller's default; a test sets a pair such as "1,2"
		 * to pick the full ad condition.
		 */
		static String windowAdCtrl;
		/**
		 * One answer for both availability and loaded state; while false, a message with full_ctrl
		 * 1 is dropped.
		 */
		static boolean fullAd;
		/**
		 * The thread that last asked whether the full ad is loaded, so a test can check the wait
		 * ran away from the main looper.
		 */
		static Thread fullAdCheckedOn;

		@Implementation
		protected String getConfig(String key, String defaultValue) {
			// Only cloud_window_ad_ctrl is answered from the test, and only once it is set; every
			// other key returns the caller's default.
			return "cloud_window_ad_ctrl".equals(key) && windowAdCtrl != null ? windowAdCtrl : defaultValue;
		}

		@Implementation
		protected boolean isFullAdAvailable() {
			return fullAd;
		}

		@Implementation
		protected boolean isFullAdLoaded() {
			// Recorded before answering, so the thread is known even when the answer is false.
			fullAdCheckedOn = Thread.currentThread();
			return fullAd;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Counts up in window() before each push, so within one test the ids run 1, 2, 3 and each
	 * stays above the last shown, unless a test overrides message_id.
	 */
	private int messageId;

	@After
	public void resetConfig() {
		// The static fields outlive a test, so a value set in one test would otherwise change the
		// windows of the next.
		RemoteConfig.windowAdCtrl = null;
		RemoteConfig.fullAd = false;
		RemoteConfig.fullAdCheckedOn = null;
	}

	/**
	 * Reads pairs as key, value, key, value; a later putExtra with the same key overwrites, so
	 * pairs added after window()'s defaults win. An odd count throws on the last key.
	 */
	private static Intent data(Intent intent, String... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			intent.putExtra(pairs[i], pairs[i + 1]);
		}
		return intent;
	}

	/** Sends the push and waits until the service has handled it. */
	private void push(Intent message) throws Exception {
		// Started as the system would: create, then one start command with the message intent.
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class, message)
				.create().startCommand(0, 1).get();
		// The push counts as handled once the service has stopped itself; until then its results
		// may not exist.
		TestSupport.waitUntil(() -> shadowOf(service).isStoppedBySelf());
	}

	/** Pushes a type 1 message to show at once (the pairs last); the window it opens, or null when dropped. */
	private Intent window(String... pairs) throws Exception {
		// Defaults: type 1, the next id, no delay (window_ctrl 0) and no full ad needed (full_ctrl
		// 0); the test's pairs come after and replace any of these.
		Intent message = data(new Intent(), "type", "1", "message_id", String.valueOf(++messageId),
				"window_ctrl", "0", "full_ctrl", "0");
		// Cleared first so an empty value after the push means the service dropped the message
		// rather than stored it.
		PrefsStore.setPushMessage("");
		push(data(message, pairs));
		// Returns before the id is parsed, so a dropped id such as "nine" never reaches parseInt.
		if (PrefsStore.getPushMessage().isEmpty()) {
			return null;
		}
		// Read back from the intent so an id overridden through the pairs, such as "7", is the one
		// waited for.
		int id = Integer.parseInt(message.getStringExtra("message_id"));
		// The last shown id changes only after the window's delay, so this wait also covers
		// window_ctrl seconds.
		TestSupport.waitUntil(() -> PrefsStore.getLastPushMessageId() == id);
		// Taking the start consumes it, so a later call sees only newer starts.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(WindowWordActivity.class.getName(), opened.getComponent().getClassName());
		return opened;
	}

	/**
	 * A 30x20 picture written to a local file and served under a content uri: a file uri would also
	 * have Glide open a ParcelFileDescriptor, whose close this JVM refuses (java.io not opened to it).
	 */
	private String image(String name) throws Exception {
		File file = new File(app.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// 30x20 pixels: the tests check the width 30 to show this picture reached the view.
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri uri = Uri.parse("content://pictures/" + name);
		// The supplier opens a new stream on each request, so the picture can be read more than
		// once.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(file);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		return uri.toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void notificationShowsTheNewsAndItsTapOpensThePage() throws Exception {
		push(data(new Intent(), "type", "notification", "message_id", "3", "news_title", "Storm ahead",
				"words_ori", "Keep a torch at hand", "news_image", image("news.png"), "url", "https://example.com/storm"));

		// The first notification posted; the push just before is the only one in this test.
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		// Applying the RemoteViews into a parent inflates real views whose text and picture can be
		// read.
		View view = shown.contentView.apply(app, new FrameLayout(app));
		assertEquals("Storm ahead", text(view, R.id.tv_new_title));
		assertEquals("Keep a torch at hand", text(view, R.id.tv_new_content));
		ImageView image = view.findViewById(R.id.iv_news_image);
		assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		// Sending the content intent acts as the tap; the shadow records the activity it starts.
		shown.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), tap.getComponent().getClassName());
		WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, tap).setup().get();
		// The page's WebView is taken as the first child of the content root.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://example.com/storm", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aWindowMessageShowsOnlyWhenEveryFilterPasses() throws Exception {
		// Each value passes its filter: time_ctrl -1,24 holds every hour 0 to 23 because both
		// bounds are exclusive, os_ctrl lists the running SDK, and language_ctrl lists en.
		String[] fitting = {"version_ctrl", "3,1", "user_country", "US", "full_ctrl", "0", "time_ctrl", "-1,24",
				"os_ctrl", "34," + Build.VERSION.SDK_INT, "language_ctrl", "fr,en"};
		assertNotNull(window(fitting));
		// Each pair makes just one filter fail: version 2 only, a full ad required while none is
		// available, SDK 34 only, French only.
		String[][] failing = {{"version_ctrl", "2"}, {"full_ctrl", "1"}, {"os_ctrl", "34"},
				{"language_ctrl", "fr"}};
		for (String[] fault : failing) {
			// The fault goes after the fitting pairs, so its value overwrites the fitting one for
			// the same key.
			String[] pairs = Arrays.copyOf(fitting, fitting.length + 2);
			System.arraycopy(fault, 0, pairs, fitting.length, 2);
			// The failing key is the assertion message, naming the filter that let the window
			// through.
			assertNull(fault[0], window(pairs));
		}
	}

	@Test
	public void messageIdMustBeAboveTheLastShown() throws Exception {
		// Id 7 shows, 7 again is not above the last shown, 8 shows, and a non-number is dropped.
		assertNotNull(window("message_id", "7"));
		assertNull(window("message_id", "7"));
		assertNotNull(window("message_id", "8"));
		assertNull(window("message_id", "nine"));
	}

	@Test
	public void versionEntriesWithSpacesOrWordsKeepTheVersionFilter() throws Exception {
		// The cases show the app's version matches entry 1 and not 2; a word or a space in the
		// list does not drop a message whose list still holds 1.
		assertNotNull(window("version_ctrl", "1,beta"));
		assertNotNull(window("version_ctrl", "2, 1"));
		assertNull(window("version_ctrl", "2"));
	}

	@Test
	public void userCountryFiltersOnlyWhenTheCountryIsKnown() throws Exception {
		// No country is stored yet, so the user_country list does not filter.
		assertNotNull(window("user_country", "US"));
		// commit writes at once, so the country is stored before the next push reads it.
		app.getSharedPreferences("flashlight", Context.MODE_PRIVATE).edit().putString("user_country", "DE").commit();
		assertNull(window("user_country", "US,FR"));
		assertNotNull(window("user_country", "US,DE"));
	}

	@Test
	public void timeControlBoundsAreExclusive() throws Exception {
		// The default zone is global to the JVM, so it is restored in finally for later tests.
		TimeZone zone = TimeZone.getDefault();
		// a zone where it is now half past the hour: the hour cannot turn while the test runs
		TimeZone.setDefault(new SimpleTimeZone(1800000 - (int) (System.currentTimeMillis() % 3600000), "half past"));
		try {
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// hour-1 and hour+1 enclose the current hour; at hour 0 the lower bound is -1.
			assertNotNull(window("time_ctrl", (hour - 1) + "," + (hour + 1)));
			// The current hour as the lower bound fails, as it does as the upper bound below.
			assertNull(window("time_ctrl", hour + ",24"));
			assertNull(window("time_ctrl", "-1," + hour));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void cloudWindowAdCtrlChoosesTheFullAdCondition() throws Exception {
		// Each remote value maps to the full_ad_condition extra of the opened window.
		String[][] choices = {{"1,1", "all_full"}, {"1,2", "condition_full"}, {"0,1", "no_full"}};
		for (String[] choice : choices) {
			RemoteConfig.windowAdCtrl = choice[0];
			assertEquals(choice[1], window().getStringExtra("full_ad_condition"));
		}
		// With "2,1" no window may open, so there is no id to wait for; the push goes out
		// directly.
		RemoteConfig.windowAdCtrl = "2,1";
		push(data(new Intent(), "type", "1", "message_id", "99", "window_ctrl", "0"));
		// Gives the app's threads time to act before checking that nothing was started.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void windowOpensAfterWindowCtrlSecondsWithTheScreenOnAndAtScreenOnWhenOff() throws Exception {
		// window_ctrl counts seconds: 2 needs at least 2000 ms of uptime between push and start.
		long pushed = SystemClock.uptimeMillis();
		Intent opened = window("type", "2", "window_ctrl", "2");
		assertTrue(SystemClock.uptimeMillis() - pushed >= 2000);
		// The first window() call in a test uses id 1, which the message extra carries as JSON.
		assertTrue(opened.getStringExtra("message").contains("\"messageId\":\"1\""));

		PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		// With the screen off, the type 3 message with id 2 goes to BackService instead of a
		// window.
		shadowOf(power).turnScreenOn(false);
		push(data(new Intent(), "type", "3", "message_id", "2", "window_ctrl", "1", "news_title", "Later"));
		TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
		assertNull(shadowOf(app).getNextStartedActivity());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BackService.class.getName(), service.getComponent().getClassName());
		// BackService must be running to see the screen turn on.
		Robolectric.buildService(BackService.class, service).create().startCommand(0, 1);
		shadowOf(power).turnScreenOn(true);
		TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		opened = shadowOf(app).getNextStartedActivity();
		assertEquals(WindowWordActivity.class.getName(), opened.getComponent().getClassName());
		// The remote config is unset here, so the window gets the default condition_full.
		assertEquals("condition_full", opened.getStringExtra("full_ad_condition"));
		assertTrue(opened.getStringExtra("message").contains("Later"));
	}

	@Test
	public void aDelayedWindowWaitsForItsFullAdOffTheMainThread() throws Exception {
		RemoteConfig.fullAd = true;
		// full_ctrl 1 now passes because the shadow reports a full ad.
		assertNotNull(window("full_ctrl", "1", "window_ctrl", "1"));
		// The loaded check must not have run on the main looper's thread.
		assertNotEquals(Looper.getMainLooper().getThread(), RemoteConfig.fullAdCheckedOn);
	}

	@Test
	public void screenTurningOnAgainBeforeTheShowDelayOpensTheWindowOnce() throws Exception {
		PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		shadowOf(power).turnScreenOn(false);
		push(data(new Intent(), "type", "1", "message_id", "5", "window_ctrl", "1"));
		TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
		// Created without a start intent; creation alone makes it react to screen changes.
		Robolectric.buildService(BackService.class).create();
		// Three screen-on events, each of which could open the window.
		for (int i = 0; i < 3; i++) {
			shadowOf(power).turnScreenOn(true);
			shadowOf(power).turnScreenOn(false);
		}
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500); // each screen-on's thread checks the message before the first delay ends
		// Two seconds covers the one second delay of window_ctrl 1.
		TestSupport.idle(2000);
		assertNotNull(shadowOf(app).getNextStartedActivity());
		// A second start would mean the repeated screen-ons opened the window more than once.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void backServiceReleasesItsScreenReceiverWhenDestroyed() {
		Robolectric.buildService(BackService.class).create().destroy();
		// No receiver may remain registered for SCREEN_ON once the service is destroyed.
		assertTrue(shadowOf(app).getRegisteredReceivers().stream()
				.noneMatch(receiver -> receiver.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON)));
	}

	@Test
	public void windowShowsTheNewsInTheDeviceLanguageAndItsTapOpensThePage() throws Exception {
		// all_sentence lists texts with language tags; the title shows "Storm!" from the "EN"
		// entry, not news_title, so the tag matches the device language whatever its case.
		Intent opened = window("news_title", "Storm ahead", "message_title", "Weather", "news_image", image("window.png"),
				"all_sentence", "[{\"text\":\"Tempete\",\"subtitle\":\"fr\"},{\"text\":\"Storm!\",\"subtitle\":\"EN\"}]",
				"url", "https://example.com/storm");
		WindowWordActivity shown = Robolectric.buildActivity(WindowWordActivity.class, opened).setup().get();
		View root = shown.getWindow().getDecorView();
		assertEquals("Storm!", text(root, R.id.tv_news_title));
		assertEquals("Weather", text(root, R.id.tv_message_title));
		ImageView picture = shown.findViewById(R.id.iv_news_pic);
		// The picture loads in the background, so its drawable is awaited.
		TestSupport.waitUntil(() -> picture.getDrawable() != null);
		assertEquals(30, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		// No custom tabs browser is registered here, so the tap opens WebviewActivity and closes
		// the window.
		shown.findViewById(R.id.native_window_study_news).performClick();
		Intent page = shadowOf(shown).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("https://example.com/storm", page.getStringExtra("extra.url"));
		assertTrue(shown.isFinishing());
	}

	@Test
	public void windowTapOpensACustomTabWhenABrowserServesThemAndCloseFinishes() throws Exception {
		// Registers a browser for http and https views and a service answering the custom tabs
		// action, so a tab provider can be found.
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		ComponentName browser = new ComponentName("org.browser", "org.browser.Page");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		web.addDataScheme("https");
		packages.addActivityIfNotPresent(browser);
		packages.addIntentFilterForActivity(browser, web);
		ComponentName tabs = new ComponentName("org.browser", "org.browser.Tabs");
		packages.addServiceIfNotPresent(tabs);
		packages.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));

		Intent opened = window("url", "https://example.com/tab");
		WindowWordActivity shown = Robolectric.buildActivity(WindowWordActivity.class, opened).setup().get();
		shown.findViewById(R.id.native_window_study_news).performClick();
		// The tab intent is bound to that browser's package, carries the url and holds a session
		// extra.
		Intent tab = shadowOf(shown).getNextStartedActivity();
		assertEquals("org.browser", tab.getPackage());
		assertEquals("https://example.com/tab", tab.getDataString());
		assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));

		// A fresh window, as the first one has finished.
		shown = Robolectric.buildActivity(WindowWordActivity.class, opened).setup().get();
		shown.findViewById(R.id.ll_new_window_close).performClick();
		assertTrue(shown.isFinishing());
		// Close finishes the window without starting anything.
		assertNull(shadowOf(shown).getNextStartedActivity());
	}

	private static boolean logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> message.equals(item.msg));
	}

	@Test
	public void instanceIdServiceSubscribesTheTopicAndLogsTheRefreshedToken() throws Exception {
		ShadowLog.clear(); // the app's start subscribes the same topic
		Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
		// The topic is flashlight35, and the token is logged as the analytics user id.
		assertTrue(logged("FirebaseMessaging", "subscribed to topic flashlight35"));
		assertTrue(logged("FirebaseAnalytics", "user_id action=" + FirebaseInstanceId.getInstance().getToken()));

		// With external storage mounted and the marker file present, the service subscribes the
		// topic test instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File marker = new File(Environment.getExternalStorageDirectory(), "test.com.scroll.sos.flashlight/test.txt");
		// Both calls return true only when the folder and file did not exist before.
		assertTrue(marker.getParentFile().mkdirs() && marker.createNewFile());
		// Creation alone subscribes, with no start command.
		Robolectric.buildService(MyFirebaseInstanceIDService.class).create();
		assertTrue(logged("FirebaseMessaging", "subscribed to topic test"));
	}
}
