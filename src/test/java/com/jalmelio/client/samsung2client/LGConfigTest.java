/*
 * Drives LG device setup from start to finish. Each test starts the LG device through
 * LGDevice.start. The apply method then writes configuration lines to a temporary file and runs
 * one synchronous session in which the management server delivers that file. The assertions read
 * the resulting state back from LGMDMManager, the LG policy and account helpers, and the actions
 * and accounts that LGDevice recorded. The shared EAS, POP and PPTP lines are reused, so the
 * second test can send the same accounts again and see which calls a repeated or changed line
 * produces.
 */
package com.jalmelio.client.samsung2client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.jalmelio.client.samsung2client.LG.LGApplicationPolicy;
import com.jalmelio.client.samsung2client.LG.LGDevice;
import com.jalmelio.client.samsung2client.LG.LGEASAccountHelper;
import com.jalmelio.client.samsung2client.LG.LGEmailAccountHelper;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.stubs.server.ManagementServer;
import com.lge.mdm.LGMDMManager;
import com.lge.mdm.config.LGMDMApplicationState;
import com.lge.mdm.config.LGMDMEXCHANGEConfig;
import com.lge.mdm.config.LGMDMVpnProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An LG configuration file the server sends in a session sets the LG device through the LG MDM SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class LGConfigTest {
	/**
	 * Comma-separated Exchange account line. The second test swaps its only ",15," field for
	 * ",30," and expects retrieveInterval to read back 30, which ties that field to the retrieve
	 * interval.
	 */
	private static final String EAS = "LG.LGExchangeCategory.LGExchangePolicy:{7c9e6679-7425-40de-944b-e07fc1f90ae7},jdoe@example.com,mail.example.com,,true,jdoe,ExPw1,yes,yes,yes,no,3,15,yes,yes,5000,100\n";
	private static final String POP = "LG.LGEmailCategory.LGPOPPolicy:0f8fad5bd9cb469fa16570867728950e,pat@example.com,2,pat,MailPw1,imap.example.com,993,yes,pat,yes,MailPw1,smtp.example.com,587,yes,15,yes,5000,25\n";
	/**
	 * PPTP line keyed by its first field. The second test changes only the name and still expects
	 * one profile, so a line whose id is already on the device replaces that profile instead of
	 * adding one.
	 */
	private static final String PPTP = "LG.LGVPNCategory.LGPPTPVPN:vpn-001,Office PPTP,vpn.example.com,jdoe,Secret1,YES\n";

	/**
	 * Each test sets this from LGDevice.start before apply and passes it to the helper classes
	 * that need a Context; apply itself never reads it.
	 */
	Context ctx;

	/** A session in which the server sends these lines as a configuration file. */
	void apply(String lines) throws Exception {
		// The temporary file is deleted when the JVM exits, not after the session, so every apply
		// call leaves one file behind until the run ends.
		File src = File.createTempFile("cfg", ".txt");
		src.deleteOnExit();
		FileOutputStream out = new FileOutputStream(src);
		// getBytes("UTF-16") writes a big-endian byte-order mark followed by big-endian text, so
		// the client receives a BOM-led UTF-16 file.
		out.write(lines.getBytes("UTF-16"));
		out.close();
		// The device path the script names for the received file: CONFIGDATA1.DAT in external
		// storage.
		File target = new File(Environment.getExternalStorageDirectory(), "CONFIGDATA1.DAT");
		// The script asks the client to receive a file at target, with the bytes taken from the
		// local file named after the @, then sends it as a file block and ends it with EOF.
		ManagementServer server = SessionHost.server("xnet", "RECEIVE_FILE 0 " + target + " 0 @" + src, "FILE_BLOCK", "EOF");
		try {
			// A completed session returns 1; any other status fails the test before the device
			// state is checked.
			assertEquals(1, Core.executeSynchronousSession(0));
		} finally {
			// Stopping in finally releases the server even when the session assertion fails, so
			// the next apply or test can start its own server.
			server.stop();
		}
	}

	@Test
	public void configFileSetsTheDevice() throws Exception {
		ctx = LGDevice.start();
		// One file covers applications, restrictions, encryption, certificates, wipe, three VPN
		// types and both kinds of mail account, and all of it arrives in a single session.
		apply("LG.LGApplicationCategory.ApplicationInstallationMode:block\n"
				+ "LG.LGApplicationCategory.LGWhiteListPolicy:add,com.example.crm\n"
				+ "LG.LGApplicationCategory.LGBlackListPolicy:add,com.example.games\n"
				+ "LG.LGApplicationCategory.LGAppPermissionsPolicy:com.example.crm,Allow,Disallow\n"
				+ "LG.LGApplicationCategory.LGWipeInstallPolicy:wipeappcache,,com.example.browser\n"
				+ "LG.LGApplicationCategory.LGWipeInstallPolicy:uninstallapp,,com.example.games\n"
				+ "LG.LGBluetoothCategory.AllowBluetooth:1\n"
				+ "LG.LGServiceCategory.AllowTethering:0\n"
				+ "LG.LGRestrictionCategory.AllowSDCard:0\n"
				+ "LG.LGRestrictionCategory.AllowWifi:1\n"
				+ "LG.LGLocationCategory.AllowGPS:0\n"
				+ "LG.LGRoamingPolicy.AllowDataRoaming:0\n"
				+ "LG.LGSecurityPolicy.LGEncryption:Device\n"
				+ "LG.LGSecurityPolicy.LGCertificateInstallPolicy:corp-ca::MIIBszCCAVmgAwIBAgIU::\n"
				+ "LG.LGSecurityPolicy.LGCertificateInstallPolicy:jdoe-cert::MIIKPAIBAzCCCfYGCSqG::P12Secret\n"
				+ "LG.LGSecurityPolicy.LGWipe:0\n"
				+ PPTP
				+ "LG.LGVPNCategory.LGL2TPIPSECPSKVPN:vpn-003,Office L2TP PSK,l2tp.example.com,jdoe,Secret1,SharedKey1,IPSEC_IKE_ID_TYPE_EMAIL_ADDRESS,jdoe@example.com,IKE_GROUP_TYPE_GROUP_2\n"
				+ "LG.LGVPNCategory.LGIPSECEAPVPN:vpn-006,IKEv2 EAP,ikev2.example.com,ikev2.example.com,IPSEC_IKE_ID_TYPE_DNS,corp-ca,jdoe,Secret1,IPSEC_ENCRYPTION_TYPE_AES_CBC_256,IPSEC_INTEGRITY_TYPE_HMAC_SHA_256_128,1,0,IKE_ENCRYPTION_TYPE_AES_CBC_256,IKE_INTEGRITY_TYPE_HMAC_SHA_256_128,IKE_GROUP_TYPE_GROUP_14\n"
				+ POP + EAS);

		LGMDMManager lg = LGDevice.lg();
		LGApplicationPolicy apps = new LGApplicationPolicy(ctx);
		// The block installation mode is read back as getAllowInstallApplication returning false.
		assertFalse(lg.getAllowInstallApplication(null));
		assertEquals("[com.example.crm]", apps.getWhiteList().toString());
		assertEquals("[]", apps.getBlackList().toString());
		// Only the whitelisted package has a managed state; its Allow,Disallow permission pair is
		// expected back as getEnable 1 and getAllowUninstallation 2.
		LGMDMApplicationState crm = apps.getManagedApplications().get(0);
		assertEquals(1, crm.getEnable());
		assertEquals(2, crm.getAllowUninstallation());
		// Wipe-cache, uninstall and wipe lines leave no state to read but make one-off calls, so
		// they are checked in the action log as "call argument" strings.
		assertTrue(LGDevice.actions().contains("wipeApplicationCache com.example.browser"));
		assertTrue(LGDevice.actions().contains("uninstallApplication com.example.games"));
		assertTrue(LGDevice.actions().contains("wipeData 0"));

		assertEquals(1, lg.getAllowBluetooth(null));
		assertFalse(lg.getAllowTethering(null));
		assertFalse(lg.getAllowExternalMemorySlot(null));
		assertTrue(lg.getAllowWifi(null));
		assertFalse(lg.getAllowGPSLocation(null));
		assertFalse(lg.getAllowDataRoaming(null));
		// The Device encryption line is expected to read back as storage encryption status 1.
		assertEquals(1, lg.getStorageEncryptionStatus(0));
		// Both certificate lines are installed under their ids, the one with an empty last field
		// and the one with a password alike.
		assertEquals("[corp-ca, jdoe-cert]", lg.enumCertificateId(null).toString());

		List<String> vpns = new ArrayList<String>();
		// Each profile is rendered as its type number and name; the expected order follows the
		// order of the lines in the file.
		for (LGMDMVpnProfile p : lg.enumVpnProfile(null))
			vpns.add(p.type + " " + p.name);
		assertEquals("[0 Office PPTP, 1 Office L2TP PSK, 5 IKEv2 EAP]", vpns.toString());

		assertTrue(LGDevice.accounts("mPopImap").containsKey("pat@example.com"));
		// Accounts are looked up by email address in the LGDevice map named mExchange, and the
		// password field arrives exactly as the line gave it.
		LGMDMEXCHANGEConfig eas = LGDevice.<LGMDMEXCHANGEConfig>accounts("mExchange").get("jdoe@example.com");
		assertEquals("ExPw1", eas.password);
		assertEquals(5, eas.maxAttachmentSize);
		// The helpers read the stored accounts back through ctx, the context returned by this
		// test's start.
		assertEquals("pat@example.com", LGEmailAccountHelper.readEmailInfo(ctx).get(0).getUserEmail());
		assertEquals("jdoe@example.com", LGEASAccountHelper.readEASInfo(ctx).get(0).getUserEmail());
	}

	@Test
	public void aLaterFileAppliesOnlyWhatChanged() throws Exception {
		ctx = LGDevice.start();
		// The first file installs one VPN and both accounts; the second sends the same accounts
		// with a renamed VPN.
		apply(PPTP + POP + EAS);
		apply(PPTP.replace("Office PPTP", "HQ PPTP") + POP + EAS);
		// Only the first file's two account adds appear. Resending unchanged accounts calls
		// nothing, and VPN changes are not recorded as actions.
		assertEquals("[addPOPIMAPConfig pat@example.com, addExchangeConfig jdoe@example.com]", LGDevice.actions().toString());
		assertEquals(1, LGDevice.lg().enumVpnProfile(null).size());
		assertEquals("HQ PPTP", LGDevice.lg().enumVpnProfile(null).get(0).name);

		// The same VPN id with an empty name, dashes and NO is expected to remove the profile. The
		// Exchange line now differs only in its interval field.
		apply("LG.LGVPNCategory.LGPPTPVPN:vpn-001,,-,-,-,NO\n" + EAS.replace(",15,", ",30,"));
		// The changed Exchange line produces a modify call as the third action, after the two
		// adds, rather than a second add.
		assertEquals("modifyExchangeConfig jdoe@example.com", LGDevice.actions().get(2));
		assertEquals(30, LGDevice.<LGMDMEXCHANGEConfig>accounts("mExchange").get("jdoe@example.com").retrieveInterval);
		assertEquals(0, LGDevice.lg().enumVpnProfile(null).size());
	}
}
