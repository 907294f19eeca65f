/*
 * Sets LG restriction and application policies on a fresh LG manager, builds the inventory viewer
 * and checks that its default tab's XML reports them. ActiveSyncID is compared with the value the
 * manager itself returns, not with a fixed string. The last check reads the managed-application
 * list back from the policy object to show that the whitelist removal left no entry.
 */
package com.jalmelio.client.samsung2client.LG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.tools.InventoryViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * On an LG phone the inventory carries the LG policies the device holds.
 */
@RunWith(RobolectricTestRunner.class)
public class LGInventoryScanTest {

	@Test
	public void inventoryReportsTheLGPolicies() {
		Context ctx = LGDevice.start();
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// The scan reads DhcpInfo for the IP address, so the Wi-Fi shadow gets an empty one.
		shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		// The level 1 set here is what the XML must report as Audio Only.
		new LGRestrictionPolicy(ctx).setAllowBluetooth(1);
		new LGRestrictionPolicy(ctx).setAllowUSB(false);
		new LGApplicationPolicy(ctx).addOrRemoveFromBlacklist("com.example.games", true);
		// Removing a package that was never on the whitelist leaves it with no policy, which the
		// last assertion relies on.
		new LGApplicationPolicy(ctx).addOrRemoveFromWhitelist("com.example.oldcrm", false);

		InventoryViewer viewer = Robolectric.buildActivity(InventoryViewer.class).setup().get();
		TabHost tabs = (TabHost) viewer.findViewById(android.R.id.tabs).getParent();
		// This is the same view walk as InventoryViewerTest.shownXml: the current tab's first
		// child holds the TextView with the XML.
		String xml = ((TextView) ((ViewGroup) ((ViewGroup) tabs.getCurrentView()).getChildAt(0)).getChildAt(0)).getText().toString();

		assertTrue(xml, xml.contains("<ActiveSyncID>" + LGDevice.lg().getActiveSyncID(null, 0) + "</ActiveSyncID>"));
		assertTrue(xml.contains("<LGAllowBluetooth>Audio Only</LGAllowBluetooth>"));
		assertTrue(xml.contains("<IsUSBEnabled>No</IsUSBEnabled>"));
		assertTrue(xml.contains("<AppPackageNamesAllBlackList><BlackListApp>com.example.games</BlackListApp>"));
		// The blacklisted package must appear as managed, with installation disabled but the app
		// itself not disabled.
		assertTrue(xml.contains("<ManagedApplicationsList><AppPkg>com.example.games</AppPkg><AppDisabled>false</AppDisabled><AppInstallationDisabled>true</AppInstallationDisabled>"));
		// the entry left with no policy is dropped from the device's list
		assertEquals(1, new LGApplicationPolicy(ctx).getManagedApplications().size());
	}
}
