/*
 * Exercises Motorola device management on a device that reports the manufacturer motorola. The
 * com.motorola DevicePolicyManagerExt class keeps the device's certificates, accounts and VPNs in
 * static state, which motorolaDevice empties before each test. Configuration reaches the client
 * either through a management-server session that sends a UTF-16 config file, or directly as a
 * DEVICE_ADMIN_MOTO broadcast from moto. In both cases the main looper has to be idled so the
 * receivers run before the device state, the files in the app's files directory and the session
 * log are checked. keytool creates real certificate files for the config lines to point at.
 */
package com.jalmelio.client.samsung2client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.request.InventoryScan;
import com.jalmelio.client.samsung2client.motorola.app.admin.MotoWipeDeviceService;
import com.jalmelio.client.samsung2client.motorola.app.admin.MotorolaController;
import com.jalmelio.client.samsung2client.motorola.app.admin.MotorolaEAS;
import com.jalmelio.client.samsung2client.motorola.app.admin.ResultReceiver;
import com.jalmelio.client.samsung2client.motorola.app.admin.SyncIdReceiver;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.tools.SessionLog;
import com.jalmelio.stubs.server.ManagementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Motorola device management on a "motorola" device, against the EDM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MotorolaTest {
	private Application app;

	@Before
	public void motorolaDevice() {
		// Set before Initialize, so the manufacturer already reads motorola when the client
		// starts.
		ShadowBuild.setManufacturer("motorola");
		app = RuntimeEnvironment.getApplication();
		Jalmelio.Initialize(app);
		// The device store, the loaded EAS data and the VPN list are static; without these resets,
		// one test's accounts and VPNs would show up in the next.
		com.motorola.app.admin.DevicePolicyManagerExt.reset();
		MotorolaEAS.unloadEASConfigData();
		MotorolaEAS.setEASConfigDataLoaded(false);
		ResultReceiver.clearVPNs();
	}

	/** A session's config file: its certificates, Exchange account and VPNs reach the device; their ids are kept. */
	@Test
	public void configFromTheServerReachesTheDevice() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		// Both files sit on external storage, where the config lines point.
		String p12 = new File(sd, "jdoe.p12").getPath(), cer = new File(sd, "corp-ca.cer").getPath();
		// Creates a PKCS12 keystore holding one EC key pair, protected by the same password the
		// PKCS12 config line gives; the next command exports its certificate to the .cer file.
		keytool("-genkeypair", "-alias", "jdoe", "-keyalg", "EC", "-dname", "CN=jdoe", "-keystore", p12, "-storetype", "PKCS12", "-storepass", "P12Secret");
		keytool("-exportcert", "-alias", "jdoe", "-keystore", p12, "-storepass", "P12Secret", "-file", cer);
		// The L2TP CRT line names both certificate ids given by the two certificate lines above
		// it.
		ManagementServer server = serveConfig("Motorola.MotoCertCategory.MotoCert:corp-ca," + cer + ",CERT",
				"Motorola.MotoCertCategory.MotoCert:jdoe-p12," + p12 + ",PKCS12,P12Secret",
				"Motorola.MotoEASCategory.MotoEAS:7c9e6679742540de944be07fc1f90ae7,jdoe@example.com,mail.example.com,CORP\\jdoe,ExPw1,YES",
				"Motorola.MotoVPNCategory.MotoPPTPVPN:101,Office PPTP,vpn.example.com,example.com,YES",
				"Motorola.MotoVPNCategory.MotoL2TPVPN:102,Office L2TP,l2tp.example.com,example.com,YES,L2tpSecret",
				"Motorola.MotoVPNCategory.MotoL2TPIPSecCRTVPN:103,L2TP CRT,l2tp.example.com,example.com,NO,,corp-ca,jdoe-p12",
				"Motorola.MotoVPNCategory.MotoL2TPIPSecPSKVPN:104,L2TP PSK,l2tp.example.com,example.com,YES,L2tpSecret,SharedKey1");
		assertEquals(1, Core.executeSynchronousSession(0));
		// The server is stopped first, and idling then runs the work the session posted to the
		// main thread, which fills the device store.
		server.stop();
		shadowOf(getMainLooper()).idle();

		assertEquals("[corp-ca, jdoe-p12]", com.motorola.app.admin.DevicePolicyManagerExt.getCertificates().keySet().toString());
		assertEquals("jdoe@example.com", com.motorola.app.admin.DevicePolicyManagerExt.getEmailAccounts().get(0).getEmailAddress());
		assertEquals("[101, 102, 103, 104]", com.motorola.app.admin.DevicePolicyManagerExt.getVpns().keySet().toString());
		// The kept VPN ids file is UTF-16 text, with the ids joined by commas in the order of the
		// lines.
		assertEquals("101,102,103,104", new String(Files.readAllBytes(new File(app.getFilesDir(), "MotoVPNIds.dat").toPath()), StandardCharsets.UTF_16));
		// The EAS store writes the account GUID in hyphenated 8-4-4-4-12 form, so
		// 7c9e6679742540de944be07fc1f90ae7 becomes 7c9e6679-7425-40de-944b-e07fc1f90ae7, followed
		// by a space and the email address.
		assertTrue(read(new File(app.getFilesDir(), "EASAccountConfig.dat")).contains("7c9e6679-7425-40de-944b-e07fc1f90ae7 jdoe@example.com"));
	}

	/** The device's results: the EAS store saved after each success, a failure's code in the session log. */
	@Test
	public void resultsSaveEasStoreAndLogCodes() throws Exception {
		// The session log is opened so the failure result can be written, and it is closed before
		// the file is read.
		SessionLog.Initialize(app);
		moto("MotoEAS", "7c9e6679742540de944be07fc1f90ae7,jdoe@example.com,mail.example.com,CORP\\jdoe,ExPw1,YES");
		moto("MotoEAS", "1b4e28ba2fa1411d9b1d8b46d7a5c9e1,ops@example.com,mail.example.com,CORP\\ops,ExPw2,YES");
		File bad = new File(Environment.getExternalStorageDirectory(), "corp-ca.cer");
		// Text that is not a certificate, so the install fails.
		Files.write(bad.toPath(), "not a certificate".getBytes());
		moto("MotoCert", "corp-ca," + bad.getPath() + ",CERT");
		SessionLog.closeSessionLogFile();

		// The two distinct accounts give two device entries, and the store keeps both after the
		// second success.
		assertEquals(2, com.motorola.app.admin.DevicePolicyManagerExt.getEmailAccounts().size());
		String store = read(new File(app.getFilesDir(), "EASAccountConfig.dat"));
		assertTrue(store, store.contains("7c9e6679-7425-40de-944b-e07fc1f90ae7 jdoe@example.com"));
		assertTrue(store, store.contains("1b4e28ba-2fa1-411d-9b1d-8b46d7a5c9e1 ops@example.com"));
		// The failure's result text appears in the session log.
		assertTrue(read(new File(app.getFilesDir(), "JalmelioSession.log")).contains("Result: Invalid or Wrong Certificate Password"));
	}

	/** WIPEALLDATA's broadcast: the device empties the SD card, its result starts the device wipe. */
	@Test
	public void wipeEmptiesSdCardThenWipesDevice() throws Exception {
		DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
		// The admin is active so the device wipe can be called.
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdminController.class));
		// Mounted, so the SD card counts as present and can be emptied.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });

		// Sends function 4 with action DEVICE_ADMIN to DeviceAdminController.Controller; the idle
		// that follows runs the receiver.
		app.sendBroadcast(new Intent(app, DeviceAdminController.Controller.class).setAction("DEVICE_ADMIN").putExtra("function", 4));
		shadowOf(getMainLooper()).idle();
		assertFalse(photo.exists());
		// The wipe count is taken before the service runs, so the check below counts only the
		// service's call.
		long wipes = shadowOf(dpm).getWipeCalledTimes();

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MotoWipeDeviceService.class.getName(), started.getComponent().getClassName());
		// The started intent is handed to the IntentService by hand, because Robolectric records
		// started services without running them.
		Robolectric.buildIntentService(MotoWipeDeviceService.class, started).create().handleIntent();
		assertEquals(wipes + 1, shadowOf(dpm).getWipeCalledTimes());
		// The MOTOWIPEDEVICE.dat marker file is gone after the wipe.
		assertFalse(new File(app.getFilesDir(), "MOTOWIPEDEVICE.dat").exists());
	}

	/**
	 * The inventory scan on a Motorola phone reports the device's ActiveSync id and VPNs. It waits
	 * for the device's answers, which come on the main thread, so it runs on a thread of its own.
	 */
	@Test
	public void inventoryReportsActiveSyncIdAndVpns() throws Exception {
		// One PPTP VPN for the inventory to report.
		moto("MotoPPTPVPN", "101,Office PPTP,vpn.example.com,example.com,YES");
		// Clearing the saved id makes the scan ask the device for it again.
		ReflectionHelpers.setStaticField(SyncIdReceiver.class, "mActiveSyncId", null);
		// Gives the Wi-Fi manager a DhcpInfo for the scan to read.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		// Initializes the client with an Activity context rather than the application.
		Jalmelio.Initialize(Robolectric.setupActivity(Activity.class));
		final File inv = new File(app.getFilesDir(), "inventory.xml");
		Thread scan = new Thread(() -> InventoryScan.performScan(0, inv.getPath()));
		scan.start();
		// Idles every 10 while the scan waits, so the device's answers get delivered; the loop
		// ends when the scan thread does.
		while (scan.isAlive()) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}

		String xml = read(inv);
		// The reported id must equal the device store's own value.
		assertTrue(xml, xml.contains("<ActiveSyncID>" + com.motorola.app.admin.DevicePolicyManagerExt.getActiveSyncId() + "</ActiveSyncID>"));
		assertTrue(xml, xml.contains("<MotoVPN><VPN><MotoVPN_ID>101</MotoVPN_ID><MotoVPN_Type>PPTP</MotoVPN_Type>"
				+ "<MotoVPN_Name>Office PPTP</MotoVPN_Name><MotoVPN_Server>vpn.example.com</MotoVPN_Server>"
				+ "<MotoVPN_Domain>example.com</MotoVPN_Domain><MotoVPN_EncryptionEnabled>true</MotoVPN_EncryptionEnabled></VPN></MotoVPN>"));
	}

	private void moto(String key, String value) {
		app.sendBroadcast(new Intent(app, MotorolaController.class).setAction("DEVICE_ADMIN_MOTO")
				.putExtra("function", 10).putExtra(key, value));
		// Idling lets the controller handle the broadcast before moto returns.
		shadowOf(getMainLooper()).idle();
	}

	/** The management server, whose sessions send the client a config file of these Key:Value lines (UTF-16). */
	static ManagementServer serveConfig(String... lines) throws Exception {
		File src = File.createTempFile("cfg", ".txt");
		src.deleteOnExit();
		// The lines are joined with CRLF, with no trailing line break, after a BOM, in UTF-16LE.
		Files.write(src.toPath(), ("\uFEFF" + String.join("\r\n", lines)).getBytes(StandardCharsets.UTF_16LE));
		// The same device path that LGConfigTest uses for its config file.
		File target = new File(Environment.getExternalStorageDirectory(), "CONFIGDATA1.DAT");
		return SessionHost.server("xnet", "RECEIVE_FILE 0 " + target + " 0 @" + src, "FILE_BLOCK", "EOF");
	}

	private static void keytool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		// Uses keytool from the running JDK's home.
		cmd[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		// waitFor blocks until keytool exits, and a non-zero exit fails the test; error output is
		// merged into standard output.
		assertEquals(0, new ProcessBuilder(cmd).redirectErrorStream(true).start().waitFor());
	}

	private static String read(File f) throws Exception {
		// Decoded as UTF-8; the VPN ids file, which is UTF-16, is read separately.
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
