package com.jaltezo.flashlight;

import android.os.Looper;

import com.jaltezo.flashlight.activity.MainActivity;
import com.scroll.sos.flashlight.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: waiting on the app's own threads, and starting the torch screen. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper (and lets the app's threads work) until the condition holds: 30 s at most, for slow machines. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// 30000000000 ns is the 30 s cap, measured on the real clock rather than the looper's.
		for (long end = System.nanoTime() + 30000000000L; !condition.call() && System.nanoTime() < end; ) {
			// The real sleep lets the app's own threads run; idling the looper runs posted
			// main-thread work and advances its clock.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// Checked again after the loop, so a timeout fails here with this message.
		assertTrue("condition not reached", condition.call());
	}

	/** Runs the clock in 50 ms steps, at least one: work posted behind a pending frame waits for it. */
	public static void idle(long millis) {
		long run = 0;
		// do-while: idle(0) still runs one step, and idle(120) runs three (150 ms).
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			run += 50;
		} while (run < millis);
	}

	/** Launches MainActivity and waits for its camera step (message 100) to finish. */
	public static ActivityController<MainActivity> startMain() throws Exception {
		final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return controller.get().findViewById(R.id.on_off).hasOnClickListeners();
			}
		});
		return controller;
	}
}
