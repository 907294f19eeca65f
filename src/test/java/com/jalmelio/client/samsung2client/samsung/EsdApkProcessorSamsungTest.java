/*
 * Runs the APK processor on a simulated Samsung device for an APK with the MMEP helper's package
 * name. It checks, through the enterprise application policy, that the helper ends up installed
 * exactly once and alone on the first white-list. The file name is set statically before the
 * service starts, and the started service is run directly with onHandleIntent.
 */
package com.jalmelio.client.samsung2client.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.enterprise.ApplicationPolicy;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.client.samsung2client.EsdApkProcessor;
import com.jalmelio.client.samsung2client.Jalmelio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/**
 * On a Samsung phone the MMEP helper's APK the server delivered is installed silently through the
 * enterprise SDK's application policy, the helper being allowed and white-listed first.
 */
@RunWith(RobolectricTestRunner.class)
public class EsdApkProcessorSamsungTest {

	@After
	public void tearDown() {
		SamsungDevice.stop();
	}

	@Test
	public void helperApkIsInstalledSilently() throws Exception {
		Context ctx = SamsungDevice.start();
		// Reports the app's own activity as the running task before processing starts.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(ctx, Jalmelio.class);
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		// An APK with the helper's package name, version code 3 and version name 2.1.
		File apk = SamsungDevice.apk(new File(ctx.getFilesDir(), "mmep.apk"), "com.Android.SamsungMMEP", 3, "2.1");

		EsdApkProcessor.setFileNameMMEP(apk.getPath());
		EsdApkProcessor.launchService(ctx);
		Intent process = shadowOf((Application) ctx).getNextStartedService();
		Robolectric.buildService(EsdApkProcessor.class, process).create().get().onHandleIntent(process);

		ApplicationPolicy ap = SamsungDevice.edm().getApplicationPolicy();
		// The install finishes after onHandleIntent returns, so this polls at most 100 times with
		// 50 ms sleeps (about 5 seconds).
		for (int i = 0; i < 100 && !ap.isApplicationInstalled("com.Android.SamsungMMEP"); i++)
			Thread.sleep(50);
		assertTrue(ap.isApplicationInstalled("com.Android.SamsungMMEP"));
		// An install count of 1 means the package was installed once, not repeated.
		assertEquals(1, ap.getManagedApplicationStatus("com.Android.SamsungMMEP")[0].mAppInstallCount);
		// The first white-list holds the helper package and nothing else.
		assertEquals("[com.Android.SamsungMMEP]", ap.getAppPackageNamesAllWhiteLists().get(0).entries.toString());
	}
}
