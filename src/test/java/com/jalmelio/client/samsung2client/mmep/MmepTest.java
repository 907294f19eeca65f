package com.jalmelio.client.samsung2client.mmep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.Android.SamsungMMEP.SamsungMMEP.RpcService;
import com.jalmelio.client.samsung2client.samsung.SamsungDevice;
import com.jalmelio.client.samsung2client.tools.WinIniFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/**
 * The MMEP helper on a Samsung phone: its install is marked in mmep.ini and makes the app turn on
 * the helper's admin, which the helper reports back.
 */
@RunWith(RobolectricTestRunner.class)
public class MmepTest {

	/** Runs the service the app's receivers started. */
	static void runStartedService(Application app) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(MMEPReceiverService.class, started).create().get().onHandleIntent(started);
	}

	@Test
	public void helperInstallTurnsOnItsAdmin() throws Exception {
		Context ctx = SamsungDevice.start();
		Application app = (Application) ctx;
		RpcService helper = SamsungDevice.installMmep();

		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.Android.SamsungMMEP"))
				.setClass(app, MMEPBroadcastReceiver.class));
		runStartedService(app);

		WinIniFile ini = new WinIniFile(new File(ctx.getFilesDir(), "mmep.ini").getPath());
		assertEquals("YES", ini.getPrivateProfileString("MMEP", "ENABLED", ""));
		assertEquals("SAMSUNGENG", ini.getPrivateProfileString("MMEP", "TARGET", ""));
		assertEquals("com.Android.SamsungMMEP", ini.getPrivateProfileString("MMEP", "PACKAGE", ""));
		assertEquals("2.1", ini.getPrivateProfileString("MMEP", "VERSION", ""));
		assertEquals(Arrays.asList("MmepAdmin_IsAdminActive", "MmepAdmin_EnableAdmin"), helper.calls());
		Intent report = shadowOf(app).getBroadcastIntents().get(1);
		assertEquals("com.Android.SamsungMMEP.REPORT_ADMIN_ACTIVE", report.getAction());
		assertTrue(report.getBooleanExtra("android.app.extra.DEVICE_ADMIN", false));
	}
}
