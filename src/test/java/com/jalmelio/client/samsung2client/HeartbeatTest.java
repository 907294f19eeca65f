/*
 * Sends the alarm and connectivity broadcasts the system would deliver, runs the cron service they
 * start on the test thread, and checks the sessions a scripted management server sees and the
 * repeating alarm left scheduled. setUp starts the server and enables cron with a retry interval
 * of 60000 ms. Every alarm run is expected to end by starting the remediation service.
 */
package com.jalmelio.client.samsung2client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.stubs.server.ManagementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The repeating alarm's heartbeat session, its retries, and the session when the network returns. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
	private Application app;
	private ManagementServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = SessionHost.server("xnet", "LOG_MESSAGE heartbeat");
		ClientProperties.set(app.getString(R.string.cron_enabled), true);
		ClientProperties.set(app.getString(R.string.cron_heartbeat_retries_interval), 60000);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The alarm as the system delivers it; runs the cron service it starts. */
	private void alarm() {
		// Cleared first, so the next started service is the cron service this broadcast causes,
		// not one left from an earlier step.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(app, OnAlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		runCron();
		assertEquals(RemediationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	private void runCron() {
		Intent i = shadowOf(app).getNextStartedService();
		assertEquals(JalmelioCronService.class.getName(), i.getComponent().getClassName());
		// onHandleIntent is called directly on this thread, so the session has finished before the
		// method returns.
		Robolectric.buildService(JalmelioCronService.class, i).create().get().onHandleIntent(i);
	}

	private long alarmInterval() {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm stays scheduled when read; its interval is the repeat period the cron service
		// set most recently.
		return shadowOf(am).getNextScheduledAlarm().interval;
	}

	private void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Down means both a disconnected Wi-Fi network and Wi-Fi turned off, so the heartbeat
		// cannot reach the server.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(up);
	}

	@Test
	public void alarmRunsTheDailySession() throws Exception {
		alarm();
		// The server sees the session end with DSC, the heartbeat time is recorded, and the alarm
		// repeats at the normal interval.
		assertEquals("DSC", server.awaitSession(1, 5000).end());
		assertFalse(SessionHost.pref(R.string.cron_heartbeat_taken).isEmpty());
		assertEquals(JalmelioCronService.getInterval(), alarmInterval());
	}

	@Test
	public void failedHeartbeatRetriesThenConnectsWhenTheNetworkReturns() throws Exception {
		network(false);
		alarm();
		// After one failure the alarm repeats at the retry interval of 60000 ms. The second
		// failure sets the connect-on-connectivity flag, and no session has reached the server.
		assertEquals(60000, alarmInterval());
		alarm();
		assertTrue(ClientProperties.get(app.getString(R.string.cron_connect_on_connectivity), false));
		assertEquals(0, server.sessions().size());

		network(true);
		shadowOf(app).clearStartedServices();
		// The connectivity broadcast starts the cron service again, which connects and clears the
		// flag.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		runCron();
		assertNotNull(server.awaitSession(1, 5000));
		assertFalse(ClientProperties.get(app.getString(R.string.cron_connect_on_connectivity), false));
	}
}
