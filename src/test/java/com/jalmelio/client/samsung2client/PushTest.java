package com.jalmelio.client.samsung2client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.android.internal.telephony.gsm.SmsMessage;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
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
