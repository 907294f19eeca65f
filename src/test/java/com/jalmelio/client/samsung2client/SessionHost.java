/*
 * Shared helpers for the session tests. server() starts a scripted ManagementServer on a free
 * loopback port, initializes ClientProperties and stores the server's address as the client's
 * server preference, so it must run before any session. pref() and messages() read back what a
 * session left in the stored preferences and in the broadcast intents. waitFor() keeps the main
 * looper running while a session works on another thread.
 */
package com.jalmelio.client.samsung2client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.stubs.server.ManagementServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * What the session tests share: the management-server stand-in on loopback, the client pointed at
 * it as its settings would be, and the status texts the client broadcast.
 */
class SessionHost {
	static ManagementServer server(String scheme, String... script) throws Exception {
		ManagementServer server = new ManagementServer(scheme, script);
		// Port 0 lets the socket choose a free port, and address() reports the chosen one, so the
		// preference can only be set after start.
		server.start(0);
		Application app = RuntimeEnvironment.getApplication();
		ClientProperties.Initialize(app);
		ClientProperties.set(app.getString(R.string.server_ip_pref), server.address());
		return server;
	}

	static String pref(int key) {
		return ClientProperties.get(RuntimeEnvironment.getApplication().getString(key), "");
	}

	/** The session texts the client broadcast (what StatusUI lists). */
	static List<String> messages() {
		List<String> list = new ArrayList<String>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (i.getStringExtra("message") != null)
				list.add(i.getStringExtra("message"));
		return list;
	}

	/** Runs the main looper until the condition holds (at most 20 s). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long until = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > until)
				throw new AssertionError("timed out");
			// Idling runs posted main-thread work such as broadcasts and list updates, and the 20
			// ms sleep gives the session thread time between checks of the condition.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
