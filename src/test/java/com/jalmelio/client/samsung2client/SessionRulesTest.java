/*
 * Runs whole synchronous sessions against a scripted ManagementServer. Each test checks the number
 * Core.executeSynchronousSession returns, what the server recorded, and what the client broadcast
 * or stored. Every test assigns its server to the field, and tearDown stops whichever server is
 * current.
 */
package com.jalmelio.client.samsung2client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.stubs.server.ManagementServer;
import com.jalmelio.stubs.server.ServerSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sessions against the management-server stand-in: transports, refusal, lost connection. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {
	private ManagementServer server;

	@Before
	public void setUp() {
		Jalmelio.Initialize(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void tlsAndHttpRelayTransports() throws Exception {
		// The first run uses the xnets scheme and the second uses http; the first server is
		// stopped before the field is replaced, so tearDown stops only the second.
		server = SessionHost.server("xnets", "LOG_MESSAGE over TLS");
		assertEquals(1, Core.executeSynchronousSession(0));
		ServerSession s = server.awaitSession(1, 5000);
		assertTrue((s.helloFlags() & 0x40) != 0);
		assertEquals("[SUCCESS, ACK]", s.replies().toString());
		server.stop();

		server = SessionHost.server("http", "LOG_MESSAGE over HTTP");
		// With this farm id and prefix, every HTTP request is expected under /rs/farm1/: a GET on
		// Relay first, then a POST on XNet. The farm id is cleared again at the end of the test.
		ClientProperties.set("relay_server_farmid_pref", "farm1");
		ClientProperties.set("relay_server_prefix_pref", "/rs");
		assertEquals(1, Core.executeSynchronousSession(0));
		s = server.awaitSession(1, 5000);
		assertTrue(s.httpRequests().get(0).startsWith("GET /rs/farm1/Relay/"));
		assertTrue(s.httpRequests().toString().contains("POST /rs/farm1/XNet/"));
		assertEquals("[SUCCESS, ACK]", s.replies().toString());
		ClientProperties.set("relay_server_farmid_pref", "");
	}

	@Test
	public void refusedSessionIsSuspended() throws Exception {
		server = SessionHost.server("xnet", "REFUSE 2");
		assertEquals(10, Core.executeSynchronousSession(0));
		assertTrue(SessionHost.messages().contains("The server is suspended"));
		assertEquals("fail", SessionHost.pref(R.string.last_status_pref));
	}

	@Test
	public void lostConnectionIsRetriedWithTheServerSessionId() throws Exception {
		server = SessionHost.server("xnet", "ACCEPT 30=S-1", "CLOSE");
		// A 10 ms retry delay keeps the reconnect after CLOSE short; the result 4 and a second
		// server session show the client came back, and its messages carry the id S-1 that ACCEPT
		// handed out.
		ClientProperties.set("connect_retry_delay", 10);
		assertEquals(4, Core.executeSynchronousSession(0));
		assertNotNull(server.awaitSession(2, 5000));
		assertTrue(SessionHost.messages().contains("-- [sid: S-1]"));
	}
}
