// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Application policy: silent installs and uninstalls, per-package enable/disable and install
 * rights, black and white lists, and the managed-application records those actions leave. A
 * package counts as installed when the package manager knows it or this policy installed it, and
 * not once this policy uninstalled it. No usage is measured here: the usage lists are empty.
 */
public class ApplicationPolicy extends PolicyBase {
	private final Map<String, ManagedAppInfo> mManaged = new LinkedHashMap<String, ManagedAppInfo>();
	private final Set<String> mInstalled = new LinkedHashSet<String>();
	private final Set<String> mUninstalled = new LinkedHashSet<String>();
	private final Set<String> mBlackList = new LinkedHashSet<String>();
	private final Set<String> mWhiteList = new LinkedHashSet<String>();
	private final Set<String> mPermissionBlackList = new LinkedHashSet<String>();
	private final Set<String> mSignatureBlackList = new LinkedHashSet<String>();
	private final Map<String, byte[]> mIcons = new LinkedHashMap<String, byte[]>();

	ApplicationPolicy(Context context) {
		super(context);
	}

	private synchronized ManagedAppInfo managed(String pkg) {
		ManagedAppInfo info = mManaged.get(pkg);
		if (info == null) {
			info = new ManagedAppInfo();
			info.mAppPkg = pkg;
			mManaged.put(pkg, info);
		}
		return info;
	}

	private PackageInfo systemPackage(String pkg) {
		try {
			return mContext.getPackageManager().getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public synchronized boolean isApplicationInstalled(String pkgName) {
		if (pkgName == null || mUninstalled.contains(pkgName))
			return false;
		return mInstalled.contains(pkgName) || systemPackage(pkgName) != null;
	}

	public boolean isApplicationRunning(String pkgName) {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
		if (procs != null) {
			for (ActivityManager.RunningAppProcessInfo p : procs) {
				if (pkgName.equals(p.processName))
					return true;
				if (p.pkgList != null)
					for (String s : p.pkgList)
						if (pkgName.equals(s))
							return true;
			}
		}
		return false;
	}

	public synchronized boolean installApplication(String apkFilePath, boolean installOnSDCard) {
		PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(apkFilePath, 0);
		if (info == null || !getApplicationInstallationEnabled(info.packageName) || getApplicationInstallationMode() == 0)
			return false;
		mInstalled.add(info.packageName);
		mUninstalled.remove(info.packageName);
		managed(info.packageName).mAppInstallCount++;
		// Only records the package as installed and counts it; the package manager still does not
		// know it, unlike Samsung's, which installs the APK silently.
		return done("installApplication " + apkFilePath + (installOnSDCard ? " sdcard" : ""));
	}

	public synchronized boolean uninstallApplication(String packageName, boolean keepDataAndCache) {
		if (!isApplicationInstalled(packageName) || managed(packageName).mAppUninstallationDisabled == 1)
			return false;
		mInstalled.remove(packageName);
		mUninstalled.add(packageName);
		managed(packageName).mAppUninstallCount++;
		return done("uninstallApplication " + packageName + (keepDataAndCache ? " keep" : ""));
	}

	public synchronized List<String> uninstallApplications(List<String> packageList) {
		List<String> failed = new ArrayList<String>();
		for (String pkg : packageList)
			if (!uninstallApplication(pkg, false))
				failed.add(pkg);
		return failed;
	}

	public synchronized boolean updateApplication(String apkFilePath) {
		PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(apkFilePath, 0);
		if (info == null || !isApplicationInstalled(info.packageName))
			return false;
		return done("updateApplication " + apkFilePath);
	}

	public synchronized boolean setApplicationState(String packageName, boolean enable) {
		managed(packageName).mAppDisabled = enable ? 0 : 1;
		return true;
	}

	public boolean setDisableApplication(String packageName) { return setApplicationState(packageName, false); }
	public boolean setEnableApplication(String packageName) { return setApplicationState(packageName, true); }

	public synchronized boolean setApplicationInstallationDisabled(String packageName) {
		managed(packageName).mAppInstallationDisabled = 1;
		return true;
	}

	public synchronized boolean setApplicationInstallationEnabled(String packageName) {
		managed(packageName).mAppInstallationDisabled = 0;
		return true;
	}

	public synchronized boolean getApplicationInstallationEnabled(String packageName) {
		ManagedAppInfo info = mManaged.get(packageName);
		return info == null || info.mAppInstallationDisabled == 0;
	}

	public synchronized boolean setApplicationUninstallationDisabled(String packageName, boolean disable) {
		managed(packageName).mAppUninstallationDisabled = disable ? 1 : 0;
		return true;
	}

	public boolean wipeApplicationData(String packageName) {
		// Only records the call; no data is removed, unlike Samsung's, which clears the
		// application's data.
		return done("wipeApplicationData " + packageName);
	}

	/** 1 allows installs, 0 blocks them. */
	public boolean setApplicationInstallationMode(int mode) { return put("InstallationMode", mode); }
	public int getApplicationInstallationMode() { return num("InstallationMode", 1); }

	public synchronized boolean addAppPackageNameToBlackList(String packageName) { return mBlackList.add(packageName) || true; }
	public synchronized boolean addAppPackageNameToWhiteList(String packageName) { return mWhiteList.add(packageName) || true; }
	public synchronized boolean removeAppPackageNameFromBlackList(String packageName) { return mBlackList.remove(packageName); }
	public synchronized boolean removeAppPackageNameFromWhiteList(String packageName) { return mWhiteList.remove(packageName); }

	private List<AppControlInfo> control(Set<String> entries) {
		List<AppControlInfo> list = new ArrayList<AppControlInfo>();
		if (!entries.isEmpty()) {
			AppControlInfo info = new AppControlInfo();
			info.adminPackageName = mContext.getPackageName();
			info.entries = new ArrayList<String>(entries);
			list.add(info);
		}
		return list;
	}

	public synchronized List<AppControlInfo> getAppPackageNamesAllWhiteLists() { return control(mWhiteList); }
	public synchronized List<AppControlInfo> getAppPackageNamesAllBlackLists() { return control(mBlackList); }

	public synchronized boolean addAppPermissionToBlackList(String permission) { return mPermissionBlackList.add(permission) || true; }
	public synchronized boolean removeAppPermissionFromBlackList(String permission) { return mPermissionBlackList.remove(permission); }
	public synchronized String[] getAppPermissionsBlackList() { return mPermissionBlackList.toArray(new String[0]); }
	public synchronized boolean addAppSignatureToBlackList(String signature) { return mSignatureBlackList.add(signature) || true; }
	public synchronized boolean removeAppSignatureFromBlackList(String signature) { return mSignatureBlackList.remove(signature); }
	public synchronized String[] getAppSignaturesBlackList() { return mSignatureBlackList.toArray(new String[0]); }

	public synchronized boolean setAsManagedApp(String packageName) {
		managed(packageName);
		return true;
	}

	public synchronized boolean deleteManagedAppInfo(String packageName) {
		return mManaged.remove(packageName) != null;
	}

	public synchronized String[] getInstalledManagedApplicationsList() {
		List<String> list = new ArrayList<String>();
		for (String pkg : mManaged.keySet())
			if (isApplicationInstalled(pkg))
				list.add(pkg);
		return list.toArray(new String[0]);
	}

	public synchronized String[] getInstalledApplicationsIDList() {
		Set<String> all = new LinkedHashSet<String>();
		for (PackageInfo p : mContext.getPackageManager().getInstalledPackages(0))
			all.add(p.packageName);
		all.addAll(mInstalled);
		all.removeAll(mUninstalled);
		return all.toArray(new String[0]);
	}

	/** One package, or every managed one for null. */
	public synchronized ManagedAppInfo[] getManagedApplicationStatus(String packageName) {
		if (packageName != null)
			return mManaged.containsKey(packageName) ? new ManagedAppInfo[] { mManaged.get(packageName) } : new ManagedAppInfo[0];
		return mManaged.values().toArray(new ManagedAppInfo[0]);
	}

	/**
	 * These toggles only store a flag; no application is actually disabled, unlike Samsung's,
	 * which disables or enables it on the device.
	 */
	public void disableAndroidMarket() { put("AndroidMarket", false); }
	public void enableAndroidMarket() { put("AndroidMarket", true); }
	public void disableAndroidBrowser() { put("AndroidBrowser", false); }
	public void enableAndroidBrowser() { put("AndroidBrowser", true); }
	public void disableYouTube() { put("YouTube", false); }
	public void enableYouTube() { put("YouTube", true); }
	public void disableVoiceDialer() { put("VoiceDialer", false); }
	public void enableVoiceDialer() { put("VoiceDialer", true); }

	/**
	 * Only keeps the image bytes; the launcher icon is not changed, unlike Samsung's, which
	 * replaces it.
	 */
	public synchronized boolean changeApplicationIcon(String packageName, byte[] imageData) {
		mIcons.put(packageName, imageData);
		return true;
	}

	/**
	 * Both only record the call, unlike Samsung's, which start or stop the application.
	 */
	public boolean startApp(String packageName, String className) { return done("startApp " + packageName + " " + className); }
	public boolean stopApp(String packageName) { return done("stopApp " + packageName); }

	private static long size(File f) {
		if (f == null || !f.exists())
			return 0;
		if (f.isFile())
			return f.length();
		long n = 0;
		File[] list = f.listFiles();
		if (list != null)
			for (File c : list)
				n += size(c);
		return n;
	}

	private ApplicationInfo appInfo(String pkg) {
		PackageInfo p = systemPackage(pkg);
		return p != null ? p.applicationInfo : null;
	}

	public long getApplicationCodeSize(String packageName) {
		ApplicationInfo ai = appInfo(packageName);
		return ai != null && ai.sourceDir != null ? size(new File(ai.sourceDir)) : 0;
	}

	public long getApplicationDataSize(String packageName) {
		ApplicationInfo ai = appInfo(packageName);
		return ai != null && ai.dataDir != null ? size(new File(ai.dataDir)) : 0;
	}

	public long getApplicationCacheSize(String packageName) {
		ApplicationInfo ai = appInfo(packageName);
		return ai != null && ai.dataDir != null ? size(new File(ai.dataDir, "cache")) : 0;
	}

	public long getApplicationTotalSize(String packageName) {
		return getApplicationCodeSize(packageName) + getApplicationDataSize(packageName);
	}

	public List<AppInfo> getMostCpuUsageApps(int appCount, boolean showAllProcess) { return new ArrayList<AppInfo>(); }
	public List<AppInfo> getMostMemoryUsageApps(int appCount, boolean showAllProcess) { return new ArrayList<AppInfo>(); }
	public List<AppInfo> getMostDataUsageApps(int appCount) { return new ArrayList<AppInfo>(); }
	public long getApplicationMemoryUsage(String packageName) { return 0; }
	public long getApplicationCpuUsage(String packageName) { return 0; }
	public AppInfoLastUsage[] getAvgNoAppUsagePerMonth() { return new AppInfoLastUsage[0]; }
	public AppInfoLastUsage[] getAllAppLastUsage() { return new AppInfoLastUsage[0]; }
	public List<NetworkStats> getApplicationNetworkStats() { return new ArrayList<NetworkStats>(); }
}
