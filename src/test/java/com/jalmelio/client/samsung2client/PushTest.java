/*
 * Checks how the client handles commands pushed to it by SMS and GCM, and its remediation flow,
 * under Robolectric. Each helper turns a system event (an incoming text, a GCM broadcast, an
 * accounts change, a device-admin toggle) into a broadcast, drains the main looper, and then runs
 * the service that broadcast started by calling its onHandleIntent directly. setUp clears static
 * context fields so each test starts like a new process, stores an enrolled client's encrypted
 * GUIDs and transmitter id, and starts a stub server. signed() hashes those same stored values, so
 * setUp and signed() must stay in step. Assertions read the shadows of the system managers, or the
 * hello fields of sessions the stub server records.
 */
package com.jalmelio.client.samsung2client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.android.internal.telephony.gsm.SmsMessage;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.gcm.GCMAccounts;
import com.jalmelio.client.samsung2client.gcm.GCMMessageService;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.tools.ANotifyDialog;
import com.jalmelio.stubs.server.ManagementServer;
import com.jalmelio.stubs.server.ServerSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.time.Duration;

/** Commands the management server pushes by SMS and GCM, and remediation. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * The application Robolectric builds for each test; admin names DeviceAdminController as the
	 * admin component, which tests that need admin rights activate through the policy manager's
	 * shadow first.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final ComponentName admin = new ComponentName(app, DeviceAdminController.class);
	private DevicePolicyManager dpm;
	private NotificationManager nm;
	private ManagementServer server;

	@Before
	public void setUp() throws Exception {
		// a new process: the app's static state starts empty
		ReflectionHelpers.setStaticField(CommandProcessor.class, "mContext", null);
		ReflectionHelpers.setStaticField(SeedDataProcessor.class, "mContext", null);
		ReflectionHelpers.setStaticField(Core.class, "m_xec", null);
		GCMAccounts.registerComplete();
		// Initialize comes after the static fields are cleared, so it starts from the emptied
		// state rather than from one left by an earlier test.
		Jalmelio.Initialize(app);
		// an enrolled client: its GUID, and the transmitter id and session GUID its server hands out
		ClientProperties.setEncrypted("ClientGUID", "c1d2e3f4-0000-4000-8000-000000000001");
		ClientProperties.setEncrypted("LastSessionGUID", "A9B8C7D6-0000-4000-8000-000000000002");
		ClientProperties.setEncrypted("TransmitterID", "TX-1");
		// The stub server's ACCEPT reply carries the same transmitter id and session GUID just
		// stored, so the values signed() hashes stay equal to the client's own after a session.
		server = SessionHost.server("xnet", "ACCEPT 15=TX-1 29=A9B8C7D6-0000-4000-8000-000000000002");
		dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		// Each test starts its own server in setUp, and JUnit runs this even when a test fails, so
		// no server outlives its test.
		server.stop();
	}

	@Test
	public void smsCommandsReachTheDevice() throws Exception {
		shadowOf(dpm).setActiveAdmin(admin);
		// Words before the signed text are allowed: the lock still happens.
		sms("Jalmelio push " + signed("$\\$CMD:LOCKDEVICE"));
		assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
		// The lock also sets a device password; only its length, 36 characters, is checked.
		assertEquals(36, shadowOf(dpm).getLastSetPassword().length());

		sms(signed("$\\$CMD:NOTIFY:Call the help desk"));
		// The notification's content intent is a PendingIntent; its shadow gives back the saved
		// Intent, which opens ANotifyDialog as a tap would.
		Intent tap = shadowOf(shadowOf(nm).getNotification(48955).contentIntent).getSavedIntent();
		Robolectric.buildActivity(ANotifyDialog.class, tap).setup();
		assertEquals("Call the help desk", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// a command whose hash does not match does nothing
		nm.cancelAll();
		// The hash is computed over NOTIFY:x and only then is the payload changed to NOTIFY:y, so
		// marker and hash are well formed but do not match the text.
		sms(signed("$\\$CMD:NOTIFY:x").replace("NOTIFY:x", "NOTIFY:y"));
		assertNull(shadowOf(nm).getNotification(48955));

		// <transmitter>:<channel> connects to the server for that channel
		sms(signed("TX-9:5"));
		// The first session the stub server records; its hello carries the channel and transmitter
		// from the text, not the stored TX-1.
		ServerSession s = server.awaitSession(1, 5000);
		assertEquals(5, s.helloChannel());
		assertEquals("TX-9", s.helloTransmitter());
	}

	@Test
	public void eachCommandDoesWhatItNames() throws Exception {
		shadowOf(dpm).setActiveAdmin(admin);
		// The wipe count is read first, so the check below is relative to whatever earlier calls
		// left.
		long wipes = shadowOf(dpm).getWipeCalledTimes();
		sms(signed("$\\$CMD:WIPEALLDATA"));
		assertEquals(wipes + 1, shadowOf(dpm).getWipeCalledTimes());
		// Unlike LOCKDEVICE, USERLOCK locks the keyguard without setting a password, so the last
		// set password stays null.
		sms(signed("$\\$CMD:USERLOCK"));
		assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
		assertNull(shadowOf(dpm).getLastSetPassword());
		sms(signed("$\\$CMD:UNLOCKDEVICE"));
		// UNLOCKDEVICE sets the password to an empty string and records the quality as None.
		assertEquals("", shadowOf(dpm).getLastSetPassword());
		assertEquals("None", ClientProperties.get("PasswordSecurity.PasswordQuality", ""));

		// TouchDown's data, once it is configured
		new File(Core.getConfigPath(), "NitroAccountConfig.dat").createNewFile();
		sms(signed("$\\$CMD:WIPEPIMDATA"));
		// started() skips other starts until one whose class ends with NitrodeskWipeService; the
		// action tells the plain data wipe from the one that also covers the SD card.
		assertEquals("Wipe_Data", started("NitrodeskWipeService").getAction());
		sms(signed("$\\$CMD:WIPENITRODESKSDCARD"));
		assertEquals("Wipe_Data_with_SD", started("NitrodeskWipeService").getAction());

		sms(signed("$\\$CMD:REMEDIATE:Update the OS"));
		// REMEDIATE posts its text as the ticker of a notification under its own id, not the one
		// NOTIFY uses.
		assertEquals("Update the OS", shadowOf(nm).getNotification(48952).tickerText);
	}

	@Test
	public void gcmRegistersReportsAndTakesCommands() throws Exception {
		shadowOf(AccountManager.get(app)).addAccount(new Account("user@gmail.com", "com.google"));
		// The sender account stored here is what the registration request below carries as its
		// sender extra.
		ClientProperties.set(app.getString(R.string.c2dm_role_account_name_pref), "push-sender@example.com");
		// With no registration id left, the accounts change that follows leads to a registration
		// request.
		GCMAccounts.clearRegistrationId(app, false);
		// a Google account on the phone and no id yet: the app asks Google's framework for one
		accountsChanged();
		// The request goes to another app's package, so started() matches it by package name
		// rather than by class.
		Intent register = started(GCMAccounts.GSF_PACKAGE);
		assertEquals(GCMAccounts.REQUEST_REGISTRATION_INTENT, register.getAction());
		assertEquals("push-sender@example.com", register.getStringExtra("sender"));

		// the new id: stored, and the client connects to report it
		gcm(new Intent(GCMMessageService.REGISTRATION_CALLBACK_INTENT).putExtra("registration_id", "APA91-first"));
		assertEquals("APA91-first", GCMAccounts.getRegistrationID(app));
		// The report is a session whose hello names channel -3.
		assertEquals(-3, server.awaitSession(1, 5000).helloChannel());
		// the check after the session: the id has not gone out in an inventory yet
		SessionHost.waitFor(() -> shadowOf(app).getAllStartedServices().toString().contains(GCMMessageService.C2DM_CHECK));
		assertEquals(GCMMessageService.C2DM_CHECK, run("GCMMessageService").getAction());
		// Since the new id has not gone out in an inventory, the check posts a notification with
		// the ticker Server message.
		assertEquals("Server message", shadowOf(nm).getNotification(38457).tickerText);

		// a pushed command, Base64 after $CMDB64:
		String cmd = Base64.encodeToString("NOTIFY:Pushed".getBytes(), Base64.NO_WRAP);
		// The first 55 characters of a signed command are the 11-character marker plus the 44
		// Base64 characters of the 32-byte digest, so the hash still covers the plain
		// NOTIFY:Pushed command while the payload travels encoded after $CMDB64:.
		gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", signed("$\\$CMD:NOTIFY:Pushed").substring(0, 55) + "$CMDB64:" + cmd));
		// The GCM service hands the message on to JalmelioMessageService, which run() executes
		// here.
		run("JalmelioMessageService");
		assertEquals("Pushed", shadowOf(nm).getNotification(48955).tickerText);
	}

	@Test
	public void gcmFromTheSeedRetriesAndUnregisters() throws Exception {
		shadowOf(AccountManager.get(app)).addAccount(new Account("user@gmail.com", "com.google"));
		ClientProperties.set("seed_data_flag", false);
		// The seed alone sets the sender and leads to a registration request, with no accounts
		// change sent.
		sms("<JalmelioSeedData><c2dm_role_account_name_pref>push-sender@example.com</c2dm_role_account_name_pref></JalmelioSeedData>");
		assertEquals("push-sender@example.com", started(GCMAccounts.GSF_PACKAGE).getStringExtra("sender"));
		// Google's service is out of reach: asked again 15 s later
		gcm(new Intent(GCMMessageService.REGISTRATION_CALLBACK_INTENT).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		// Nothing is started at once after SERVICE_NOT_AVAILABLE.
		assertNull(shadowOf(app).getNextStartedService());
		// Advancing the main looper by 15 seconds brings the repeated registration request.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(GCMAccounts.REQUEST_REGISTRATION_INTENT, started(GCMAccounts.GSF_PACKAGE).getAction());
		// with no sender left, the app gives its registration up
		ClientProperties.set(app.getString(R.string.c2dm_role_account_name_pref), "");
		// An accounts change with an empty sender leads to an unregistration request instead.
		accountsChanged();
		assertEquals(GCMAccounts.REQUEST_UNREGISTRATION_INTENT, started(GCMAccounts.GSF_PACKAGE).getAction());
	}

	@Test
	public void remediationFollowsTheAdmin() throws Exception {
		ClientProperties.set("seed_data_flag", false);
		// The device starts out compliant, so the admin-disabled event below is a change of state.
		ClientProperties.set(RemediationService.DEVICE_COMPLIANT_KEY, true);
		sms("<JalmelioSeedData><Remediation on=\"true\"><AdminDisabled on=\"true\"/><WipeNitrodesk on=\"true\"/></Remediation></JalmelioSeedData>");
		new File(Core.getConfigPath(), "NitroAccountConfig.dat").createNewFile();

		// the user turns the app's device admin off: TouchDown's data goes, the server is told why
		admin(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED);
		// The receiver starts RemediationService, and run() executes it.
		run("RemediationService");
		assertEquals("Wipe_Data", started("NitrodeskWipeService").getAction());
		ServerSession s = server.awaitSession(1, 5000);
		assertEquals(-23, s.helloChannel());
		// Hello field 48 lists each cause followed by a comma; this session uses channel -23.
		assertEquals("Disable_Admin_Remediation,", s.hello(48));

		// and on again
		shadowOf(dpm).setActiveAdmin(admin);
		admin(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
		run("RemediationService");
		s = server.awaitSession(2, 5000);
		assertEquals(0, s.helloChannel());
		// The second session reports channel 0 and InCompliance in field 48.
		assertEquals("InCompliance", s.hello(48));
	}

	@Test
	public void remediationActsOnEachNewCause() throws Exception {
		ClientProperties.set(RemediationService.POLICY_PROCESSED_KEY, true);
		ClientProperties.set(RemediationService.DISABLE_PASS_KEY, true);
		ClientProperties.set(RemediationService.DEVICE_ROOTED_KEY, true);
		ClientProperties.set(RemediationService.DEVICE_COMPLIANT_KEY, true);
		ClientProperties.set(RemediationService.PASS_PROMPT_COUNT, 2);
		shadowOf(dpm).setActiveAdmin(admin);
		// A password reported as not sufficient is the cause the password remediation acts on.
		shadowOf(dpm).setActivePasswordSufficient(false);
		// an emulator does not count as rooted
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperatorName("Android");
		// At a count of 2 nothing is reported: the first session awaited below comes only after
		// the count reaches 3.
		remediate();
		// a third password prompt left unanswered, then root
		ClientProperties.set(RemediationService.PASS_PROMPT_COUNT, 3);
		remediate();
		assertEquals("Disable_Pass_Remediation,", server.awaitSession(1, 5000).hello(48));
		// An empty operator name lets the device count as rooted; the next report lists the
		// earlier cause and then the new one, each followed by a comma.
		shadowOf(tm).setNetworkOperatorName("");
		remediate();
		assertEquals("Disable_Pass_Remediation,Device_Rooted_Remediation,", server.awaitSession(2, 5000).hello(48));
	}

	void remediate() throws Exception {
		// Starts RemediationService with its ACTION and runs that start at once.
		app.startService(new Intent(RemediationService.ACTION).setClass(app, RemediationService.class));
		run("RemediationService");
	}

	/** The system tells the app's device-admin receiver that the admin was turned on or off. */
	void admin(String action) {
		app.sendBroadcast(new Intent(action).setClass(app, DeviceAdminController.class));
		// Idling the looper lets the receiver run and start its service before a caller looks for
		// it.
		shadowOf(getMainLooper()).idle();
	}

	/** An account is added or removed on the phone. */
	void accountsChanged() throws Exception {
		app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
		shadowOf(getMainLooper()).idle();
		// The accounts-change receiver starts GCMAccountsService, which run() then executes.
		run("GCMAccountsService");
	}

	/** Google's framework delivers a broadcast to the app's GCM receiver, which hands it to GCMMessageService. */
	void gcm(Intent i) throws Exception {
		// The intent is limited to the app's package and category and sent as an ordered broadcast
		// that requires the app's C2D_MESSAGE permission.
		app.sendOrderedBroadcast(i.addCategory(app.getPackageName()).setPackage(app.getPackageName()), app.getPackageName() + ".permission.C2D_MESSAGE");
		shadowOf(getMainLooper()).idle();
		run("GCMMessageService");
	}

	/** The text a server sends: marker, Base64 SHA-256 of the GUIDs, transmitter id and payload, payload. */
	static String signed(String payload) throws Exception {
		// The order is session GUID, client GUID, transmitter id, payload; only the two GUIDs are
		// uppercased. The values are read back from the stored properties, so changing them in a
		// test changes every later hash.
		String all = ClientProperties.getEncrypted("LastSessionGUID", "").toUpperCase() + ClientProperties.getEncrypted("ClientGUID", "").toUpperCase()
				+ ClientProperties.getEncrypted("TransmitterID", "") + payload;
		// getBytes uses the default charset; the inputs here are ASCII.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(all.getBytes());
		// The result is the 11-character marker, 44 Base64 characters, then the payload unchanged.
		return "@#!Jalmelio" + Base64.encodeToString(hash, Base64.NO_WRAP) + payload;
	}

	/** The phone receives a text: the system's ordered SMS_RECEIVED broadcast with the message's PDU. */
	void sms(String text) throws Exception {
		SmsMessage.SubmitPdu p = SmsMessage.getDeliverPdu(null, "+15550100", text, System.currentTimeMillis());
		byte[] pdu = new byte[1 + p.encodedMessage.length];	// no service-centre address
		System.arraycopy(p.encodedMessage, 0, pdu, 1, p.encodedMessage.length);
		// One PDU in the pdus extra; format names the 3gpp encoding the PDU uses.
		Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu }).putExtra("format", "3gpp");
		// Sent ordered and requiring RECEIVE_SMS, as the system sends it.
		app.sendOrderedBroadcast(i, "android.permission.RECEIVE_SMS");
		shadowOf(getMainLooper()).idle();
		run("JalmelioMessageService");
	}

	/** The next service started whose class (or, for another app's, package) ends with name. */
	Intent started(String name) {
		// Each call consumes the starts it passes over, so a start skipped while looking for one
		// service is gone for later calls; if none matches, an AssertionError ends the test.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
			if ((i.getComponent() != null ? i.getComponent().getClassName() : i.getPackage()).endsWith(name))
				return i;
		throw new AssertionError(name + " not started");
	}

	/** Runs the app's service started next, as the system would: onHandleIntent with the intent it was started with. */
	Intent run(String name) throws Exception {
		// The component must be set, so this works only for the app's own services.
		Intent i = started(name);
		Class<?> c = Class.forName(i.getComponent().getClassName());
		Object s = Robolectric.buildService(c.asSubclass(android.app.Service.class), i).create().get();
		// getDeclaredMethod looks only at that class, so the service must declare onHandleIntent
		// itself; setAccessible allows the call when the method is protected.
		Method m = c.getDeclaredMethod("onHandleIntent", Intent.class);
		m.setAccessible(true);
		m.invoke(s, i);
		// Work the service posts to the main looper runs before the caller asserts.
		shadowOf(getMainLooper()).idle();
		return i;
	}
}
