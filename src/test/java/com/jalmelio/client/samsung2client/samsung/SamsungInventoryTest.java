/*
 * Checks the XML inventory the InventoryViewer activity builds on a Samsung host. The test
 * installs one package under system/app and one under data/app, gives the Wi-Fi manager a blank
 * DhcpInfo, turns the microphone off and blocks uninstalling the CRM package. It then builds the
 * activity, switches to its second tab and looks for fixed XML fragments in the text shown there.
 */
package com.jalmelio.client.samsung2client.samsung;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.tools.InventoryViewer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * On a Samsung phone the inventory carries what the enterprise SDK knows: its level, the
 * microphone restriction, whether each application runs, and the applications it manages.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungInventoryTest {

	@After
	public void tearDown() {
		SamsungDevice.stop();
	}

	/** An installed package whose APK lies at dir/name. */
	static void install(Context ctx, String pkg, String dir) throws Exception {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		// The dir argument places the APK under files/system/app or files/data/app; createNewFile
		// leaves an empty file so sourceDir points at something that exists.
		File apk = new File(ctx.getFilesDir(), dir + "/" + pkg + ".apk");
		apk.getParentFile().mkdirs();
		apk.createNewFile();
		pi.applicationInfo.sourceDir = apk.getPath();
		shadowOf(ctx.getPackageManager()).installPackage(pi);
	}

	@Test
	public void inventoryReportsTheEnterpriseSdk() throws Exception {
		Context ctx = SamsungDevice.start();
		shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		install(ctx, "com.android.settings", "system/app");
		install(ctx, "com.example.crm", "data/app");
		EnterpriseDeviceManager edm = SamsungDevice.edm();
		edm.getRestrictionPolicy().setMicrophoneState(false);
		// This call creates the CRM package's managed record, which is why it appears in
		// ManagedApplicationsList. Its counts stay 0 because nothing went through
		// installApplication or uninstallApplication.
		edm.getApplicationPolicy().setApplicationUninstallationDisabled("com.example.crm", true);

		InventoryViewer viewer = Robolectric.buildActivity(InventoryViewer.class).setup().get();
		TabHost th = (TabHost) viewer.findViewById(android.R.id.tabs).getParent();
		th.setCurrentTab(1);
		// The XML is taken from the first child of the first child of the current tab's view, so a
		// layout change on that tab breaks this lookup.
		String xml = ((TextView) ((ViewGroup) ((ViewGroup) th.getCurrentView()).getChildAt(0)).getChildAt(0)).getText().toString();

		// xml is passed as the failure message so a mismatch prints the whole inventory.
		assertTrue(xml, xml.contains("<MDMVersion>Samsung v3</MDMVersion>"));
		assertTrue(xml.contains("<Microphone>Present</Microphone><MicrophoneEnabled>false</MicrophoneEnabled>"));
		// Reported as not running because the test registers no running process for the package
		// with the ActivityManager.
		assertTrue(xml.contains("<Name>com.example.crm</Name><AppRunning>false</AppRunning>"));
		assertTrue(xml.contains("<InstalledApplicationsIDs><Name>com.example.crm</Name></InstalledApplicationsIDs>"));
		assertTrue(xml.contains("<ManagedApplicationsList><AppPkg>com.example.crm</AppPkg><AppInstallCount>0</AppInstallCount>"
				+ "<AppUninstallCount>0</AppUninstallCount><AppDisabled>false</AppDisabled><AppInstallationDisabled>false</AppInstallationDisabled>"
				+ "<AppUninstallationDisabled>true</AppUninstallationDisabled><AppInstalled>true</AppInstalled></ManagedApplicationsList>"));
	}
}
