package com.jaltezo.flashlight;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in Robolectric (not a test): launches the manifest's launcher activity with the
 * real FlashLightApp, runs the main looper, prints the screen's views and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// the host device gets the camera flash of the phones the app is for
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// The launcher class comes from the manifest's launch intent, so the same code follows a
		// change of the start activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// the activity opens the camera on a thread of its own, then posts to the main looper
		for (int i = 0; i < 70; i++) {
			// The real sleep gives the camera thread time to run, and idleFor advances the looper
			// clock 200 ms per round: 70 rounds wait about 7 s of real time and 14 s of looper
			// time.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		}
		System.out.println("showing: " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		print(activity, root, "");
		// Bitmap.createBitmap throws when the decor view has width or height 0, so the activity
		// must have been laid out by setup().
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/screen.png");
	}

	/**
	 * Prints the tree depth-first with two spaces per level. An invisible view returns before its
	 * children, so its whole subtree is left out.
	 */
	private static void print(Activity activity, View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		try {
			// Ids of 0 or below, such as View.NO_ID, get no name. getResourceEntryName throws
			// Resources.NotFoundException for ids absent from the resources, so those print as "#"
			// plus the number.
			id = view.getId() > 0 ? activity.getResources().getResourceEntryName(view.getId()) : "";
		} catch (RuntimeException e) {
			id = "#" + view.getId();
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// A view with neither id nor text is not printed, but its children still are, one level
		// deeper.
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(activity, ((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
