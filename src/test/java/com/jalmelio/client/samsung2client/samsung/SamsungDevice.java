/*
 * Gives tests a Samsung host built from a clean slate. start records the original manufacturer
 * once and makes Robolectric report "samsung". It then calls stop, sets the app's statics and runs
 * Jalmelio.Initialize. stop resets every static it knows of through reflection, so each test
 * begins as a new process would. installMmep, server and apk are optional add-ons a test calls
 * after start. All reflection goes by field name, so renaming any field named here makes get or
 * set throw an AssertionError.
 */
package com.jalmelio.client.samsung2client.samsung;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.Android.SamsungMMEP.SamsungMMEP.RpcClient;
import com.Android.SamsungMMEP.SamsungMMEP.RpcService;
import com.jalmelio.client.samsung2client.CommandProcessor;
import com.jalmelio.client.samsung2client.EsdApkProcessor;
import com.jalmelio.client.samsung2client.DAL.ADAL;
import com.jalmelio.client.samsung2client.DAL.SamsungVpnDAL;
import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.JalmelioSettings;
import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.mmep.Mmep;

import com.jalmelio.stubs.server.ManagementServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Timer;

/**
 * Test support: makes the host a Samsung phone with a fresh enterprise SDK stand-in, as a new
 * process finds it (the app's wrappers and databases keep what they first used in statics), and
 * on request installs the MMEP helper and hands its binder to bindService, starts the management
 * server, or makes an APK.
 */
public class SamsungDevice {
	/**
	 * Suffixes of com.jalmelio.client.samsung2client.samsung.Samsung<name> classes, each with a
	 * static mInstance that stop nulls. A wrapper left off this list keeps its mInstance across
	 * stop.
	 */
	static final String[] WRAPPERS = { "ApplicationPolicy", "BluetoothPolicy", "BrowserPolicy", "ExchangeAccountPolicy",
			"RoamingPolicy", "MiscPolicy", "DeviceInventory", "PasswordPolicy", "RestrictionPolicy", "SecurityPolicy",
			"ApnSettingsPolicy", "EmailAccountPolicy", "VpnPolicy", "EnterpriseVpnPolicy", "WifiPolicy", "LocationPolicy",
			"FirewallPolicy" };

	/**
	 * Set only while null, so it holds the manufacturer from before the first start rather than
	 * the "samsung" a later start leaves; stop writes it back into Mmep.mManufacturer.
	 */
	private static String sMaker;

	public static Context start() {
		if (sMaker == null)
			sMaker = Build.MANUFACTURER;
		ShadowBuild.setManufacturer("samsung");
		// stop runs after the manufacturer is set but before Mmep is set, because stop writes
		// sMaker into Mmep.mManufacturer and would undo a value set earlier.
		stop();
		set(Mmep.class, "mManufacturer", "samsung");
		set(CommandProcessor.class, "mContext", null);
		set(Core.class, "m_xec", null);
		// The server address is cleared so a test reaches a server only after calling server().
		JalmelioSettings.mAppServerIPString = null;
		Application app = RuntimeEnvironment.getApplication();
		// Initialize runs last, after every static above has been reset.
		Jalmelio.Initialize(app);
		return app;
	}

	/**
	 * Leaves the process as a new one finds it: another maker's phone, no enterprise SDK objects
	 * kept by the wrappers, no helper bound, no APK install or upgrade pending.
	 */
	public static void stop() {
		set(Mmep.class, "mManufacturer", sMaker);
		set(EnterpriseDeviceManager.class, "sDevice", null);
		for (String w : WRAPPERS)
			set(cls("com.jalmelio.client.samsung2client.samsung.Samsung" + w), "mInstance", null);
		set(SamsungVpnPolicy.class, "mDAL", null);
		set(SamsungVpnDAL.class, "mInstance", null);
		set(ADAL.class, "mInstance", null);
		set(RpcClient.class, "mIRpcService", null);
		set(RpcClient.class, "mBound", 0);
		// A scheduled install timer is cancelled before the pending flags are cleared, so no task
		// from the previous test runs later.
		Timer timer = (Timer) get(EsdApkProcessor.class, "mTimer");
		if (timer != null)
			timer.cancel();
		set(EsdApkProcessor.class, "mInstallPending", false);
		set(EsdApkProcessor.class, "mPendingAPK", "");
		Mmep.setUpgradeAPK(null);
		Mmep.setApkFile(null);
	}

	public static EnterpriseDeviceManager edm() {
		// A new manager over the application on every call; stop nulls
		// EnterpriseDeviceManager.sDevice between tests.
		return new EnterpriseDeviceManager(RuntimeEnvironment.getApplication());
	}

	/** The MMEP helper installed, its binder answering bindService at once. */
	public static RpcService installMmep() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.Android.SamsungMMEP";
		pi.versionName = "2.1";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		// sourceDir and publicSourceDir get the same path through a chained assignment.
		pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = "/data/app/com.Android.SamsungMMEP-1.apk";
		shadowOf(app.getPackageManager()).installPackage(pi);
		RpcService helper = new RpcService(app);
		// bindService for exactly this component name returns the helper as its binder.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.Android.SamsungMMEP", "com.Android.SamsungMMEP.SamsungMMEP.RpcService"), helper);
		// onServiceConnected then runs inside bindService itself rather than being posted, so the
		// binder is ready as soon as bindService returns.
		shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
		return helper;
	}

	/** The management-server stand-in on loopback with this script, the client pointed at it. */
	public static ManagementServer server(String... script) throws Exception {
		ManagementServer server = new ManagementServer("xnet", script);
		server.start(0);
		Application app = RuntimeEnvironment.getApplication();
		// The address is stored under the client's server-IP preference key, which points the next
		// session at this server.
		ClientProperties.set(app.getString(R.string.server_ip_pref), server.address());
		return server;
	}

	/** An APK of the package, made with the build's aapt as a server would deliver it. */
	public static File apk(File out, String pkg, int versionCode, String versionName) throws Exception {
		// The manifest goes into a folder named after the package, beside the output file.
		File manifest = new File(out.getParentFile(), pkg + "/AndroidManifest.xml");
		manifest.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(manifest);
		os.write(("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
				+ "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionName + "\"><application/></manifest>").getBytes("UTF-8"));
		os.close();
		// Needs aapt on the PATH and framework-res.apk at this fixed path. -f overwrites the
		// output, -M gives the manifest, -I the framework to link against and -F the APK to write.
		// inheritIO sends aapt's output to the test log.
		Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath()).inheritIO().start();
		// A nonzero exit code from aapt fails the test instead of returning a missing or partial
		// APK.
		if (p.waitFor() != 0)
			throw new AssertionError("aapt failed");
		return out;
	}

	static Class<?> cls(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * getDeclaredField finds only fields declared on c itself, not inherited ones, and the null
	 * receiver means only static fields work.
	 */
	static Object get(Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void set(Class<?> c, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			// Boxed values such as 0 or false are unboxed by Field.set into int or boolean fields,
			// as stop does for mBound and mInstallPending.
			f.set(null, value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
