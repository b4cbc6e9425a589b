/*
 * Checks under Robolectric that the application object is FlashLightApp and equals its static
 * instance, then that the main activity starts with the on/off button selected.
 */
package com.jaltezo.flashlight;

import com.jaltezo.flashlight.activity.MainActivity;
import com.scroll.sos.flashlight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void appStartsOnTheTorchScreen() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof FlashLightApp);
		assertSame(RuntimeEnvironment.getApplication(), FlashLightApp.instance);
		MainActivity activity = TestSupport.startMain().get();
		assertTrue(activity.findViewById(R.id.on_off).isSelected());
	}
}
