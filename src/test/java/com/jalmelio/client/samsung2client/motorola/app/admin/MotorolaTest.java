package com.jalmelio.client.samsung2client.motorola.app.admin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.tools.SessionLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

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
		ShadowBuild.setManufacturer("motorola");
		app = RuntimeEnvironment.getApplication();
		Jalmelio.Initialize(app);
		com.motorola.app.admin.DevicePolicyManagerExt.reset();
		MotorolaEAS.unloadEASConfigData();
		MotorolaEAS.setEASConfigDataLoaded(false);
		ResultReceiver.clearVPNs();
	}

	/** The device's results: the EAS store saved after each success, a failure's code in the session log. */
	@Test
	public void resultsSaveEasStoreAndLogCodes() throws Exception {
		SessionLog.Initialize(app);
		moto("MotoEAS", "7c9e6679742540de944be07fc1f90ae7,jdoe@example.com,mail.example.com,CORP\\jdoe,ExPw1,YES");
		moto("MotoEAS", "1b4e28ba2fa1411d9b1d8b46d7a5c9e1,ops@example.com,mail.example.com,CORP\\ops,ExPw2,YES");
		File bad = new File(Environment.getExternalStorageDirectory(), "corp-ca.cer");
		Files.write(bad.toPath(), "not a certificate".getBytes());
		moto("MotoCert", "corp-ca," + bad.getPath() + ",CERT");
		SessionLog.closeSessionLogFile();

		assertEquals(2, com.motorola.app.admin.DevicePolicyManagerExt.getEmailAccounts().size());
		String store = read(new File(app.getFilesDir(), "EASAccountConfig.dat"));
		assertTrue(store, store.contains("7c9e6679-7425-40de-944b-e07fc1f90ae7 jdoe@example.com"));
		assertTrue(store, store.contains("1b4e28ba-2fa1-411d-9b1d-8b46d7a5c9e1 ops@example.com"));
		assertTrue(read(new File(app.getFilesDir(), "JalmelioSession.log")).contains("Result: Invalid or Wrong Certificate Password"));
	}

	/** WIPEALLDATA's broadcast: the device empties the SD card, its result starts the device wipe. */
	@Test
	public void wipeEmptiesSdCardThenWipesDevice() throws Exception {
		DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdminController.class));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });

		app.sendBroadcast(new Intent(app, DeviceAdminController.Controller.class).setAction("DEVICE_ADMIN").putExtra("function", 4));
		shadowOf(getMainLooper()).idle();
		assertFalse(photo.exists());
		long wipes = shadowOf(dpm).getWipeCalledTimes();

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MotoWipeDeviceService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(MotoWipeDeviceService.class, started).create().handleIntent();
		assertEquals(wipes + 1, shadowOf(dpm).getWipeCalledTimes());
		assertFalse(new File(app.getFilesDir(), "MOTOWIPEDEVICE.dat").exists());
	}

	private void moto(String key, String value) {
		app.sendBroadcast(new Intent(app, MotorolaController.class).setAction("DEVICE_ADMIN_MOTO")
				.putExtra("function", 10).putExtra(key, value));
		shadowOf(getMainLooper()).idle();
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
