/*
 * Passes an exception straight to the default uncaught-exception handler, read after the launcher
 * has started, then opens the crash screen from the intent the handler started and presses each
 * button. A temporary SecurityManager turns the handler's exit into a SecurityException so the
 * test runner survives. The host's manager is restored in finally whatever happens.
 */
package com.jalmelio.client.samsung2client;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

/**
 * The crash screen: an uncaught exception opens it with the trace; Restart opens the launcher
 * again, Close just ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class JalmelioErrorTest {

	@Test
	public void uncaughtExceptionOpensTheCrashScreen() {
		StartApp.phone(RuntimeEnvironment.getApplication(), Jalmelio.class);
		Robolectric.buildActivity(Jalmelio.class).setup();
		StartApp.started();
		// the handler ends the process after opening the crash screen: keep this one alive
		SecurityManager host = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Throwing here blocks the exit; checkPermission is left empty so that installing this
			// manager, and everything else the handler does, stays allowed.
			public void checkExit(int status) { throw new SecurityException("exit " + status); }
			public void checkPermission(Permission perm) { }
		});
		try {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
			// Reached only if the handler returns without asking to exit.
			fail("the process goes on");
		} catch (SecurityException exit) {
		} finally {
			System.setSecurityManager(host);
		}

		Intent crash = StartApp.started().get("JalmelioError");
		JalmelioError screen = Robolectric.buildActivity(JalmelioError.class, crash).setup().get();
		String trace = ((TextView) screen.findViewById(R.id.errorStackTrace)).getText().toString();
		assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: boom"));
		screen.findViewById(R.id.errorRestartBtn).performClick();
		// Restart must both finish the screen and start the launcher again.
		assertTrue(screen.isFinishing() && StartApp.started().containsKey("Jalmelio"));

		// A second screen is built from the same crash intent so Close is tried from a fresh
		// state; after it, no start may be recorded.
		screen = Robolectric.buildActivity(JalmelioError.class, crash).setup().get();
		screen.findViewById(R.id.errorCloseBtn).performClick();
		assertTrue(screen.isFinishing() && StartApp.started().isEmpty());
	}
}
