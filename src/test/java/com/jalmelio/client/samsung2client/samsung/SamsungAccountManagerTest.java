/*
 * Checks how a pending e-mail account is finished. The pending list written through
 * SamsungAccountTools holds the account with id 0. The same account is then added through the
 * enterprise e-mail policy. The SamsungAccountManager service, built from the intent that
 * requestServiceStart starts, records the new id and applies display name, sender name, sync
 * interval and vibrate-when-silent. The app's device admin is activated before any of this.
 */
package com.jalmelio.client.samsung2client.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.Account;
import android.app.enterprise.EmailAccountPolicy;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.client.samsung2client.security.DeviceAdminController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * An e-mail account the app added is finished once the device's e-mail store has made it: the
 * account manager service records its id and applies the settings that need one.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungAccountManagerTest {

	@After
	public void tearDown() {
		SamsungDevice.stop();
	}

	@Test
	public void pendingAccountIsFinishedOnceItsIdAppears() throws Exception {
		Context ctx = SamsungDevice.start();
		DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(new ComponentName(ctx, DeviceAdminController.class));
		ArrayList<SamsungEmail> pending = new ArrayList<SamsungEmail>();
		// Account id 0 marks the entry as not yet matched; the test waits for it to become the id
		// the e-mail store assigns.
		pending.add(new SamsungEmail("0f8fad5b-d9cb-469f-a165-70867728950e", 0, "jdoe@example.com", "imap", "imap.example.com", 993,
				"jdoe", 1, "smtp", "smtp.example.com", 465, "jdoe", 1, true, false, false, true, false, false, "Sig", true,
				"Personal", 15, "INBOX", "", false, "John Doe", "silent", 7));
		SamsungAccountTools.writeEmailInfoFile(pending);
		EmailAccountPolicy email = SamsungDevice.edm().getEmailAccountPolicy();
		// Added with the same address, servers and logins as the pending entry but without display
		// name, sender name or sync interval, so finding them later shows that the service applied
		// them.
		long id = email.addNewAccount("jdoe@example.com", "imap", "imap.example.com", 993, "jdoe", "Secret1", "smtp",
				"smtp.example.com", 465, "jdoe", "Secret1", true, false, false, true, false, false, "Sig", true);

		SamsungAccountManager.requestServiceStart(ctx);
		Intent start = shadowOf((Application) ctx).getNextStartedService();
		// requestServiceStart puts screen_state true into the service intent.
		assertTrue(start.getBooleanExtra("screen_state", false));
		Robolectric.buildService(SamsungAccountManager.class, start).create().startCommand(0, 1);
		// The service sets the id after startCommand returns, so this polls at most 100 times with
		// 50 ms sleeps (about 5 seconds).
		for (int i = 0; i < 100 && SamsungAccountTools.readEmailInfo().get(0).getAccountID() == 0; i++)
			Thread.sleep(50);

		assertEquals(id, SamsungAccountTools.readEmailInfo().get(0).getAccountID());
		Account a = email.getAccountDetails(id);
		assertEquals("Personal", a.mDisplayName);
		assertEquals("John Doe", a.mSenderName);
		assertEquals(15, a.mSyncInterval);
		assertTrue(a.mEmailNotificationVibrateWhenSilent);
	}
}
