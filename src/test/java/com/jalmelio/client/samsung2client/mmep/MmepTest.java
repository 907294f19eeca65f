/*
 * Follows the MMEP helper through three events on a simulated Samsung device. Its install writes
 * mmep.ini and makes the app check, then enable, the helper's admin. Its admin-active report
 * starts a session with the server. A server-delivered copy of the app's own APK is staged for the
 * helper and installed by it, after which the replaced app makes its admin non-removable again.
 * Broadcasts reach the app's receiver, which starts MMEPReceiverService; runStartedService finds
 * that service start and runs onHandleIntent synchronously. tearDown stops the device set up by
 * SamsungDevice.start.
 */
package com.jalmelio.client.samsung2client.mmep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.Android.SamsungMMEP.SamsungMMEP.RpcService;
import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.samsung.SamsungDevice;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.tools.WinIniFile;
import com.jalmelio.stubs.server.ManagementServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/**
 * The MMEP helper on a Samsung phone: its install is marked in mmep.ini and makes the app turn on
 * the helper's admin; the helper's admin report starts a session; the app's own APK the server
 * delivers is installed by the helper, with the app's settings carried over.
 */
@RunWith(RobolectricTestRunner.class)
public class MmepTest {

	@After
	public void tearDown() {
		SamsungDevice.stop();
	}

	/** Sends the broadcast and runs the service the app's receiver starts for it. */
	static void runStartedService(Application app, Intent sent) {
		// Drains services queued before the broadcast, so the next one pulled is one that this
		// broadcast caused.
		shadowOf(Looper.getMainLooper()).idle();
		while (shadowOf(app).getNextStartedService() != null)
			;
		app.sendBroadcast(sent);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// Other services the receiver starts are skipped until MMEPReceiverService; if it was
		// never started, getComponent is called on null and the test fails.
		while (!started.getComponent().getClassName().equals(MMEPReceiverService.class.getName()))
			started = shadowOf(app).getNextStartedService();
		// onHandleIntent is called on this thread, so the service's work is finished when this
		// returns.
		Robolectric.buildService(MMEPReceiverService.class, started).create().get().onHandleIntent(started);
	}

	/** The system's package broadcast, addressed to the receiver: the host's manifest filters keep actions only. */
	static Intent packageEvent(Application app, String action, String pkg) {
		// The package:<name> data URI carries which package changed; setClass addresses the
		// receiver directly.
		return new Intent(action, Uri.parse("package:" + pkg)).setClass(app, MMEPBroadcastReceiver.class);
	}

	@Test
	public void helperInstallTurnsOnItsAdmin() throws Exception {
		Application app = (Application) SamsungDevice.start();
		RpcService helper = SamsungDevice.installMmep();

		runStartedService(app, packageEvent(app, Intent.ACTION_PACKAGE_ADDED, "com.Android.SamsungMMEP"));

		WinIniFile ini = new WinIniFile(new File(app.getFilesDir(), "mmep.ini").getPath());
		// The ini records the helper as enabled, with the target, package and version of the
		// helper that installMmep installed.
		assertEquals("YES", ini.getPrivateProfileString("MMEP", "ENABLED", ""));
		assertEquals("SAMSUNGENG", ini.getPrivateProfileString("MMEP", "TARGET", ""));
		assertEquals("com.Android.SamsungMMEP", ini.getPrivateProfileString("MMEP", "PACKAGE", ""));
		assertEquals("2.1", ini.getPrivateProfileString("MMEP", "VERSION", ""));
		// The app first asks whether the helper's admin is active and then asks the helper to
		// enable it.
		assertEquals(Arrays.asList("MmepAdmin_IsAdminActive", "MmepAdmin_EnableAdmin"), helper.calls());
		// Index 1: the report follows the package event that runStartedService sent as broadcast
		// 0.
		Intent report = shadowOf(app).getBroadcastIntents().get(1);
		assertEquals("com.Android.SamsungMMEP.REPORT_ADMIN_ACTIVE", report.getAction());
		assertTrue(report.getBooleanExtra("android.app.extra.DEVICE_ADMIN", false));
	}

	@Test
	public void helperAdminReportStartsASession() throws Exception {
		Application app = (Application) SamsungDevice.start();
		SamsungDevice.installMmep();
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Makes the app's own device admin active before the report arrives.
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdminController.class));
		ManagementServer server = SamsungDevice.server("LOG_MESSAGE admin on");
		try {
			runStartedService(app, new Intent("com.Android.SamsungMMEP.REPORT_ADMIN_ACTIVE").putExtra("android.app.extra.DEVICE_ADMIN", true));
			// The session runs off the main thread. This polls at most 500 times with 20 ms sleeps
			// (about 10 seconds) until the first session has ended, idling the looper each pass.
			for (int i = 0; i < 500 && (server.sessions().isEmpty() || server.sessions().get(0).end() == null); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertEquals("[SUCCESS, ACK]", server.sessions().get(0).replies().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void ownApkIsUpgradedThroughTheHelper() throws Exception {
		Application app = (Application) SamsungDevice.start();
		RpcService helper = SamsungDevice.installMmep();
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(app, DeviceAdminController.class);
		shadowOf(dpm).setActiveAdmin(admin);
		EnterpriseDeviceManager edm = SamsungDevice.edm();
		// Admin starts out non-removable, so the checks below show the upgrade lifting that and
		// the new version setting it back.
		edm.setAdminRemovable(false);
		// An APK with the app's own package name, version code 99 and version name 9.9, so
		// executing it upgrades the app itself.
		File apk = SamsungDevice.apk(new File(app.getCacheDir(), "client.apk"), app.getPackageName(), 99, "9.9");
		File sent = new File(Environment.getExternalStorageDirectory(), "client.apk");
		// Server script: receive the file into external storage in one block, then execute it.
		ManagementServer server = SamsungDevice.server("RECEIVE_FILE 0 " + sent + " 0 @" + apk, "FILE_BLOCK", "EOF",
				"EXECUTE_PROGRAM 0 " + sent);
		try {
			assertEquals(1, Core.executeSynchronousSession(0));
		} finally {
			server.stop();
		}

		// The APK is copied into MMEPUPGRADE for the helper. The helper gets an upgrade call with
		// that path and the package name. Before that, the app drops its admin and allows admin
		// removal.
		File staged = new File(Environment.getExternalStorageDirectory(), "MMEPUPGRADE/client.apk");
		assertTrue(staged.exists());
		assertTrue(helper.calls().contains("AUpdate_Upgrade " + staged + " " + app.getPackageName()));
		assertFalse(dpm.isAdminActive(admin));
		assertTrue(edm.getAdminRemovable());

		// the system replaces the package; the new version starts and, its admin on again, takes the old policies back
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(app, Jalmelio.class), launcher);
		runStartedService(app, packageEvent(app, Intent.ACTION_PACKAGE_REPLACED, app.getPackageName()));
		assertEquals(Jalmelio.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Reports Jalmelio as the running task, as it is after the relaunch.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(app, Jalmelio.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		shadowOf(dpm).setActiveAdmin(admin);
		// Admin-enabled goes through the same receiver-service path, and the new version then
		// makes admin non-removable again.
		runStartedService(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setClass(app, DeviceAdminController.class));
		assertFalse(edm.getAdminRemovable());
	}
}
