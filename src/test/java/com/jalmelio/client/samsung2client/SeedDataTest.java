/*
 * Feeds seed data to the client by three routes and checks the client properties and notifications
 * that result: an incoming text built from raw PDUs, a config file received in a server session,
 * and a text in the inbox or a file in the download folder found when the app starts. freshClient
 * clears SeedDataProcessor's static context and initializes again, so each test behaves like a new
 * process. receiveSms splits text into 60-character PDUs, broadcasts them, and runs the started
 * JalmelioMessageService directly. SmsStore answers the app's queries and deletes under the sms
 * authority.
 */
package com.jalmelio.client.samsung2client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.ReadConfigFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

import com.jalmelio.stubs.server.ManagementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Seed data: by SMS, and a seed file or SMS already in the inbox read when the app starts. The
 * first seed sets the server and the other keys; later seeds change nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SeedDataTest {

	private Application app;

	@Before
	public void freshClient() {
		app = RuntimeEnvironment.getApplication();
		// Without this reset the static context from an earlier test would carry over.
		ReflectionHelpers.setStaticField(SeedDataProcessor.class, "mContext", null);
		Jalmelio.Initialize(app);
	}

	/** An SMS-DELIVER PDU from 1234 carrying text in UCS-2. */
	static byte[] pdu(String text) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// UTF-16BE gives two bytes per character and no byte-order mark.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// The last header byte is the body's length in bytes; each part from receiveSms has at
		// most 60 characters, 120 bytes, so it fits.
		o.writeBytes(new byte[] { 0, 0x04, 4, (byte) 0x81, 0x21, 0x43, 0, 0x08, 0x42, 0x10, 0x10, 0, 0, 0, 0, (byte) body.length });
		o.writeBytes(body);
		return o.toByteArray();
	}

	/** The SMS as the phone delivers it, in PDUs of 60 characters, through the app's receiver and message service. */
	static void receiveSms(Context ctx, String text) {
		// The division rounds up: 130 characters give 3 PDUs of 60, 60 and 10; an empty text gives
		// none.
		Object[] pdus = new Object[(text.length() + 59) / 60];
		for (int i = 0; i < pdus.length; i++)
			pdus[i] = pdu(text.substring(i * 60, Math.min(text.length(), i * 60 + 60)));
		ctx.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus), null);
		shadowOf(Looper.getMainLooper()).idle();
		// The first service started must be the message service, whose onHandleIntent is then
		// called directly rather than through the system.
		Intent started = shadowOf((Application) ctx.getApplicationContext()).getNextStartedService();
		assertEquals(JalmelioMessageService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(JalmelioMessageService.class, started).create().get().onHandleIntent(started);
	}

	private String get(int key) {
		// The property name is the resource string's value, not its id.
		return ClientProperties.get(app.getString(key), "");
	}

	@Test
	public void smsSeedSetsTheServerOnce() {
		receiveSms(app, "Jalmelio/OTA> <JalmelioSeedData><server_ip_pref>\"127.0.0.1:13007\"</server_ip_pref>"
				+ "<server_channel_pref>Sales</server_channel_pref><relay_server_farmid_pref>F1</relay_server_farmid_pref>"
				+ "<USERNAME>alice</USERNAME><EXCHANGEUSER>bob</EXCHANGEUSER></JalmelioSeedData>");
		assertEquals("xnet://127.0.0.1:13007", get(R.string.server_ip_pref));
		assertEquals("Sales|F1|alice|bob", get(R.string.server_channel_pref) + "|" + get(R.string.relay_server_farmid_pref)
				+ "|" + get(R.string.server_username_pref) + "|" + get(R.string.exchange_user_name_pref));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(38547));

		// A second seed changes nothing: the server stays as the first seed set it.
		receiveSms(app, "<JalmelioSeedData><server_ip_pref>xnet://127.0.0.2</server_ip_pref></JalmelioSeedData>");
		assertEquals("xnet://127.0.0.1:13007", get(R.string.server_ip_pref));
	}

	@Test
	public void remediationPolicyFromTheSeedIsApplied() throws Exception {
		// The seed shared with UserPromptTest turns the admin-disabled remediation on, as the next
		// assertion shows.
		receiveSms(app, UserPromptTest.SEED);
		assertEquals(true, ClientProperties.get(RemediationService.DISABLE_ADMIN_KEY, false));
		Intent start = new Intent(app, RemediationService.class).setAction(RemediationService.ACTION);
		// With no active admin, one run of the service marks the device not compliant and records
		// the cause.
		Robolectric.buildService(RemediationService.class, start).create().get().onHandleIntent(start);
		assertEquals(false, ClientProperties.get(RemediationService.DEVICE_COMPLIANT_KEY, true));
		assertEquals("Disable_Admin_Remediation,", ClientProperties.get(RemediationService.REMEDIATION_CAUSE_KEY, ""));
		((Thread) ReflectionHelpers.getStaticField(RemediationService.class, "mSessionThread")).join();
	}

	@Test
	public void configFileLinesSetTheServer() throws Exception {
		File src = File.createTempFile("cfg", ".txt");
		// Java's UTF-16 encoder writes a byte-order mark first; each line is a key and value split
		// by a colon and ended by CRLF.
		Files.write(src.toPath(), ("ClientCommunications.Server:xnet://127.0.0.1:13009\r\nClientCommunications.ChannelName:Field\r\n"
				+ "ClientCommunications.RelayServerPrefix:ias\r\n").getBytes(StandardCharsets.UTF_16));
		File cfg = new File(Environment.getExternalStorageDirectory(), "CONFIGDATA1.DAT");
		ReadConfigFile.clear();
		// The @ in front of the temp file's path has the stub send that file's bytes, where other
		// scripts give the text inline; the results below show its lines were read.
		ManagementServer server = SessionHost.server("xnet", "RECEIVE_FILE 0 " + cfg + " 0 @" + src, "FILE_BLOCK", "EOF");
		try {
			// The server is stopped in finally, so a failing session does not leave it running
			// into later tests.
			assertEquals(1, Core.executeSynchronousSession(0));
		} finally {
			server.stop();
		}
		assertEquals("xnet://127.0.0.1:13009|Field|ias", get(R.string.server_ip_pref) + "|" + get(R.string.server_channel_pref)
				+ "|" + get(R.string.relay_server_prefix_pref));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(38547));
	}

	/** The phone's SMS store: one conversation, the inbox is queried and a processed conversation deleted. */
	public static class SmsStore extends ContentProvider {
		/**
		 * Static so a test can set the body before the provider is created and read the deleted
		 * URI afterwards; tests reset both.
		 */
		static String body;
		static String deleted;
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			if (body != null && uri.toString().equals("content://sms/inbox"))
				c.addRow(new Object[] { 1, 7, "1234", body });
			return c;
		}
		public int delete(Uri uri, String sel, String[] args) {
			deleted = uri.toString();
			// After a delete the inbox is empty, so a later start finds no text.
			body = null;
			return 1;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int update(Uri uri, ContentValues v, String sel, String[] args) { return 0; }
	}

	@Test
	public void startReadsTheInboxThenTheDownloadFolder() throws Exception {
		StartApp.phone(app, Jalmelio.class);
		Robolectric.setupContentProvider(SmsStore.class, "sms");
		SmsStore.deleted = null;
		SmsStore.body = "<JalmelioSeedData><server_ip_pref>xnet://127.0.0.1:13010</server_ip_pref></JalmelioSeedData>";
		// Mounted external storage lets the start read the download folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(Environment.getExternalStorageDirectory(), "Download/" + app.getString(R.string.seed_data_txt_filename));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "<JalmelioSeedData><server_ip_pref>xnet://127.0.0.1:13011</server_ip_pref></JalmelioSeedData>".getBytes());

		Robolectric.buildActivity(Jalmelio.class).setup();
		// On the first start the inbox text sets the server, not the file, and its conversation is
		// deleted while the file stays.
		assertEquals("xnet://127.0.0.1:13010", get(R.string.server_ip_pref));
		assertEquals("content://sms/conversations/7", SmsStore.deleted);
		assertTrue(file.exists());

		// the next start finds the file; the client is seeded already, so it is only removed
		Robolectric.buildActivity(Jalmelio.class).setup();
		// The server set on the first start stays.
		assertEquals("xnet://127.0.0.1:13010", get(R.string.server_ip_pref));
		assertFalse(file.exists());
	}
}
