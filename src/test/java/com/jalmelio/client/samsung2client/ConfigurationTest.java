/*
 * Runs client sessions against a scripted management server and checks how configuration files
 * pushed in a session are applied, along with the device-admin broadcasts that lock, set passwords
 * and wipe. send builds the three script lines that transfer one file, written from a temporary
 * source. serve starts a server on those lines after stopping any earlier one. After a session the
 * main looper is idled so queued work runs. Started activities and services are then taken from
 * the application's shadow, built with open and answered through asked. setUp clears the key chain
 * singleton and fetches the policy, Wi-Fi and admin handles the tests share.
 */
package com.jalmelio.client.samsung2client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.security.AKeyChain;
import com.jalmelio.client.samsung2client.security.CertificateDialogActivity;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.security.DeviceEnableActivity;
import com.jalmelio.client.samsung2client.security.EncryptStorageActivity;
import com.jalmelio.client.samsung2client.security.PasswordDialogActivity;
import com.jalmelio.client.samsung2client.security.PolicyRestrictionService;
import com.jalmelio.stubs.server.ManagementServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Configuration files the server sends in a session, and the device admin that applies them. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
	private Application app;
	/**
	 * The current test's server. tearDown stops it, and serve stops it before replacing it, so no
	 * two run at once.
	 */
	private ManagementServer server;
	private DevicePolicyManager dpm;
	private WifiManager wifi;
	/**
	 * The admin component the policy manager records settings under. Most tests make it active on
	 * the shadow before a session; one enables it through the system prompt instead.
	 */
	private ComponentName admin;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Jalmelio.Initialize(app);
		AlarmScheduler.initialize(app, OnAlarmReceiver.class);
		// the key chain keeps the context of the test that first used it
		Field f = AKeyChain.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
		dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		admin = new ComponentName(app, DeviceAdminController.class);
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
	}

	/** A server whose sessions send the client this configuration (UTF-16 Key:Value lines) as name. */
	private File serve(String name, String... lines) throws Exception {
		// Stops the previous server before starting a new one, so a test can serve a second
		// configuration.
		tearDown();
		server = SessionHost.server("xnet", send(name, lines).toArray(new String[0]));
		// Returns where the received file lands on external storage, the same path the script
		// names as its target.
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	/** The script lines that send the client this configuration as name. */
	private static List<String> send(String name, String... lines) throws Exception {
		// The content reaches the server through a temporary file named after @ in the script.
		// deleteOnExit removes it when the JVM ends, not when the test ends.
		File src = File.createTempFile("cfg", ".txt");
		// A byte order mark, then the lines joined by CRLF, all in little-endian UTF-16. For
		// example, one line Key:V becomes bytes FF FE followed by two bytes per character.
		Files.write(src.toPath(), ("\uFEFF" + String.join("\r\n", lines)).getBytes("UTF-16LE"));
		src.deleteOnExit();
		File target = new File(Environment.getExternalStorageDirectory(), name);
		// The lines are RECEIVE_FILE with the target path and the @source, then FILE_BLOCK and
		// EOF. The list is mutable so a caller can append another file's lines, as the first test
		// does.
		return new ArrayList<String>(Arrays.asList("RECEIVE_FILE 0 " + target + " 0 @" + src, "FILE_BLOCK", "EOF"));
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity started from the application, checked to be cls. */
	private Intent started(Class<?> cls) {
		// getNextStartedActivity removes the intent from the shadow's queue, so successive calls
		// check starts in order. If nothing was started, the call fails with a
		// NullPointerException rather than an assertion.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Opens the activity that was started (checked to be cls) as the system would. */
	private Activity open(Class<? extends Activity> cls) {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, started(cls));
		// the instrumentation lists every earlier start too: drop them
		while (shadowOf(c.get()).getNextStartedActivityForResult() != null)
			;
		return c.setup().get();
	}

	/** The screen the activity started (on any thread) for a result. */
	private ShadowActivity.IntentForResult asked(Activity a) throws Exception {
		final ShadowActivity s = shadowOf(a);
		// Waits because the activity may make its request from a background thread. peek leaves
		// the request queued, so the get that follows returns that same intent.
		SessionHost.waitFor(() -> s.peekNextStartedActivityForResult() != null);
		return s.getNextStartedActivityForResult();
	}

	private void controller(int function, String password) {
		// The controller receiver is addressed by class with the DEVICE_ADMIN action. As the last
		// admin test shows, function 1 locks and sets the password, 2 clears it, 3 asks to enable
		// the admin and 4 wipes. idle delivers the broadcast before returning.
		Intent i = new Intent(app, DeviceAdminController.Controller.class).setAction("DEVICE_ADMIN");
		app.sendBroadcast(i.putExtra("function", function).putExtra("password", password));
		idle();
	}

	@Test
	public void receivedConfigFilesAreEachAppliedAfterTheSessionAndDeleted() throws Exception {
		// Two files under unrelated names in one session show that every received file is applied
		// after the session.
		List<String> script = send("CONFIGDATA1.DAT", "Heartbeat.HeartbeatHour:3:00 pm");
		script.addAll(send("wificonfig.xml", "Heartbeat.HeartbeatRetry:4"));
		server = SessionHost.server("xnet", script.toArray(new String[0]));
		assertEquals(1, Core.executeSynchronousSession(0));
		// Waits up to 5000 ms for the first session; its third reply is the acknowledgement of the
		// data.
		assertEquals("DATA 09, ACK", server.awaitSession(1, 5000).replies().get(2).toString());
		// A 12-hour time of 3:00 pm is stored as hour 15.
		assertEquals("15", SessionHost.pref(R.string.cron_heartbeat_hour));
		assertEquals(4, ClientProperties.get(app.getString(R.string.cron_heartbeat_retries), 0));
		// Both files are deleted once they have been applied.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "CONFIGDATA1.DAT").exists());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "wificonfig.xml").exists());
	}

	@Test
	public void configFileSetsWifiBluetoothPasswordPolicyAndCamera() throws Exception {
		// The shadow policy manager takes settings only from an active admin, so the component is
		// made active first.
		shadowOf(dpm).setActiveAdmin(admin);
		WifiConfiguration office = new WifiConfiguration();
		office.SSID = "\"Office\"";
		office.preSharedKey = "\"old-key\"";
		int id = wifi.addNetwork(office);
		serve("CONFIGDATA2.DAT", "AndroidWiFi.WiFiSSID:Office", "AndroidWiFi.WiFiSecurity:WPA/WPA2 PSK",
				"AndroidWiFi.WiFiPreSharedKey:new-key", "AndroidBluetooth.EnableBluetooth:1",
				"PasswordSecurity.EnableRequired:1", "PasswordSecurity.PasswordQuality:Alphanumeric",
				"PasswordSecurity.MinPasswordLength:6", "PasswordSecurity.PasswordHistoryLength:3",
				"PasswordSecurity.PasswordExpirationTimout:30", "PasswordSecurity.MaxPasswordAttempts:8",
				"PasswordSecurity.MaxTimeTillLock:60000", "PasswordSecurity.DisableCamera:1");
		assertEquals(1, Core.executeSynchronousSession(0));
		idle();
		// The network added above matches the file's SSID and has its key replaced in place. One
		// network remains, under the same id, and it is enabled.
		List<WifiConfiguration> nets = wifi.getConfiguredNetworks();
		assertEquals(1, nets.size());
		assertEquals("\"new-key\"", nets.get(0).preSharedKey);
		assertTrue(shadowOf(wifi).isNetworkEnabled(id));
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC, dpm.getPasswordQuality(admin));
		assertEquals(6, dpm.getPasswordMinimumLength(admin));
		assertEquals(3, dpm.getPasswordHistoryLength(admin));
		// The expiration comes in days: 30 becomes 30 × 86,400,000 ms = 2,592,000,000 ms.
		assertEquals(30 * 86400000L, dpm.getPasswordExpirationTimeout(admin));
		assertEquals(8, dpm.getMaximumFailedPasswordsForWipe(admin));
		assertEquals(60000, dpm.getMaximumTimeToLock(admin));
		assertTrue(dpm.getCameraDisabled(admin));
		// the present password falls short: the user is asked for a new one, and again when it expires
		started(PasswordDialogActivity.class);
		// The next scheduled alarm is fired by hand. Once the main looper has run, the password
		// dialog is started a second time.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		started(PasswordDialogActivity.class);
	}

	@Test
	public void storageEncryptionStartsOnlyForValueOne() throws Exception {
		shadowOf(dpm).setActiveAdmin(admin);
		// Encryption is reported inactive, so only the file's value decides whether encryption is
		// requested.
		shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);
		serve("CONFIGDATA5.DAT", "PasswordSecurity.StorageEncrypt:0");
		Core.executeSynchronousSession(0);
		idle();
		// With 0, the policy is not set and no activity is started.
		assertFalse(dpm.getStorageEncryption(admin));
		assertNull(shadowOf(app).getNextStartedActivity());

		serve("CONFIGDATA5.DAT", "PasswordSecurity.StorageEncrypt:1");
		Core.executeSynchronousSession(0);
		idle();
		// With 1, the policy is set, and the encrypt activity, once opened, asks the system for
		// START_ENCRYPTION for a result.
		assertTrue(dpm.getStorageEncryption(admin));
		assertEquals("android.app.action.START_ENCRYPTION",
				asked(open(EncryptStorageActivity.class)).intent.getAction());
	}

	@Test
	public void certificatesInstallThroughKeyChainAndAreRecorded() throws Exception {
		byte[] ca = "ca certificate".getBytes();
		byte[] id = "identity".getBytes();
		// The payloads need not be real certificates. Each travels as base64 after name:: in the
		// file and comes out as the same bytes in the install intent.
		serve("CONFIGDATA3.DAT", "AndroidCertificate.Certificate:ca.crt::" + Base64.encodeToString(ca, Base64.NO_WRAP),
				"AndroidCertificate.Certificate:me.p12::" + Base64.encodeToString(id, Base64.NO_WRAP));
		assertEquals(1, Core.executeSynchronousSession(0));
		Activity dialog = open(CertificateDialogActivity.class);
		// Certificates go to the system one at a time: the dialog asks for the next only after the
		// previous result arrives.
		ShadowActivity.IntentForResult install = asked(dialog);
		assertEquals("android.credentials.INSTALL", install.intent.getAction());
		assertArrayEquals(ca, install.intent.getByteArrayExtra(AKeyChain.EXTRA_CERTIFICATE));
		shadowOf(dialog).receiveResult(install.intent, Activity.RESULT_OK, null);
		install = asked(dialog);
		assertArrayEquals(id, install.intent.getByteArrayExtra(AKeyChain.EXTRA_PKCS12));
		// the user declines the second: it waits for the next session, with one try fewer
		shadowOf(dialog).receiveResult(install.intent, Activity.RESULT_CANCELED, null);
		assertTrue(dialog.isFinishing());
		AKeyChain keyChain = AKeyChain.getInstance();
		// The accepted certificate is recorded by its hash. The declined one stays pending in the
		// file's name::data form, with the remaining tries appended (5 here).
		assertEquals(Arrays.asList(keyChain.getCertHash(ca)), keyChain.readCertInfoFile());
		assertEquals(Arrays.asList("me.p12::" + Base64.encodeToString(id, Base64.NO_WRAP) + "::5"),
				keyChain.readCertPendingFile());
	}

	@Test
	public void deviceAdminIsEnabledThenLocksUnlocksWipesAndChecksThePassword() throws Exception {
		// Function 3 opens the enable screen, which asks the system to add this component as an
		// admin.
		controller(3, null);
		ShadowActivity.IntentForResult ask = asked(open(DeviceEnableActivity.class));
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.intent.getAction());
		assertEquals(admin, ask.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		// the user accepts: the system makes the app an administrator and tells it so
		shadowOf(dpm).setActiveAdmin(admin);
		app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
		idle();
		assertEquals(app.getString(R.string.DeviceAdmin_enabled), ShadowToast.getTextOfLatestToast());

		// the user unlocks the screen: the password falls short and a new one is asked for
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD,
				asked(open(PasswordDialogActivity.class)).intent.getAction());
		// The stored prompt count has gone from 0 to 1 after this single prompt.
		assertEquals(1, ClientProperties.get("Password_Prompt_Count", 0));

		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// Function 1 sets the given password and locks the keyguard. Function 2 then leaves an
		// empty password, and function 4 wipes exactly once.
		controller(1, "s3cret");
		assertTrue(keyguard.isKeyguardLocked());
		assertEquals("s3cret", shadowOf(dpm).getLastSetPassword());
		controller(2, null);
		assertEquals("", shadowOf(dpm).getLastSetPassword());
		controller(4, null);
		assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
	}

	@Test
	public void restrictedConfigWaitsForThePasswordAndTheSessionResumesOnItsChannel() throws Exception {
		shadowOf(dpm).setActiveAdmin(admin);
		serve("CONFIGDATA4.DAT", "PasswordSecurity.PolicyRestriction:1", "PasswordSecurity.MinPasswordLength:6",
				"AndroidWiFi.WiFiSSID:Guest", "AndroidWiFi.WiFiSecurity:None");
		// The session runs on its own thread on channel 7. With PolicyRestriction set, the
		// password rule is applied at once, but the Wi-Fi entry is held back until a password
		// meets it.
		final Thread session = new JalmelioSessionThread(app, 7);
		session.start();
		SessionHost.waitFor(() -> !session.isAlive());
		assertEquals(6, dpm.getPasswordMinimumLength(admin));
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
		started(PasswordDialogActivity.class);

		// the user sets a password that meets the policy; the system tells the admin receiver
		shadowOf(dpm).setActivePasswordSufficient(true);
		app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_PASSWORD_CHANGED).setComponent(admin));
		idle();
		// The admin receiver may start several services, so intents are consumed until the check
		// action appears. If none appears, the loop ends in a NullPointerException.
		Intent check;
		do
			check = shadowOf(app).getNextStartedService();
		while (!PolicyRestrictionService.CHECK_ACTION.equals(check.getAction()));
		// Running the check service applies the held configuration. The Wi-Fi network is added on
		// another thread, and a second session follows that reports channel 7 in its hello.
		Robolectric.buildService(PolicyRestrictionService.class, check).create().startCommand(0, 1);
		SessionHost.waitFor(() -> !wifi.getConfiguredNetworks().isEmpty());
		assertEquals("\"Guest\"", wifi.getConfiguredNetworks().get(0).SSID);
		assertEquals(7, server.awaitSession(2, 5000).helloChannel());
	}
}
