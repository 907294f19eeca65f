/*
 * Drives the inventory viewer activity under Robolectric and checks the XML it shows. The first
 * test fills the host's shadows (build, telephony, memory, device policy, Wi-Fi, DHCP, Bluetooth)
 * with known values and reads single elements back with tag(). The second writes a debug settings
 * file and installs two packages, then reaches the viewer through the home screen's options menu
 * and compares both tabs. The shadows must be set before the viewer is built, since every value
 * asserted comes from them.
 */
package com.jalmelio.client.samsung2client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.tools.InventoryViewer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The inventory viewer runs the scan on the device the host reports and shows its XML; the menu
 * offers it when the Inventory log switch is on.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryViewerTest {

	/** The text of the viewer's current tab. */
	static String shownXml(InventoryViewer viewer) {
		// Walks a fixed view tree: the tab widget's parent is the TabHost, the current tab's first
		// child is a container, and that container's first child is the TextView. If that layout
		// changes, one of these casts fails rather than returning some other text.
		TabHost th = (TabHost) viewer.findViewById(android.R.id.tabs).getParent();
		ViewGroup page = (ViewGroup) ((ViewGroup) th.getCurrentView()).getChildAt(0);
		return ((TextView) page.getChildAt(0)).getText().toString();
	}

	/** An installed package whose APK is a file of the given size. */
	static void install(Application app, String pkg, String version, String apk, int size) throws IOException {
		// The APK is a zero-filled file under the cache dir, so its length equals size; the second
		// test expects that byte count as Size, e.g. 2048 for the notes package. mkdirs is needed
		// for nested names such as system/app/Dialer.apk.
		File f = new File(app.getCacheDir(), apk);
		f.getParentFile().mkdirs();
		FileOutputStream o = new FileOutputStream(f);
		o.write(new byte[size]);
		o.close();
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionName = version;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.sourceDir = f.getPath();
		// versionName may be null here, and the second test expects a null version to appear as
		// Undefined.
		shadowOf(app.getPackageManager()).installPackage(pi);
	}

	static String tag(String xml, String name) {
		// Matches the first element of that name whose text has no nested tags, and returns null
		// when there is none, so a missing element fails assertEquals by showing null. The name
		// goes into the pattern unquoted, so it must hold no regex characters.
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void hardwareTabReportsTheDevice() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setModel("A-100");
		// The permission is granted first so the viewer may read the device ID, number and network
		// that the shadow is given below.
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setLine1Number("+15551234");
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(tm).setNetworkOperatorName("Acme Mobile");
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// Memory is set in bytes and asserted in kilobytes: 2048L << 20 bytes is checked below as
		// 2048 × 1024 = 2097152, and 512L << 20 as 524288.
		mi.totalMem = 2048L << 20;
		mi.availMem = 512L << 20;
		mi.threshold = 64L << 20;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		ComponentName admin = new ComponentName(app, DeviceAdminController.class);
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The admin must be active before setPasswordMinimumLength, which the policy manager ties
		// to that admin; the 6 set here comes back as PwdMinLength.
		shadowOf(dpm).setActiveAdmin(admin);
		dpm.setPasswordMinimumLength(admin, 6);
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo wi = ShadowWifiInfo.newInstance();
		shadowOf(wi).setSSID("Office");
		shadowOf(wi).setMacAddress("02:11:22:33:44:55");
		shadowOf(wm).setConnectionInfo(wi);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0501000a;
		shadowOf(wm).setDhcpInfo(dhcp);
		BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bta).setEnabled(true);
		shadowOf(bta).setAddress("00:11:22:AA:BB:CC");
		bta.setName("Acme phone");
		shadowOf(bta).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);

		ActivityController<InventoryViewer> c = Robolectric.buildActivity(InventoryViewer.class);
		// the app's context, which the home screen sets when it opens
		Jalmelio.Initialize(c.get());
		// setup runs the activity through create, start and resume; shownXml then reads the tab
		// shown by default.
		String xml = shownXml(c.setup().get());

		assertEquals("Acme", tag(xml, "DevMaker"));
		assertEquals("A-100", tag(xml, "DevModel"));
		assertEquals(Build.VERSION.RELEASE, tag(xml, "PlatformVer"));
		assertEquals("2097152", tag(xml, "TotalMem"));
		assertEquals("524288", tag(xml, "AvailMem"));
		assertEquals("6", tag(xml, "PwdMinLength"));
		assertEquals("GSM", tag(xml, "PhoneType"));
		assertEquals("356938035643809", tag(xml, "IMEI"));
		assertEquals("+15551234", tag(xml, "PhoneNumber"));
		assertEquals("LTE", tag(xml, "PhoneCurrentNetwork"));
		assertEquals("Acme Mobile", tag(xml, "PhoneNetworkOperatorName"));
		// The SSID is expected inside double quotes, the form in which WifiInfo.getSSID returns a
		// plain name.
		assertEquals("\"Office\"", tag(xml, "WiFiSSID"));
		assertEquals("02:11:22:33:44:55", tag(xml, "WiFiMacAddress"));
		assertEquals("10.0.1.5", tag(xml, "WiFiIPAddress"));
		assertEquals("Acme phone", tag(xml, "BluetoothDeviceName"));
		assertEquals("00:11:22:AA:BB:CC", tag(xml, "DeviceAddress"));
		assertEquals("Yes", tag(xml, "Connectable"));
		DisplayMetrics dm = c.get().getResources().getDisplayMetrics();
		// Display values are checked against the activity's own metrics, as PlatformVer is against
		// Build.VERSION.RELEASE, so the test holds whatever screen and SDK Robolectric emulates.
		assertEquals(Integer.toString(dm.widthPixels), tag(xml, "DisplayWidth"));
		assertEquals(Integer.toString(dm.heightPixels), tag(xml, "DisplayHeight"));
		assertEquals(Float.toString(dm.density), tag(xml, "DisplayDensity"));
	}

	@Test
	public void menuOpensViewerWithInstalledApps() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartApp.phone(app, Jalmelio.class);
		// The scan reads DhcpInfo for the IP address, so the Wi-Fi shadow gets an empty one.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		// Storage must read as mounted before the settings file is written to it; the Inventory:1
		// line turns on the switch that the menu checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileOutputStream dbg = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "JalmelioLogSettings.dbg"));
		dbg.write("Inventory:1\n".getBytes());
		dbg.close();
		install(app, "com.example.notes", "3.2", "notes.apk", 2048);
		install(app, "com.example.dialer", null, "system/app/Dialer.apk", 10);
		Jalmelio home = Robolectric.buildActivity(Jalmelio.class).setup().get();
		// This call's result is dropped; the started() call below is read for the viewer intent
		// opened by the menu.
		StartApp.started();

		home.openOptionsMenu();
		// performIdentifierAction returns true when an item with that ID is found and handled, so
		// false means the menu did not offer the viewer.
		assertTrue(shadowOf(home).getOptionsMenu().performIdentifierAction(MenuCommon.VIEW_INV_MENU_ITEM, 0));
		// The viewer is built from the very intent the menu item started, so it runs with whatever
		// extras the menu put in.
		InventoryViewer viewer = Robolectric.buildActivity(InventoryViewer.class, StartApp.started().get("InventoryViewer")).setup().get();
		TabHost th = (TabHost) viewer.findViewById(android.R.id.tabs).getParent();
		assertEquals("Hardware Only", shadowOf(shadowOf(th).getCurrentTabSpec()).getIndicatorLabel());
		String hw = shownXml(viewer);
		assertTrue(hw, hw.contains("<DeviceOS>Android</DeviceOS>") && !hw.contains("<Software>"));
		th.setCurrentTab(1);
		assertEquals("Hardware & Software", shadowOf(shadowOf(th).getCurrentTabSpec()).getIndicatorLabel());
		String xml = shownXml(viewer);
		// UID is 0 because the ApplicationInfo built in install sets no uid. The dialer, whose APK
		// path holds system/app and which has no version, is expected first under SysFiles with
		// Version Undefined.
		assertTrue(xml, xml.contains("<File><Name>com.example.notes</Name><AppRunning>false</AppRunning><UID>0</UID><Size>2048</Size><Version>3.2</Version>"));
		assertTrue(xml, xml.contains("<SysFiles><File><Name>com.example.dialer</Name><AppRunning>false</AppRunning><UID>0</UID><Size>10</Size><Version>Undefined</Version>"));
	}
}
