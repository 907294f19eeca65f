/*
 * Tests edge rules of Samsung configuration parsing without a server session. apply writes the
 * given lines as UTF-16 into CONFIGDATA1.DAT in the files directory. It then runs
 * SamsungConfigRevision2_1 over that file: setConfiguration, then postParseProcessing. The first
 * test applies an APN update, a PPTP VPN and a silent install. It then deletes the VPN profile on
 * the device and applies a renamed profile under the same id. The second test puts an APN line
 * with an empty last field and an e-mail line with an empty second field ahead of a VPN line, and
 * expects the APN and VPN still applied.
 */
package com.jalmelio.client.samsung2client.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.enterprise.ApnSettings;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;

import com.jalmelio.client.samsung2client.DAL.SamsungVpnDAL;
import com.jalmelio.client.samsung2client.core.ReadConfigFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Rules the Samsung configuration rests on: an APN update changes the device's APN, a VPN profile
 * with unused fields is kept, a VPN update the device refuses is not recorded, and an APK to
 * install is made readable before the silent install.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungConfigRulesTest {

	@After
	public void tearDown() {
		SamsungDevice.stop();
	}

	static void apply(Context ctx, String lines) throws Exception {
		File f = new File(ctx.getFilesDir(), "CONFIGDATA1.DAT");
		FileOutputStream out = new FileOutputStream(f);
		// getBytes("UTF-16") writes a byte-order mark followed by big-endian text, the same
		// encoding SamsungConfigTest sends through the server.
		out.write(lines.getBytes("UTF-16"));
		out.close();
		// Cleared before each parse because the first test calls apply twice in one process.
		ReadConfigFile.clear();
		SamsungConfig config = new SamsungConfigRevision2_1(f.getPath(), ctx, new SamsungDevicePolicyManager());
		config.setConfiguration();
		// postParseProcessing runs only after setConfiguration has read every line of the file.
		config.postParseProcessing();
	}

	@Test
	public void apnVpnAndInstallRules() throws Exception {
		Context ctx = SamsungDevice.start();
		EnterpriseDeviceManager edm = SamsungDevice.edm();
		// A blank APN is created only to obtain a real device id. That id is embedded in the
		// config line so that the update targets an existing entry.
		long apn = edm.getApnSettingsPolicy().createApnSettings(new ApnSettings());
		File apk = SamsungDevice.apk(new File(ctx.getFilesDir(), "crm.apk"), "com.example.crm", 2, "1.1");
		// Passing false for ownerOnly clears the execute bit for everyone, so canExecute being
		// true afterwards shows the install step set it.
		apk.setExecutable(false, false);

		apply(ctx, "Samsung.SamsungApnPolicy.SamsungApn:" + apn + ",internet.corp,jdoe,Secret1\n"
				+ "Samsung.SamsungVpnPolicy.SamsungPPTPVPN:vpn-001,Office VPN,vpn.example.com,jdoe,Secret1,Yes\n"
				+ "Samsung.SamsungApplicationPolicy.SamsungApplicationInstallRemoveUpdatePolicy:install," + apk + ",com.example.crm\n");
		ApnSettings set = edm.getApnSettingsPolicy().getApnSettings(apn);
		// The three fields are joined with single spaces; e.g. an empty password would leave a
		// trailing space, as the second test expects.
		assertEquals("internet.corp jdoe Secret1", set.apn + " " + set.user + " " + set.password);
		assertEquals("Office VPN", SamsungVpnDAL.getInstance(ctx).getProfileName("vpn-001"));
		assertTrue(apk.canExecute());
		assertTrue(edm.getApplicationPolicy().isApplicationInstalled("com.example.crm"));

		// The profile is removed from the device before the renamed update for vpn-001. The DAL
		// still answering "Office VPN" shows that the refused update was not recorded.
		edm.getVpnPolicy().deleteProfile("Office VPN");
		apply(ctx, "Samsung.SamsungVpnPolicy.SamsungPPTPVPN:vpn-001,HQ VPN,vpn.example.com,jdoe,Secret1,Yes\n");
		assertEquals("Office VPN", SamsungVpnDAL.getInstance(ctx).getProfileName("vpn-001"));
	}

	@Test
	public void anEmptyLastFieldOrADeleteOfAnUnknownAccountLeavesTheRestApplied() throws Exception {
		Context ctx = SamsungDevice.start();
		EnterpriseDeviceManager edm = SamsungDevice.edm();
		long apn = edm.getApnSettingsPolicy().createApnSettings(new ApnSettings());

		apply(ctx, "Samsung.SamsungApnPolicy.SamsungApn:" + apn + ",internet.corp,jdoe,\n"
				+ "Samsung.SamsungEmailAccountPolicy.SamsungEmail:0f8fad5b-d9cb-469f-a165-70867728950e,,IMAP,imap.example.com,993,"
				+ "jdoe,Secret1,SMTP,smtp.example.com,465,jdoe,Secret1,Personal,15,,YES,,YES,NO,John Doe,Sig,NO,NO,always\n"
				+ "Samsung.SamsungVpnPolicy.SamsungPPTPVPN:vpn-001,Office VPN,vpn.example.com,jdoe,Secret1,Yes\n");
		ApnSettings set = edm.getApnSettingsPolicy().getApnSettings(apn);
		// The empty last field of the APN line becomes an empty password, seen as the trailing
		// space after the user.
		assertEquals("internet.corp jdoe ", set.apn + " " + set.user + " " + set.password);
		// The VPN line comes after the e-mail line with an empty field, so this shows that parsing
		// carried on past it.
		assertEquals("Office VPN", SamsungVpnDAL.getInstance(ctx).getProfileName("vpn-001"));
	}
}
