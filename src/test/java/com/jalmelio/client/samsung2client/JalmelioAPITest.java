/*
 * Binds the JalmelioAPI service in process and calls it through IJalmelioSession, as a partner app
 * would, against a scripted server from SessionHost. One session runs to the end and leaves pass
 * as the last status. A second session, held open by the WAIT_ABORT script on another thread, is
 * cancelled by stopSession from the test thread and leaves fail.
 */
package com.jalmelio.client.samsung2client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalmelio.client.samsung2client.aidl.IJalmelioSession;
import com.jalmelio.stubs.server.ManagementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A partner app binds JalmelioAPI, runs a session and cancels another. */
@RunWith(RobolectricTestRunner.class)
public class JalmelioAPITest {

	@Test
	public void partnerAppStartsAndStopsSessions() throws Exception {
		final ManagementServer server = SessionHost.server("xnet", "LOG_MESSAGE for the partner app");
		Intent bind = new Intent(RuntimeEnvironment.getApplication(), JalmelioAPI.class);
		final IJalmelioSession api = IJalmelioSession.Stub.asInterface(
				Robolectric.buildService(JalmelioAPI.class, bind).create().get().onBind(bind));
		assertTrue(api.startSession());
		assertEquals("pass", SessionHost.pref(R.string.last_status_pref));

		server.setScript("WAIT_ABORT");
		// Starts true, so a thread that throws or never returns from startSession leaves it true
		// and the assertFalse below fails.
		final boolean[] result = { true };
		Thread partner = new Thread() {
			public void run() {
				try {
					result[0] = api.startSession();
				} catch (Exception e) {
					// result stays true
				}
			}
		};
		partner.start();
		// stopSession is sent only once the server holds the second session and has sent it
		// WAIT_ABORT, so the cancel lands mid-session and not before it starts.
		SessionHost.waitFor(() -> server.sessions().size() == 2 && server.sessions().get(1).log().contains("> WAIT_ABORT"));
		api.stopSession();
		// The join is bounded, so a session that ignores the stop fails the test instead of
		// hanging it.
		partner.join(20000);
		assertFalse(result[0]);
		assertTrue(server.awaitSession(2, 5000).clientAborted());
		assertEquals("fail", SessionHost.pref(R.string.last_status_pref));
		server.stop();
	}
}
