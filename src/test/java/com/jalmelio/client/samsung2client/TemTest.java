/*
 * Covers usage monitoring under Robolectric: settings pushed by a management server, the monitor
 * service started on boot or directly, enrollment prompts, data rows in the connection log,
 * roaming and location alarms, and the TEM text log. Before each test the TEM singletons are
 * cleared by reflection, so each test builds them with its own application context. Tests feed the
 * monitors through shadow system services, interface counter files under the directory named by
 * the jalmelio.sys.class.net property, broadcasts and fired alarms. They then read the results
 * from TemSettings, shared preferences, notifications, ConnLog.db and the report files the server
 * fetches.
 */
package com.jalmelio.client.samsung2client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.jalmelio.client.samsung2client.core.request.TemSettings;
import com.jalmelio.client.samsung2client.tem.ConnectionMonitorService;
import com.jalmelio.client.samsung2client.tem.EnrollmentManager;
import com.jalmelio.client.samsung2client.tem.EnrollmentNotificationViewer;
import com.jalmelio.client.samsung2client.tem.LbsMonitor;
import com.jalmelio.client.samsung2client.tem.LocationMonitor;
import com.jalmelio.client.samsung2client.tem.MonitorController;
import com.jalmelio.client.samsung2client.tem.TelephonyInfo;
import com.jalmelio.client.samsung2client.tem.device.AndroidDevice;
import com.jalmelio.client.samsung2client.tem.roaming.RoamingMonitor;
import com.jalmelio.client.samsung2client.tem.roaming.RoamingNotificationViewer;
import com.jalmelio.client.samsung2client.temdb.ConnectionLogDb;
import com.jalmelio.client.samsung2client.temdb.ConnectionLogDbFactory;
import com.jalmelio.client.samsung2client.temdb.DataEvent;
import com.jalmelio.stubs.server.ManagementServer;
import com.jalmelio.stubs.server.ServerSession;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Usage monitoring (TEM): settings from the server, the monitor service, enrollment, data log, roaming, log. */
@RunWith(RobolectricTestRunner.class)
public class TemTest {
	private Application app;

	/** The TEM singletons keep the context of the test that made them. */
	@Before
	public void resetTem() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Jalmelio.Initialize(app);
		// ConnLogDb is loaded by name rather than by a class literal.
		Class<?>[] singletons = { TelephonyInfo.class, LocationMonitor.class, LbsMonitor.class, MonitorController.class, AndroidDevice.class,
				Class.forName("com.jalmelio.client.samsung2client.temdb.ConnLogDb") };
		for (Class<?> c : singletons)
			for (Field f : c.getDeclaredFields())
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
	}

	private Intent started(Class<?> cls) {
		Intent i;
		// Starts are consumed in order, so earlier services of other classes are dropped; the test
		// fails if none of the class was started.
		while ((i = shadowOf(app).getNextStartedService()) != null)
			if (i.getComponent().getClassName().equals(cls.getName()))
				return i;
		throw new AssertionError(cls + " not started");
	}

	private ServiceController<ConnectionMonitorService> monitorService(Intent i) {
		// Creates the service and delivers i once as start 1; later starts in a test use id 2.
		return Robolectric.buildService(ConnectionMonitorService.class, i).create().startCommand(0, 1);
	}

	private static void write(File f, String text) throws Exception {
		// Creates missing folders and replaces any earlier content.
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	@Test
	public void settingsFileFromTheServerIsStoredAndAnnouncedToTheMonitorService() throws Exception {
		// The plist turns TEM on and the enrollment prompt off, and gives a roaming text, a
		// 30-second latency and a timestamp.
		String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
				+ "<key>EnableTEM</key><true/><key>PromptForEnrollment</key><false/><key>RoamingStartText</key><string>Roaming abroad</string>"
				+ "<key>RoamingLatencySeconds</key><integer>30</integer><key>Timestamp</key><integer>1700000000</integer></dict></plist>";
		// The server sends the plist to files/TEMSettings.plist in one block and then ends the
		// file.
		ManagementServer server = SessionHost.server("xnet", "RECEIVE_FILE 0 files/TEMSettings.plist 0 " + plist, "FILE_BLOCK", "EOF");
		Thread session = new JalmelioSessionThread(app, 0);
		session.start();
		// The session runs on its own thread; join waits up to 20 seconds for it to end.
		session.join(20000);
		assertEquals("[ACK, ACK, DATA 09, ACK]", server.awaitSession(1, 20000).replies().toString());
		assertTrue(TemSettings.temEnabled(app));
		assertEquals("Roaming abroad", TemSettings.roamingStartText(app));
		// RoamingLatencySeconds 30 is read back in milliseconds: 30 * 1000 = 30000.
		assertEquals(30000, TemSettings.roamingLatency(app));
		assertEquals(1700000000, TemSettings.timestamp(app));
		// Stored settings reach the monitor service as a start with the new-settings action.
		assertEquals(ConnectionMonitorService.ACTION_NEW_SETTINGS, started(ConnectionMonitorService.class).getAction());
		server.stop();
	}

	@Test
	public void bootStartsTheMonitorsAndStopStopsThem() throws Exception {
		// Both TEM and roaming notifications are on, so boot must start the monitors.
		settings("EnableTEM", true, "EnableRoamingNotifications", true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Delivers the boot broadcast, whose receiver starts the boot service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent boot = started(JalmelioBootService.class);
		// onHandleIntent is called directly, so the boot work runs on this thread and its service
		// start is recorded before the next line.
		Robolectric.buildService(JalmelioBootService.class, boot).create().get().onHandleIntent(boot);
		Intent tem = started(ConnectionMonitorService.class);
		assertEquals(ConnectionMonitorService.ACTION_STARTED_SERVICE_ON_BOOT, tem.getAction());

		ServiceController<ConnectionMonitorService> service = monitorService(tem);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		String[] heard = { WifiManager.SUPPLICANT_STATE_CHANGED_ACTION, RoamingMonitor.ACTION_ROAMING_LATENCY_PERIOD_ALARM, LbsMonitor.ACTION_LBS_LATENCY_PERIOD_ALARM };
		// Running monitors hold two network-location listeners, phone-state listening, and
		// receivers for supplicant changes and both latency alarms.
		assertEquals(2, shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		assertTrue(shadowOf(tm).getEventFlags() != 0);
		for (String action : heard)
			assertTrue(action, shadowOf(app).hasReceiverForIntent(new Intent(action)));

		// Destroying the service removes each of these again.
		service.destroy();
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		assertEquals(0, shadowOf(tm).getEventFlags());
		for (String action : heard)
			assertFalse(action, shadowOf(app).hasReceiverForIntent(new Intent(action)));
	}

	/** An interface that is up, with its counters (what /sys/class/net shows on a phone). */
	private static void counters(String iface, long rx, long tx) throws Exception {
		// The directory comes from the jalmelio.sys.class.net system property; carrier 1 marks the
		// interface up, and the counters are written as decimal lines.
		File net = new File(System.getProperty("jalmelio.sys.class.net"), iface);
		write(new File(net, "carrier"), "1\n");
		write(new File(net, "statistics/rx_bytes"), rx + "\n");
		write(new File(net, "statistics/tx_bytes"), tx + "\n");
	}

	/** The Data rows of ConnLog.db, one line each, read through the app's connection log. */
	private String dataRows() {
		// Walks the Data rows with GetFirstDataEvent and GetNextDataEvent; completed marks a row
		// that has ended, and a row without a start time ends in no start.
		ConnectionLogDb db = ConnectionLogDbFactory.NewConnectionLogDb(app);
		StringBuilder sb = new StringBuilder();
		DataEvent e = new DataEvent();
		for (boolean ok = db.GetFirstDataEvent(e); ok; ok = db.GetNextDataEvent(e))
			sb.append(e.mConnectionName + " " + e.mAccessPointName + " " + e.mBearerType + " " + e.mNetworkInfo.mMcc + e.mNetworkInfo.mMnc
					+ " " + e.mNetworkInfo.mSubscriber.mImsi + " cell " + e.mLocationInfo.mCellId + " at " + e.mLocationInfo.mLatitude + "," + e.mLocationInfo.mLongitude
					+ " sent " + e.mBytesSent + " received " + e.mBytesReceived + (e.mCompleted ? " completed" : "") + (e.mStartTime.getTime().getTime() > 0 ? "\n" : " no start\n"));
		db.close();
		return sb.toString();
	}

	@Test
	public void mobileAndWifiConnectionsBecomeDataRows() throws Exception {
		// TEM is switched on directly, without a settings file.
		TemSettings.setTemEnabled(app, true);
		// The counters when the connections start: rmnet0 received 1000 and sent 200, wlan0
		// received 5000 and sent 300.
		counters("rmnet0", 1000, 200);
		counters("wlan0", 5000, 300);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The operator 310260 appears in the row as MCC and MNC printed together.
		shadowOf(tm).setNetworkOperator("310260");
		shadowOf(tm).setNetworkOperatorName("Jalnet");
		shadowOf(tm).setSimOperator("310260");
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_HSPA);
		shadowOf(tm).setSubscriberId("310260000000001");
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(12, 4711);
		shadowOf(tm).setCellLocation(cell);
		// The mobile network is connected, and its extra info gives the access point name
		// internet.jal.
		android.net.NetworkInfo mobile = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, State.CONNECTED);
		shadowOf(mobile).setExtraInfo("internet.jal");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setSSID("Office");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ServiceController<ConnectionMonitorService> service = monitorService(new Intent(app, ConnectionMonitorService.class));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(52.5);
		fix.setLongitude(13.25);
		fix.setTime(System.currentTimeMillis());
		// The location 52.5, 13.25 reaches the network listeners before any row is written.
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		PhoneStateListener phone = shadowOf(tm).getListener();
		// A data connection opens a row at the starting counters, hence sent 0 and received 0.
		phone.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_HSPA);
		String mobileRow = "Jalnet internet.jal 15 310260 310260000000001 cell 4711 at 52.5,13.25 sent ";
		assertEquals(mobileRow + "0 received 0\n", dataRows());
		// Counters at 31000 and 700 give received 31000 - 1000 = 30000 and sent 700 - 200 = 500 on
		// the next data activity.
		counters("rmnet0", 31000, 700);
		phone.onDataActivity(TelephonyManager.DATA_ACTIVITY_INOUT);
		// waitFor polls the rows until that update shows.
		SessionHost.waitFor(() -> dataRows().contains("sent 500 received 30000"));
		// At disconnect the counters 32000 and 900 close the row: received 32000 - 1000 = 31000,
		// sent 900 - 200 = 700, and the row is marked completed.
		counters("rmnet0", 32000, 900);
		phone.onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED, TelephonyManager.NETWORK_TYPE_HSPA);
		assertEquals(mobileRow + "700 received 31000 completed\n", dataRows());

		Intent wifi = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		// A completed supplicant state opens a Wi-Fi row at the wlan0 starting counters.
		app.sendBroadcast(wifi.putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		counters("wlan0", 9000, 400);
		// Disconnecting closes it with received 9000 - 5000 = 4000 and sent 400 - 300 = 100.
		app.sendBroadcast(wifi.putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.DISCONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		// Checked with endsWith because the mobile row comes first; the SSID keeps its quotes and
		// the access point name is null.
		assertTrue(dataRows(), dataRows().endsWith("\"Office\" null 8 310260 310260000000001 cell 4711 at 52.5,13.25 sent 100 received 4000 completed\n"));
		service.destroy();
	}

	/** Usage-monitoring settings as the server's settings file gives them. */
	private static void settings(Object... keysAndValues) {
		// Arguments alternate key and value; the map becomes the single dictionary saveSettings
		// stores.
		Map<String, Object> dict = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			dict.put((String) keysAndValues[i], keysAndValues[i + 1]);
		TemSettings.saveSettings(Collections.singletonList(dict));
	}

	private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		// The first scheduled alarm whose pending intent has the action, or null when there is
		// none.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
				return a;
		return null;
	}

	/** Fires the pending alarm of the action, as the system does when its time comes. */
	private void fireAlarm(String action) {
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm(action));
		// Idling the main looper delivers the alarm's broadcast before the test checks its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The script that fetches the TEM report (its state file) in each session. */
	private static final String[] FETCH_REPORT = { "SEND_FILE files/connlog00000000000000.xml", "FILE_ACK" };

	/** The TEM report the n-th session delivered, after a Hello that asked for TEM. */
	private static String report(ManagementServer server, int n) throws Exception {
		ServerSession s = server.awaitSession(n, 20000);
		assertTrue((s.helloFlags() & 0x4000000) != 0);
		// The report is the file carried in the session's first reply.
		return new String(s.replies().get(0).file, "UTF-8");
	}

	@Test
	public void roamingAndLocationServiceChangesAreNoticedAndReported() throws Exception {
		// Every session fetches the report file.
		ManagementServer server = SessionHost.server("xnet", FETCH_REPORT);
		// Roaming notifications with their text and a 5-second latency period.
		settings("EnableTEM", true, "EnableRoamingNotifications", true, "RoamingStartText", "Roaming: data costs more", "RoamingLatencySeconds", 5);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		SharedPreferences roaming = app.getSharedPreferences(RoamingMonitor.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Creating this file later makes the next check count as roaming though the phone says it
		// is not roaming.
		File testFile = new File(Environment.getExternalStorageDirectory(), "JalmelioTest/roaming");
		testFile.getParentFile().mkdirs();
		ServiceController<ConnectionMonitorService> service = monitorService(new Intent(app, ConnectionMonitorService.class));

		ServiceState inService = new ServiceState();
		inService.setState(ServiceState.STATE_IN_SERVICE);
		// Roaming while in service; firing the latency alarm is what evaluates it.
		shadowOf(tm).setIsNetworkRoaming(true);
		shadowOf(tm).setServiceState(inService);
		fireAlarm(RoamingMonitor.ACTION_ROAMING_LATENCY_PERIOD_ALARM);
		// Notification 1 carries the roaming text from the settings.
		Notification notice = shadowOf(nm).getNotification(1);
		assertEquals("Roaming: data costs more", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(roaming.getBoolean(RoamingMonitor.ROAMING_FLAG, false));
		// The first fetched report records roaming.
		assertTrue(report(server, 1).contains("<Roaming>true</Roaming>"));
		// The next started activity is the roaming viewer; its OK button records the answer and
		// removes the notification.
		Intent viewer = shadowOf(app).getNextStartedActivity();
		Robolectric.buildActivity(RoamingNotificationViewer.class, viewer).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(roaming.getBoolean(RoamingMonitor.ROAMING_RESPONSE, false));
		assertEquals(null, shadowOf(nm).getNotification(1));

		// Back home and in service, the next firing clears the flag, and the report also carries
		// the earlier answer.
		shadowOf(tm).setIsNetworkRoaming(false);
		shadowOf(tm).setServiceState(inService);
		fireAlarm(RoamingMonitor.ACTION_ROAMING_LATENCY_PERIOD_ALARM);
		assertFalse(roaming.getBoolean(RoamingMonitor.ROAMING_FLAG, true));
		assertTrue(report(server, 2).contains("<Roaming>false</Roaming>\n<RoamingResponse>true</RoamingResponse>"));
		// The empty test file turns roaming on again; waitFor polls until a latency alarm is
		// scheduled for fireAlarm to find.
		write(testFile, "");
		SessionHost.waitFor(() -> alarm(RoamingMonitor.ACTION_ROAMING_LATENCY_PERIOD_ALARM) != null);
		fireAlarm(RoamingMonitor.ACTION_ROAMING_LATENCY_PERIOD_ALARM);
		assertTrue(roaming.getBoolean(RoamingMonitor.ROAMING_FLAG, false));
		assertTrue(report(server, 3).contains("<Roaming>true</Roaming>"));

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With network location off, the LBS alarm stores lbsenabled 0 in its preferences, and the
		// fourth report carries it.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		fireAlarm(LbsMonitor.ACTION_LBS_LATENCY_PERIOD_ALARM);
		assertEquals(0, app.getSharedPreferences("LbsMonitor", Context.MODE_PRIVATE).getInt("lbsenabled", -1));
		assertTrue(report(server, 4).contains("<LbsEnabled>0</LbsEnabled>"));
		service.destroy();
		server.stop();
	}

	@Test
	public void acceptedEnrollmentSwitchesTemOnAndIsReported() throws Exception {
		// The first session runs without a script and ends with DSC.
		ManagementServer server = SessionHost.server("xnet");
		// Prompting is on, with the question that the notification shows.
		settings("PromptForEnrollment", true, "EnrollmentMessage", "May we log this phone's usage?");
		new JalmelioSessionThread(app, 0).start();
		assertEquals("DSC", server.awaitSession(1, 20000).end());
		// Later sessions fetch the report.
		server.setScript(FETCH_REPORT);
		// The prompt action makes the service post notification 2 with the enrollment message.
		ServiceController<ConnectionMonitorService> service = monitorService(new Intent(app, ConnectionMonitorService.class).setAction(ConnectionMonitorService.ACTION_PROMPT_FOR_ENROLLMENT));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		SessionHost.waitFor(() -> shadowOf(nm).getNotification(2) != null);
		assertEquals("May we log this phone's usage?", shadowOf(nm).getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The viewer is built from the intent the app started; its positive button opts in and
		// removes the notification.
		Robolectric.buildActivity(EnrollmentNotificationViewer.class, shadowOf(app).getNextStartedActivity()).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(EnrollmentManager.OPT_IN, EnrollmentManager.getEnrollmentResponse(app));
		assertEquals(null, shadowOf(nm).getNotification(2));
		// The answer starts the service again; delivering that start as id 2 turns TEM on and
		// starts the monitors.
		service.withIntent(started(ConnectionMonitorService.class)).startCommand(0, 2);
		assertTrue(TemSettings.temEnabled(app));
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertEquals(2, shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		// The second session's report, the first after the answer, records the opt-in.
		assertTrue(report(server, 2).contains("<Enrollment>1</Enrollment>"));
		service.destroy();
		server.stop();
	}

	@Test
	public void declinedEnrollmentStopsTheMonitorsAndTheService() throws Exception {
		ManagementServer server = SessionHost.server("xnet", FETCH_REPORT);
		settings("EnableTEM", true, "PromptForEnrollment", true);
		ServiceController<ConnectionMonitorService> service = monitorService(new Intent(app, ConnectionMonitorService.class));
		// The viewer is built without an intent; its negative button declines.
		Robolectric.buildActivity(EnrollmentNotificationViewer.class).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Delivering the resulting start turns TEM off and leaves no location listeners.
		service.withIntent(started(ConnectionMonitorService.class)).startCommand(0, 2);
		assertFalse(TemSettings.temEnabled(app));
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		assertTrue(report(server, 1).contains("<Enrollment>0</Enrollment>"));
		// The service stops itself, and waitFor polls until it has.
		SessionHost.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		server.stop();
	}

	@Test
	public void temLogWritesAtTheLevelTemPropertiesSets() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		// Level 1 in the TemProperties file.
		write(new File(sd, "TemProperties"), "<TemProperties><tem_log_info>1</tem_log_info></TemProperties>");
		// With TEM off the service logs that the monitors did not start, and at level 1 no
		// onStartCommand line is written.
		ServiceController<ConnectionMonitorService> service = monitorService(new Intent(app, ConnectionMonitorService.class));
		String log = new String(Files.readAllBytes(new File(sd, "TemLog.txt").toPath()), "UTF-8");
		assertTrue(log, log.contains("TEM disabled, monitors not started"));
		assertFalse(log, log.contains("onStartCommand"));
		service.destroy();

		// the stored level outlives the file
		new File(sd, "TemProperties").delete();
		// Another service run, now with the file gone.
		monitorService(new Intent(app, ConnectionMonitorService.class)).destroy();
		log = new String(Files.readAllBytes(new File(sd, "TemLog.txt").toPath()), "UTF-8");
		// Counting by split: a log holding the line twice splits into three parts, 3 - 1 = 2, so
		// the second run also logged at level 1.
		assertEquals(log, 2, log.split("TEM disabled, monitors not started").length - 1);
	}
}
