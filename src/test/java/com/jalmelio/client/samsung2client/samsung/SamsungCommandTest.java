/*
 * Checks that commands the server pushes reach the Samsung code paths. push stores three ids and
 * hashes them together with the command payload, then hands the framed message to
 * CommandProcessor.readMessage. Each test first calls SamsungDevice.start and installMmep to get a
 * Samsung host with the helper bound. tearDown calls stop so the statics those calls set never
 * reach the next test. The first test seeds a device Exchange account plus the app's own record of
 * it; the second routes lock, unlock, user lock and wipe through the helper's admin.
 */
package com.jalmelio.client.samsung2client.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.ExchangeAccountPolicy;
import android.content.Context;
import android.util.Base64;

import com.Android.SamsungMMEP.SamsungMMEP.RpcService;
import com.jalmelio.client.samsung2client.CommandProcessor;
import com.jalmelio.client.samsung2client.core.ClientProperties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Push commands on a Samsung phone with the MMEP helper: the Exchange wipe removes the accounts
 * the app added, and without the app's own admin the helper locks, unlocks and wipes.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungCommandTest {

	@After
	public void tearDown() {
		// Runs after every test, even a failing one, so the manufacturer, the bound helper binder
		// and any pending install left by start or installMmep are reset.
		SamsungDevice.stop();
	}

	/** A command as the server pushes it, hashed with the session and client ids the app holds. */
	static boolean push(String command) throws Exception {
		// The digest input is rebuilt from these exact literals, so changing one of the ids here
		// means changing the concatenated string in the hash line too.
		ClientProperties.setEncrypted("LastSessionGUID", "5E5510N");
		ClientProperties.setEncrypted("ClientGUID", "C11E47");
		ClientProperties.setEncrypted("TransmitterID", "TX1");
		String payload = "CMD:" + command;
		// The hash input is the three ids with no separator, then the payload; for LOCKDEVICE the
		// hashed text ends "TX1CMD:LOCKDEVICE". NO_WRAP keeps the Base64 free of line breaks so it
		// joins the payload directly.
		byte[] hash = MessageDigest.getInstance("SHA256").digest(("5E5510NC11E47TX1" + payload).getBytes());
		// The message is the marker, the Base64 digest and the payload, with no separators; the
		// first test asserts that readMessage returns true for it.
		return CommandProcessor.readMessage("@#!Jalmelio" + Base64.encodeToString(hash, Base64.NO_WRAP) + payload);
	}

	@Test
	public void wipePimDataRemovesTheExchangeAccounts() throws Exception {
		SamsungDevice.start();
		SamsungDevice.installMmep();
		ExchangeAccountPolicy eas = SamsungDevice.edm().getExchangeAccountPolicy();
		// The returned device id is what ties the app's record on the next lines to this account.
		long id = eas.addNewAccount("Work mail", "jdoe@example.com", "jdoe", "CORP", 3, 15, true, "jdoe", "12.0", "", true,
				false, "mail.example.com", true, false, true, "Secret1", "");
		ArrayList<SamsungEAS> added = new ArrayList<SamsungEAS>();
		added.add(new SamsungEAS("9af90ee7-77e9-4628-8922-21e6046f9b64", id, "CORP", "jdoe", "mail.example.com", "jdoe@example.com", 1));
		// The app's list of accounts it added is written out, so the wipe has both the device
		// account and this record to clear; both are checked empty afterwards.
		SamsungAccountTools.writeEASInfoFile(added);

		assertTrue(push("WIPEPIMDATA"));

		assertEquals(0, eas.getAllEASAccounts().length);
		assertEquals(0, SamsungAccountTools.readEASInfo().size());
	}

	@Test
	public void withoutItsOwnAdminTheAppLocksAndWipesThroughTheHelper() throws Exception {
		Context ctx = SamsungDevice.start();
		RpcService helper = SamsungDevice.installMmep();
		// The helper is made admin before any command, which is why its recorded calls begin with
		// MmepAdmin_EnableAdmin.
		helper.MmepAdmin_EnableAdmin();
		DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The baseline wipe count is taken so that the later check expects exactly one more wipe
		// rather than an absolute number.
		long wipes = shadowOf(dpm).getWipeCalledTimes();

		push("LOCKDEVICE");
		assertTrue(((KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
		push("UNLOCKDEVICE");
		// The default "" passed to get means a missing property fails this check instead of
		// matching.
		assertEquals("None", ClientProperties.get("PasswordSecurity.PasswordQuality", ""));
		push("USERLOCK");
		push("WIPEALLDATA");

		assertEquals(wipes + 1, shadowOf(dpm).getWipeCalledTimes());
		// The helper records each call it takes in order, so this list fixes both the order of the
		// four commands and that nothing else was called.
		assertEquals(Arrays.asList("MmepAdmin_EnableAdmin", "MmepAdmin_DeviceLock", "MmepAdmin_DeviceUnlock", "MmepAdmin_UserLock",
				"MmepAdmin_WipeAllData"), helper.calls());
	}
}
