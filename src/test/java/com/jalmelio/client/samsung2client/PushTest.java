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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Method;
import java.security.MessageDigest;

/** Commands the management server pushes by SMS and GCM, and remediation. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private DevicePolicyManager dpm;
	private NotificationManager nm;

	@Before
	public void setUp() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		// a new process: the app's static state starts empty
		ReflectionHelpers.setStaticField(CommandProcessor.class, "mContext", null);
		ReflectionHelpers.setStaticField(SeedDataProcessor.class, "mContext", null);
		GCMAccounts.registerComplete();
		Jalmelio.Initialize(app);
		// what the last session left: the server's transmitter id and session GUID
		ReflectionHelpers.setStaticField(Core.class, "m_xec", null);
		ClientProperties.setEncrypted("ClientGUID", "c1d2e3f4-0000-4000-8000-000000000001");
		ClientProperties.setEncrypted("LastSessionGUID", "a9b8c7d6-0000-4000-8000-000000000002");
		ClientProperties.setEncrypted("TransmitterID", "TX-1");
		dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void smsCommandsReachTheDevice() throws Exception {
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdminController.class));

		sms("Jalmelio push " + signed("$\\$CMD:LOCKDEVICE"));
		KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		assertTrue(km.isKeyguardLocked());
		assertEquals(36, shadowOf(dpm).getLastSetPassword().length());

		sms(signed("$\\$CMD:NOTIFY:Call the help desk"));
		Notification n = shadowOf(nm).getNotification(48955);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ANotifyDialog.class.getName(), tap.getComponent().getClassName());
		Robolectric.buildActivity(ANotifyDialog.class, tap).setup();
		assertEquals("Call the help desk", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// a command whose hash does not match does nothing
		String forged = signed("$\\$CMD:NOTIFY:x").replace("$\\$CMD:NOTIFY:x", "$\\$CMD:NOTIFY:y");
		nm.cancelAll();
		sms(forged);
		assertNull(shadowOf(nm).getNotification(48955));
	}

	@Test
	public void eachCommandDoesWhatItNames() throws Exception {
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdminController.class));
		long wipes = shadowOf(dpm).getWipeCalledTimes();
		sms(signed("$\\$CMD:WIPEALLDATA"));
		assertEquals(wipes + 1, shadowOf(dpm).getWipeCalledTimes());
		sms(signed("$\\$CMD:USERLOCK"));
		assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
		assertNull(shadowOf(dpm).getLastSetPassword());
		sms(signed("$\\$CMD:UNLOCKDEVICE"));
		assertEquals("", shadowOf(dpm).getLastSetPassword());
		assertEquals("None", ClientProperties.get("PasswordSecurity.PasswordQuality", ""));

		// TouchDown's data, once it is configured
		new File(Core.getConfigPath(), "NitroAccountConfig.dat").createNewFile();
		sms(signed("$\\$CMD:WIPEPIMDATA"));
		assertEquals("Wipe_Data", started("NitrodeskWipeService").getAction());
		sms(signed("$\\$CMD:WIPENITRODESKSDCARD"));
		assertEquals("Wipe_Data_with_SD", started("NitrodeskWipeService").getAction());

		sms(signed("$\\$CMD:REMEDIATE:Update the OS"));
		assertEquals("Update the OS", shadowOf(nm).getNotification(48952).tickerText);
	}

	@Test
	public void gcmRegistersAndTakesCommands() throws Exception {
		shadowOf(AccountManager.get(app)).addAccount(new Account("user@gmail.com", "com.google"));
		ClientProperties.set("seed_data_flag", false);
		GCMAccounts.clearRegistrationId(app, false);
		// the seed names the push sender: the app asks Google's framework for an id
		sms("<JalmelioSeedData><c2dm_role_account_name_pref>push-sender@example.com</c2dm_role_account_name_pref></JalmelioSeedData>");
		Intent register = started(GCMAccounts.GSF_PACKAGE);
		assertEquals(GCMAccounts.REQUEST_REGISTRATION_INTENT, register.getAction());
		assertEquals("push-sender@example.com", register.getStringExtra("sender"));

		gcm(new Intent(GCMMessageService.REGISTRATION_CALLBACK_INTENT).putExtra("registration_id", "APA91-first"));
		assertEquals("APA91-first", GCMAccounts.getRegistrationID(app));
		// an id the server has not had yet: the CHECK after a session puts up the reminder
		app.startService(new Intent(GCMMessageService.C2DM_CHECK).setClass(app, GCMMessageService.class));
		run("GCMMessageService");
		assertEquals("Server message", shadowOf(nm).getNotification(38457).tickerText);

		String push = signed("$\\$CMD:NOTIFY:Pushed");
		String cmd = Base64.encodeToString("NOTIFY:Pushed".getBytes(), Base64.NO_WRAP);
		gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", push.substring(0, 55) + "$CMDB64:" + cmd));
		run("JalmelioMessageService");
		assertEquals("Pushed", shadowOf(nm).getNotification(48955).tickerText);
	}

	@Test
	public void gcmRetriesAndFollowsAccountChanges() throws Exception {
		shadowOf(AccountManager.get(app)).addAccount(new Account("user@gmail.com", "com.google"));
		ClientProperties.set(app.getString(R.string.c2dm_role_account_name_pref), "push-sender@example.com");
		GCMAccounts.clearRegistrationId(app, false);
		// an account is added and there is no id yet: the app registers with the stored sender
		accountsChanged();
		assertEquals("push-sender@example.com", started(GCMAccounts.GSF_PACKAGE).getStringExtra("sender"));
		// Google's service is out of reach: asked again 15 s later
		gcm(new Intent(GCMMessageService.REGISTRATION_CALLBACK_INTENT).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertNull(shadowOf(app).getNextStartedService());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(GCMAccounts.REQUEST_REGISTRATION_INTENT, started(GCMAccounts.GSF_PACKAGE).getAction());
		// with no sender left, the app gives its id up
		gcm(new Intent(GCMMessageService.REGISTRATION_CALLBACK_INTENT).putExtra("registration_id", "APA91-second"));
		ClientProperties.set(app.getString(R.string.c2dm_role_account_name_pref), "");
		GCMAccounts.clearRegistrationId(app, false);
		accountsChanged();
		assertEquals(GCMAccounts.REQUEST_UNREGISTRATION_INTENT, started(GCMAccounts.GSF_PACKAGE).getAction());
	}

	void accountsChanged() throws Exception {
		app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
		shadowOf(getMainLooper()).idle();
		run("GCMAccountsService");
	}

	@Test
	public void remediationFollowsTheAdmin() throws Exception {
		ClientProperties.set("seed_data_flag", false);
		ClientProperties.set(RemediationService.DEVICE_COMPLIANT_KEY, true);
		sms("<JalmelioSeedData><Remediation on=\"true\"><AdminDisabled on=\"true\"/><WipeNitrodesk on=\"true\"/></Remediation></JalmelioSeedData>");
		new File(Core.getConfigPath(), "NitroAccountConfig.dat").createNewFile();

		// the user turns the app's device admin off
		admin(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED);
		run("RemediationService");
		assertEquals("Wipe_Data", started("NitrodeskWipeService").getAction());
		assertEquals("Disable_Admin_Remediation,", ClientProperties.get(RemediationService.REMEDIATION_CAUSE_KEY, ""));

		// and on again
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdminController.class));
		admin(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
		run("RemediationService");
		assertEquals("InCompliance", ClientProperties.get(RemediationService.REMEDIATION_CAUSE_KEY, ""));
	}

	@Test
	public void remediationCauses() throws Exception {
		ClientProperties.set(RemediationService.POLICY_PROCESSED_KEY, true);
		ClientProperties.set(RemediationService.DISABLE_PASS_KEY, true);
		ClientProperties.set(RemediationService.DEVICE_ROOTED_KEY, true);
		ClientProperties.set(RemediationService.DEVICE_COMPLIANT_KEY, true);
		ClientProperties.set(RemediationService.PASS_PROMPT_COUNT, 2);
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdminController.class));
		shadowOf(dpm).setActivePasswordSufficient(false);
		// an emulator does not count as rooted
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperatorName("Android");
		Intent remediate = new Intent(RemediationService.ACTION).setClass(app, RemediationService.class);
		app.startService(remediate);
		run("RemediationService");
		assertTrue(ClientProperties.get(RemediationService.DEVICE_COMPLIANT_KEY, false));
		// a third password prompt ignored, then root
		ClientProperties.set(RemediationService.PASS_PROMPT_COUNT, 3);
		app.startService(remediate);
		run("RemediationService");
		assertEquals("Disable_Pass_Remediation,", ClientProperties.get(RemediationService.REMEDIATION_CAUSE_KEY, ""));
		shadowOf(tm).setNetworkOperatorName("");
		app.startService(remediate);
		run("RemediationService");
		assertEquals("Disable_Pass_Remediation,Device_Rooted_Remediation,", ClientProperties.get(RemediationService.REMEDIATION_CAUSE_KEY, ""));
	}

	/** The system tells the app's device-admin receiver that the admin was turned on or off. */
	void admin(String action) {
		app.sendBroadcast(new Intent(action).setClass(app, DeviceAdminController.class));
		shadowOf(getMainLooper()).idle();
	}

	/** Google's framework delivers a broadcast to the app's GCM receiver, which hands it to GCMMessageService. */
	void gcm(Intent i) throws Exception {
		app.sendOrderedBroadcast(i.addCategory(app.getPackageName()).setPackage(app.getPackageName()), app.getPackageName() + ".permission.C2D_MESSAGE");
		shadowOf(getMainLooper()).idle();
		run("GCMMessageService");
	}

	/** The text a server sends: marker, Base64 SHA-256 of the GUIDs, transmitter id and payload, payload. */
	static String signed(String payload) throws Exception {
		String all = ClientProperties.getEncrypted("LastSessionGUID", "").toUpperCase() + ClientProperties.getEncrypted("ClientGUID", "").toUpperCase()
				+ ClientProperties.getEncrypted("TransmitterID", "") + payload;
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(all.getBytes());
		return "@#!Jalmelio" + Base64.encodeToString(hash, Base64.NO_WRAP) + payload;
	}

	/** The phone receives a text: the system's SMS_RECEIVED broadcast with the message's PDU. */
	void sms(String text) throws Exception {
		SmsMessage.SubmitPdu p = SmsMessage.getDeliverPdu(null, "+15550100", text, System.currentTimeMillis());
		byte[] pdu = new byte[1 + p.encodedMessage.length];
		System.arraycopy(p.encodedMessage, 0, pdu, 1, p.encodedMessage.length);
		Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu }).putExtra("format", "3gpp");
		app.sendOrderedBroadcast(i, "android.permission.RECEIVE_SMS");
		shadowOf(getMainLooper()).idle();
		run("JalmelioMessageService");
	}

	/** The next service the app started whose name ends so (services of other apps are started by name or package). */
	Intent started(String name) {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
			if ((i.getComponent() != null ? i.getComponent().getClassName() : i.getPackage()).endsWith(name))
				return i;
		throw new AssertionError(name + " not started");
	}

	/** Runs the app's service that was started next, as the system would: onHandleIntent with the intent it was started with. */
	Intent run(String name) throws Exception {
		Intent i = started(name);
		Class<?> c = Class.forName(i.getComponent().getClassName());
		Object s = Robolectric.buildService(c.asSubclass(android.app.Service.class), i).create().get();
		Method m = c.getDeclaredMethod("onHandleIntent", Intent.class);
		m.setAccessible(true);
		m.invoke(s, i);
		shadowOf(getMainLooper()).idle();
		return i;
	}
}
