/*
 * Starts the launcher in the states StartApp prepares and follows the activities it opens through
 * StartApp.started(). Without seed data the launcher opens enrollment and skips the splash. With
 * seed data the first start reads it, shows a toast and stays on the home screen. A later start
 * shows the splash, which finishes within three seconds of main-looper time and does not come back
 * when the home screen gets a new intent. The last part checks the home screen's action bar and
 * featured-apps area.
 */
package com.jalmelio.client.samsung2client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalmelio.client.samsung2client.actionbar.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/**
 * The launcher's first-run paths: enrollment on a fresh install, the splash and the home screen
 * once the app is seeded.
 */
@RunWith(RobolectricTestRunner.class)
public class JalmelioTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void freshInstallOpensEnrollment() {
		StartApp.phone(app, Jalmelio.class);
		Robolectric.buildActivity(Jalmelio.class).setup();

		Map<String, Intent> started = StartApp.started();
		assertFalse(started.containsKey("SplashScreenActivity"));
		// The enrollment screen is built from the intent the launcher started, so it sees the same
		// extras.
		EnrollmentCodeActivity enroll = Robolectric.buildActivity(EnrollmentCodeActivity.class, started.get("EnrollmentCodeActivity")).setup().get();
		assertTrue(enroll.findViewById(R.id.clearable_edit).isShown());
		assertEquals("Done", ((Button) enroll.findViewById(R.id.EnrollDone)).getText().toString());
	}

	@Test
	public void seededAppShowsSplashOnceThenHome() throws Exception {
		StartApp.phone(app, Jalmelio.class);
		StartApp.seed(app);
		// the start that reads the seed goes straight to the home screen
		Robolectric.buildActivity(Jalmelio.class).setup();
		assertEquals("Seed data processed", ShadowToast.getTextOfLatestToast());
		Map<String, Intent> started = StartApp.started();
		assertFalse(started.containsKey("EnrollmentCodeActivity") || started.containsKey("SplashScreenActivity"));

		// later starts show the splash over it, once
		ActivityController<Jalmelio> home = Robolectric.buildActivity(Jalmelio.class).setup();
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, StartApp.started().get("SplashScreenActivity")).setup();
		// Advancing the main looper by three seconds runs the splash's delayed work; the splash is
		// finishing afterwards, so its delay is no longer than that.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.get().isFinishing());
		// A new intent to the running home screen must not start the splash again, which is the
		// "once" in the test name.
		home.newIntent(new Intent(app, Jalmelio.class));
		assertFalse(StartApp.started().containsKey("SplashScreenActivity"));

		LinearLayout root = home.get().findViewById(R.id.root_layout);
		// the bar: overflow, icon, title, refresh, progress (hidden), search
		ActionBar bar = (ActionBar) root.getChildAt(0);
		// The six children are the bar items listed above; the hidden progress view still counts.
		assertEquals(6, bar.getChildCount());
		assertEquals("Jalmelio\n", StartApp.texts(bar));
		assertTrue(StartApp.texts(root.getChildAt(1)).startsWith("No featured apps\n"));
	}
}
