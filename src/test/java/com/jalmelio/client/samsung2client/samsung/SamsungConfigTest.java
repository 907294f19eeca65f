/*
 * Runs a Samsung configuration end to end through a real synchronous session. CONFIG is written as
 * UTF-16 to a cache file. The management server is then scripted to send it to CONFIGDATA1.DAT in
 * external storage. Once the session returns, every policy is read back through a new
 * EnterpriseDeviceManager. The test also checks that the app's records of the Exchange and e-mail
 * accounts hold the device's account ids, and that the received file no longer exists.
 */
package com.jalmelio.client.samsung2client.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.enterprise.Account;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;
import android.os.Environment;

import com.jalmelio.client.samsung2client.DAL.SamsungVpnDAL;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.stubs.server.ManagementServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A Samsung configuration file the server sends in a session sets the phone through the
 * enterprise SDK, after the session: applications, passwords, restrictions, browser, firewall,
 * VPN, Wi-Fi, and Exchange and e-mail accounts the app keeps track of.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungConfigTest {

	@After
	public void tearDown() {
		SamsungDevice.stop();
	}
	/**
	 * Each line is "Samsung.<policy>.<setting>:" followed by comma-separated values. The Exchange
	 * account id is wrapped in braces and the e-mail account id is not. Empty fields are left
	 * between consecutive commas.
	 */
	static final String CONFIG = "Samsung.SamsungApplicationPolicy.SamsungBlackListPolicy:add,com.example.game\n"
			+ "Samsung.SamsungApplicationPolicy.SamsungWhiteListPolicy:add,com.example.crm\n"
			+ "Samsung.SamsungApplicationPolicy.SamsungApplicationEnableDisablePolicy:com.example.crm,enabled,yes,no,no,no\n"
			+ "Samsung.SamsungApplicationPolicy.EnableAndroidMarket:0\n"
			+ "Samsung.SamsungDevicePolicy.PasswordHistory:5\n"
			+ "Samsung.SamsungRestrictionPolicy.CameraState:0\n"
			+ "Samsung.SamsungRoamingPolicy.RoamingData:0\n"
			+ "Samsung.SamsungExchangeAccountPolicy.ExchangeAccountPolicy:{9af90ee7-77e9-4628-8922-21e6046f9b64},mail.example.com,CORP,jdoe@example.com,jdoe,Secret1,Work mail,YES,YES,,,3,15,always,Sent from my phone\n"
			+ "Samsung.SamsungEmailAccountPolicy.SamsungEmail:0f8fad5b-d9cb-469f-a165-70867728950e,jdoe@example.com,IMAP,imap.example.com,993,jdoe,Secret1,SMTP,smtp.example.com,465,jdoe,Secret1,Personal,15,,YES,,YES,NO,John Doe,Sent from my phone,NO,NO,always\n"
			+ "Samsung.SamsungBrowserPolicy.JavaScriptEnabled:0\n"
			+ "Samsung.SamsungFirewallPolicy.IPTablesProxyOption:1\n"
			+ "Samsung.SamsungFirewallPolicy.IPAddress:10.0.0.5\n"
			+ "Samsung.SamsungFirewallPolicy.Port:8080\n"
			+ "Samsung.SamsungVpnPolicy.SamsungPPTPVPN:vpn-001,Office VPN,vpn.example.com,jdoe,Secret1,Yes\n"
			+ "Samsung.SamsungWifiPolicy.NetworkSSID:CorpWiFi\n"
			+ "Samsung.SamsungWifiPolicy.NetworkPSK:passw0rd!\n";

	@Test
	public void configFileFromTheServerSetsThePhone() throws Exception {
		Context ctx = SamsungDevice.start();
		// The source file sits in the cache directory, apart from the destination path the server
		// names, so deleting the destination cannot remove the source.
		File local = new File(ctx.getCacheDir(), "samsung.dat");
		FileOutputStream out = new FileOutputStream(local);
		out.write(CONFIG.getBytes("UTF-16"));
		out.close();
		File sent = new File(Environment.getExternalStorageDirectory(), "CONFIGDATA1.DAT");
		sent.getParentFile().mkdirs();
		// The script is passed as-is to the server, whose address start writes into the client's
		// server preference; the path the file is saved to is the one checked on the last line.
		ManagementServer server = SamsungDevice.server("RECEIVE_FILE 0 " + sent + " 0 @" + local, "FILE_BLOCK", "EOF");
		try {
			assertEquals(1, Core.executeSynchronousSession(0));
		} finally {
			// Stopped in finally so a failed session assertion does not leave the server running.
			server.stop();
		}

		EnterpriseDeviceManager edm = SamsungDevice.edm();
		// Each list comes back as a single AppControlInfo whose entries print in bracket form,
		// e.g. "[com.example.game]".
		assertEquals("[com.example.game]", edm.getApplicationPolicy().getAppPackageNamesAllBlackLists().get(0).entries.toString());
		assertEquals("[com.example.crm]", edm.getApplicationPolicy().getAppPackageNamesAllWhiteLists().get(0).entries.toString());
		// Only the uninstall-disabled flag of the enable/disable line is asserted; 1 means set.
		assertEquals(1, edm.getApplicationPolicy().getManagedApplicationStatus("com.example.crm")[0].mAppUninstallationDisabled);
		assertEquals(5, edm.getPasswordPolicy().getPasswordHistory(null));
		assertFalse(edm.getRestrictionPolicy().isCameraEnabled(false));
		assertFalse(edm.getRoamingPolicy().isRoamingDataEnabled());
		assertFalse(edm.getBrowserPolicy().getJavaScriptSetting());
		// The IPAddress and Port lines end up as one proxy rule printed as address:port.
		assertEquals("[10.0.0.5:8080]", edm.getFirewallPolicy().getIptablesProxyRules().toString());
		assertEquals("vpn.example.com", edm.getVpnPolicy().getServerName("Office VPN"));
		assertEquals("Office VPN", SamsungVpnDAL.getInstance(ctx).getProfileName("vpn-001"));
		assertEquals("passw0rd!", edm.getWifiPolicy().getNetworkPSK("CorpWiFi"));
		Account eas = edm.getExchangeAccountPolicy().getAllEASAccounts()[0];
		assertEquals("Work mail jdoe@example.com Sent from my phone", eas.mDisplayName + " " + eas.mEmailAddress + " " + eas.mSignature);
		// The app's record holds the id the device gave the account, linking the two.
		assertEquals(eas.mId, SamsungAccountTools.readEASInfo().get(0).getAccountID());
		Account email = edm.getEmailAccountPolicy().getAllEmailAccounts()[0];
		assertEquals("imap.example.com 993", email.mHostAuthRecv.mAddress + " " + email.mHostAuthRecv.mPort);
		assertEquals(email.mId, SamsungAccountTools.readEmailInfo().get(0).getAccountID());
		assertFalse(sent.exists());
	}
}
