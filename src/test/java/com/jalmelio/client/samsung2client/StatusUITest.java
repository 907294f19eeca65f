/*
 * Drives the connect flow end to end. The menu's connect item starts StatusUI, which runs a
 * session against a ManagementServer, and the test follows it through the status list rows and the
 * push-pin button's enabled state. It then checks the stored last status, empties the list with
 * the sessionTestButton, and starts a second session with the push-pin. That session is cancelled
 * while the server waits, and the test checks that the server saw the abort.
 */
package com.jalmelio.client.samsung2client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalmelio.stubs.server.ManagementServer;
import com.jalmelio.stubs.server.ServerSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Connect from the menu: the status screen runs a session; Clear, the push-pin and Cancel. */
@RunWith(RobolectricTestRunner.class)
public class StatusUITest {
	private StatusUI ui;

	/** The rows the status screen lists. */
	private List<String> rows() {
		ListAdapter a = ((ListView) ui.findViewById(R.id.sessionStatusListView)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++)
			rows.add(((IconTextItem) a.getItem(i)).getText());
		return rows;
	}

	/**
	 * The test takes an enabled push-pin as the sign that no session is running.
	 */
	private boolean idle() {
		return ((Button) ui.findViewById(R.id.sessionPushPinImageButton)).isEnabled();
	}

	private void click(int button) {
		ui.findViewById(button).performClick();
	}

	@Test
	public void connectRunsTheSessionCancelClearAndPushPin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ManagementServer server = SessionHost.server("xnet", "LOG_MESSAGE Inventory requested");
		StartApp.phone(app, Jalmelio.class);
		Jalmelio home = Robolectric.buildActivity(Jalmelio.class).setup().get();
		// Emptying the started-activity queue here means the next call holds only what the menu
		// item starts.
		StartApp.started();
		home.openOptionsMenu();
		shadowOf(home).getOptionsMenu().performIdentifierAction(MenuCommon.CONNECT_MENU_ITEM, 0);
		Intent connect = StartApp.started().get("StatusUI");
		// StatusUI becomes the running task's top before the activity is built, as it would be
		// once that screen is in front.
		StartApp.phone(app, StatusUI.class);
		ui = Robolectric.buildActivity(StatusUI.class, connect).setup().get();

		SessionHost.waitFor(() -> idle() && rows().size() > 0 && rows().get(rows().size() - 1).startsWith("Last session successful"));
		assertTrue(rows().toString(), rows().contains("Inventory requested"));
		assertEquals("pass", SessionHost.pref(R.string.last_status_pref));
		assertFalse(SessionHost.pref(R.string.last_status_date).isEmpty());

		click(R.id.sessionTestButton);
		assertEquals(0, rows().size());

		// The new script is set before the push-pin starts the second session, which logs one text
		// and then reaches WAIT_ABORT. Cancel has to end that session, and the server records that
		// the client aborted.
		server.setScript("LOG_MESSAGE Waiting for the user", "WAIT_ABORT");
		click(R.id.sessionPushPinImageButton);
		SessionHost.waitFor(() -> rows().contains("Waiting for the user"));
		click(R.id.sessionCancelButton);
		SessionHost.waitFor(() -> idle());
		ServerSession cancelled = server.awaitSession(2, 5000);
		assertTrue(cancelled.clientAborted());
		assertTrue(rows().toString(), rows().get(rows().size() - 1).startsWith("Last session canceled"));
		assertEquals("fail", SessionHost.pref(R.string.last_status_pref));
		server.stop();
	}
}
