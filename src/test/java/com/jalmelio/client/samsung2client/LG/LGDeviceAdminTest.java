/*
 * Drives DeviceAdminController through broadcasts on an LG phone set up by LGDevice.start, with
 * Jalmelio active as device admin and the password marked insufficient. Each broadcast is followed
 * by idling the main looper, so the receiver has run before the checks. Enabling the admin
 * registers Jalmelio's own package as a managed application. The user-present broadcast enforces a
 * password change on the LG manager without opening an activity. The controller's function 4
 * request is recorded as a data wipe.
 */
package com.jalmelio.client.samsung2client.LG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.lge.mdm.config.LGMDMApplicationState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device-admin hooks on an LG phone: Jalmelio's own app rights on enable, the SD card wipe,
 * and the forced password change when the password falls short.
 */
@RunWith(RobolectricTestRunner.class)
public class LGDeviceAdminTest {

	@Test
	public void adminHooksReachTheLGDevice() {
		Context ctx = LGDevice.start();
		ComponentName admin = new ComponentName(ctx, DeviceAdminController.class);
		DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(admin);
		// Marking the password insufficient is what makes the user-present broadcast below enforce
		// a change.
		shadowOf(dpm).setActivePasswordSufficient(false);

		// The intent names the admin component, so it reaches DeviceAdminController directly.
		ctx.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
		shadowOf(Looper.getMainLooper()).idle();
		LGMDMApplicationState self = new LGApplicationPolicy(ctx).getManagedApplications().get(0);
		assertEquals(ctx.getPackageName(), self.getPackageName());
		assertEquals(1, self.getEnable());
		assertEquals(1, self.getAllowUninstallation());
		assertEquals(1, self.getAllowInstallation());

		// the screen turning on checks the password
		ctx.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(LGDevice.lg().getEnforcePasswordChange());
		// The change is set on the LG manager, and no activity is started for it.
		assertNull(shadowOf((Application) ctx).getNextStartedActivity());

		// WIPEALLDATA's request to the admin controller
		ctx.sendBroadcast(new Intent("DEVICE_ADMIN").setClass(ctx, DeviceAdminController.Controller.class).putExtra("function", 4));
		shadowOf(Looper.getMainLooper()).idle();
		// The wipe shows up only as a recorded action string, which the manager has no getter for.
		assertTrue(LGDevice.actions().contains("wipeData 1"));
	}
}
