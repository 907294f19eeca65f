/*
 * A single process-wide instance holds every value in memory until the process ends. The policy
 * setters and getters reach mPolicies only through the synchronized helpers set, is and num, so
 * calls from several threads see each other's writes. Certificates, mail accounts, VPN profiles
 * and Wi-Fi networks stay in these lists and maps and never reach the Android system.
 */
package com.lge.mdm;

import android.content.ComponentName;
import android.os.Build;

import com.lge.mdm.config.LGMDMApplicationState;
import com.lge.mdm.config.LGMDMEXCHANGEConfig;
import com.lge.mdm.config.LGMDMPOPIMAPConfig;
import com.lge.mdm.config.LGMDMVpnProfile;
import com.lge.mdm.config.LGMDMWifiConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the LG device-management SDK (LG MDM): the manager behind the app's LG policy classes.
 * Only an LG device (Build.MANUFACTURER "LGE") has it: elsewhere getInstance() returns null, which the
 * callers read as "unsupported". It keeps the device's state in memory: what a setter stores, its
 * getter reads back ("Allow..." policies start allowed, other flags off). Wipes, installs, lockouts
 * and the like are recorded in mActions. The admin component argument is not checked.
 */
public class LGMDMManager {
	private static LGMDMManager sInstance;

	private final Map<String, Object> mPolicies = new HashMap<String, Object>();
	private final List<String> mActions = new ArrayList<String>();
	private final List<LGMDMApplicationState> mAppStates = new ArrayList<LGMDMApplicationState>();
	private final Map<String, byte[]> mCerts = new LinkedHashMap<String, byte[]>();
	private final List<LGMDMVpnProfile> mVpns = new ArrayList<LGMDMVpnProfile>();
	private final Map<String, LGMDMEXCHANGEConfig> mExchange = new LinkedHashMap<String, LGMDMEXCHANGEConfig>();
	private final Map<String, LGMDMPOPIMAPConfig> mPopImap = new LinkedHashMap<String, LGMDMPOPIMAPConfig>();
	private final List<LGMDMWifiConfiguration> mWifi = new ArrayList<LGMDMWifiConfiguration>();
	private final List<String> mBlockedEmails = new ArrayList<String>();

	public static synchronized LGMDMManager getInstance() {
		if (!"LGE".equals(Build.MANUFACTURER)) {
			return null;
		}
		if (sInstance == null) {
			sInstance = new LGMDMManager();
		}
		return sInstance;
	}

	private synchronized void set(String key, Object value) { mPolicies.put(key, value); }

	private synchronized boolean is(String key) {
		Boolean b = (Boolean) mPolicies.get(key);
		return b != null ? b : key.startsWith("Allow");
	}

	private synchronized int num(String key, int def) {
		Integer i = (Integer) mPolicies.get(key);
		return i != null ? i : def;
	}

	private synchronized void done(String action) { mActions.add(action); }

	// restrictions; Bluetooth: 0 off, 1 audio only, 2 on
	public void setAllowBluetooth(ComponentName admin, int value) { set("AllowBluetooth", value); }
	public int getAllowBluetooth(ComponentName admin) { return num("AllowBluetooth", 2); }
	public void setAllowExternalMemorySlot(ComponentName admin, boolean allow) { set("AllowExternalMemorySlot", allow); }
	public boolean getAllowExternalMemorySlot(ComponentName admin) { return is("AllowExternalMemorySlot"); }
	public void setAllowUsb(ComponentName admin, boolean allow) { set("AllowUsb", allow); }
	public boolean getAllowUsb(ComponentName admin) { return is("AllowUsb"); }
	public void setAllowMicrophone(ComponentName admin, boolean allow) { set("AllowMicrophone", allow); }
	public boolean getAllowMicrophone(ComponentName admin) { return is("AllowMicrophone"); }
	public void setAllowTethering(ComponentName admin, boolean allow) { set("AllowTethering", allow); }
	public boolean getAllowTethering(ComponentName admin) { return is("AllowTethering"); }
	public void setAllowBrowser(ComponentName admin, boolean allow) { set("AllowBrowser", allow); }
	public boolean getAllowBrowser(ComponentName admin) { return is("AllowBrowser"); }
	public void setAllowScreenCapture(ComponentName admin, boolean allow) { set("AllowScreenCapture", allow); }
	public boolean getAllowScreenCapture(ComponentName admin) { return is("AllowScreenCapture"); }
	public void setAllowSendingSms(ComponentName admin, boolean allow) { set("AllowSendingSms", allow); }
	public boolean getAllowSendingSms(ComponentName admin) { return is("AllowSendingSms"); }
	public void setAllowMobileNetwork(ComponentName admin, boolean allow) { set("AllowMobileNetwork", allow); }
	public boolean getAllowMobileNetwork(ComponentName admin) { return is("AllowMobileNetwork"); }
	public void setAllowRemoveDeviceAdmin(ComponentName admin, boolean allow) { set("AllowRemoveDeviceAdmin", allow); }
	public boolean getAllowRemoveDeviceAdmin(ComponentName admin, ComponentName target) { return is("AllowRemoveDeviceAdmin"); }
	public void setAllowWipeData(ComponentName admin, boolean allow) { set("AllowWipeData", allow); }
	public boolean getAllowWipeData(ComponentName admin) { return is("AllowWipeData"); }
	public void setAllowWifi(ComponentName admin, boolean allow) { set("AllowWifi", allow); }
	public boolean getAllowWifi(ComponentName admin) { return is("AllowWifi"); }
	public void setAllowPOPIMAPEmail(ComponentName admin, boolean allow) { set("AllowPOPIMAPEmail", allow); }
	public boolean getAllowPOPIMAPEmail(ComponentName admin) { return is("AllowPOPIMAPEmail"); }
	public void setAllowGPSLocation(ComponentName admin, boolean allow) { set("AllowGPSLocation", allow); }
	public boolean getAllowGPSLocation(ComponentName admin) { return is("AllowGPSLocation"); }
	public void setAllowWirelessLocation(ComponentName admin, boolean allow) { set("AllowWirelessLocation", allow); }
	public boolean getAllowWirelessLocation(ComponentName admin) { return is("AllowWirelessLocation"); }
	public void setAllowDataRoaming(ComponentName admin, boolean allow) { set("AllowDataRoaming", allow); }
	public boolean getAllowDataRoaming(ComponentName admin) { return is("AllowDataRoaming"); }
	public void setManualSyncWhenRoaming(ComponentName admin, boolean manual) { set("ManualSyncWhenRoaming", manual); }
	public boolean getManualSyncWhenRoaming(ComponentName admin) { return is("ManualSyncWhenRoaming"); }

	public synchronized List<String> getBlockingConsumerEmailList(ComponentName admin) {
		return new ArrayList<String>(mBlockedEmails);
	}

	// device and password

	/** The device's ActiveSync id, made once and kept. */
	public synchronized String getActiveSyncID(ComponentName admin, int user) {
		String id = (String) mPolicies.get("ActiveSyncID");
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			mPolicies.put("ActiveSyncID", id);
		}
		return id;
	}

	/** 1 when the device-encryption policy (1) is in force, else 0. */
	public int getStorageEncryptionStatus(int user) { return getEncryptionPolicy(null) == 1 ? 1 : 0; }
	public void setEncryptionPolicy(ComponentName admin, int policy) { set("EncryptionPolicy", policy); }
	public int getEncryptionPolicy(ComponentName admin) { return num("EncryptionPolicy", 0); }

	/** Enabling makes and returns a new recovery key; disabling drops it and returns null. */
	public String setPasswordRecoveryEnabled(ComponentName admin, boolean enable) {
		String key = enable ? String.format("%08d", new Random().nextInt(100000000)) : null;
		set("PasswordRecoveryEnabled", enable);
		set("PasswordRecoveryKey", key);
		return key;
	}

	public boolean getPasswordRecoveryEnabled(ComponentName admin) { return is("PasswordRecoveryEnabled"); }
	/**
	 * The lockout is recorded and its message kept, but no screen is locked.
	 */
	public void setLockoutNow(ComponentName admin, int type, String message) { done("setLockoutNow " + type + " " + message); set("Lockout", message); }
	public void setUnlockoutNow(ComponentName admin) { done("setUnlockoutNow"); set("Lockout", null); }
	public void setAllowSimplePassword(ComponentName admin, boolean allow) { set("AllowSimplePassword", allow); }
	public boolean getAllowSimplePassword(ComponentName admin) { return is("AllowSimplePassword"); }
	public void setEnforcePasswordChange(boolean enforce) { set("EnforcePasswordChange", enforce); }
	public boolean getEnforcePasswordChange() { return is("EnforcePasswordChange"); }
	/**
	 * Only records the call, and the device keeps its data. The SDK's wipe erases the device.
	 */
	public void wipeData(int type) { done("wipeData " + type); }

	// certificates; install codes: 1 installed, 2 file not found, 4 file not read

	public synchronized List<String> enumCertificateId(ComponentName admin) { return new ArrayList<String>(mCerts.keySet()); }

	public boolean initializeCertificate(ComponentName admin, String password) {
		set("KeystorePassword", password);
		return password != null && password.length() > 0;
	}

	public synchronized void resetCredentials(ComponentName admin) {
		mCerts.clear();
		mPolicies.remove("KeystorePassword");
	}

	public int installCertificate(ComponentName admin, String path, String password) {
		File file = new File(path);
		if (!file.isFile()) {
			return 2;
		}
		try {
			RandomAccessFile in = new RandomAccessFile(file, "r");
			byte[] data = new byte[(int) in.length()];
			in.readFully(data);
			in.close();
			return installCertificate(admin, data, password, file.getName());
		} catch (IOException e) {
			return 4;
		}
	}

	public int installCertificate(ComponentName admin, byte[] data, String certId) { return installCertificate(admin, data, null, certId); }

	/**
	 * Stores the bytes unparsed and reports 1 for any data or password, null included.
	 */
	public synchronized int installCertificate(ComponentName admin, byte[] data, String password, String certId) {
		mCerts.put(certId, data);
		return 1;
	}

	public synchronized boolean uninstallCertificate(ComponentName admin, String certId) { return mCerts.remove(certId) != null; }

	// applications

	public void wipeApplicationData(ComponentName admin, String pkg) { done("wipeApplicationData " + pkg); }
	public void wipeApplicationCache(ComponentName admin, String pkg) { done("wipeApplicationCache " + pkg); }
	public void wipeApplicationDefault(ComponentName admin, String pkg) { done("wipeApplicationDefault " + pkg); }
	/**
	 * Records the path only. No file is read and no package is installed.
	 */
	public void installApplication(ComponentName admin, String apkPath) { done("installApplication " + apkPath); }
	public void uninstallApplication(ComponentName admin, String pkg) { done("uninstallApplication " + pkg); }

	/** A copy of the stored list: changes reach the device only through setApplicationState. */
	public synchronized List<LGMDMApplicationState> getApplicationState(ComponentName admin) { return copy(mAppStates); }

	public synchronized void setApplicationState(ComponentName admin, List<LGMDMApplicationState> states) {
		mAppStates.clear();
		mAppStates.addAll(copy(states));
	}

	private static ArrayList<LGMDMApplicationState> copy(List<LGMDMApplicationState> states) {
		ArrayList<LGMDMApplicationState> list = new ArrayList<LGMDMApplicationState>();
		for (LGMDMApplicationState s : states) {
			LGMDMApplicationState c = new LGMDMApplicationState();
			c.setPackageName(s.getPackageName());
			c.setAllowInstallation(s.getAllowInstallation());
			c.setAllowUninstallation(s.getAllowUninstallation());
			c.setEnable(s.getEnable());
			list.add(c);
		}
		return list;
	}

	public void setAllowUnknownSourceInstallation(ComponentName admin, boolean allow) { set("AllowUnknownSourceInstallation", allow); }
	public boolean getAllowUnknownSourceInstallation(ComponentName admin) { return is("AllowUnknownSourceInstallation"); }
	public void setAllowInstallApplication(ComponentName admin, boolean allow) { set("AllowInstallApplication", allow); }
	public boolean getAllowInstallApplication(ComponentName admin) { return is("AllowInstallApplication"); }
	public void setAllowUninstallApplication(ComponentName admin, boolean allow) { set("AllowUninstallApplication", allow); }
	public boolean getAllowUninstallApplication(ComponentName admin) { return is("AllowUninstallApplication"); }
	public void setAllowUnsignedApplication(ComponentName admin, boolean allow) { set("AllowUnsignedApplication", allow); }
	public boolean getAllowUnsignedApplication(ComponentName admin) { return is("AllowUnsignedApplication"); }

	// e-mail accounts, keyed by e-mail address; modify changes only an account that exists. Each
	// call is recorded.

	public synchronized void addExchangeConfig(LGMDMEXCHANGEConfig config) {
		done("addExchangeConfig " + config.userEmail);
		mExchange.put(config.userEmail, config);
	}

	public synchronized void modifyExchangeConfig(LGMDMEXCHANGEConfig config) {
		done("modifyExchangeConfig " + config.userEmail);
		if (mExchange.containsKey(config.userEmail)) {
			mExchange.put(config.userEmail, config);
		}
	}

	public synchronized void deleteExchangeConfig(String userEmail) {
		done("deleteExchangeConfig " + userEmail);
		mExchange.remove(userEmail);
	}

	public synchronized void addPOPIMAPConfig(LGMDMPOPIMAPConfig config) {
		done("addPOPIMAPConfig " + config.userEmail);
		mPopImap.put(config.userEmail, config);
	}

	public synchronized void modifyPOPIMAPConfig(LGMDMPOPIMAPConfig config) {
		done("modifyPOPIMAPConfig " + config.userEmail);
		if (mPopImap.containsKey(config.userEmail)) {
			mPopImap.put(config.userEmail, config);
		}
	}

	public synchronized void deletePOPIMAPConfig(String userEmail) {
		done("deletePOPIMAPConfig " + userEmail);
		mPopImap.remove(userEmail);
	}

	// VPN profiles, found by name

	public synchronized void addVpnProfile(ComponentName admin, LGMDMVpnProfile profile) { mVpns.add(profile); }

	public synchronized void modifyVpnProfile(ComponentName admin, LGMDMVpnProfile profile) {
		for (int i = 0; i < mVpns.size(); i++) {
			if (mVpns.get(i).name.equals(profile.name)) {
				mVpns.set(i, profile);
			}
		}
	}

	public synchronized void deleteVpnProfile(ComponentName admin, LGMDMVpnProfile profile) {
		for (int i = mVpns.size() - 1; i >= 0; i--) {
			if (mVpns.get(i).name.equals(profile.name)) {
				mVpns.remove(i);
			}
		}
	}

	public synchronized List<LGMDMVpnProfile> enumVpnProfile(ComponentName admin) { return new ArrayList<LGMDMVpnProfile>(mVpns); }

	// Wi-Fi networks; the network id is the index in mWifi, -1 is failure

	public synchronized int addWifiNetwork(LGMDMWifiConfiguration config) {
		if (config == null || config.SSID == null) {
			return -1;
		}
		mWifi.add(config);
		return mWifi.size() - 1;
	}

	public synchronized int updateWifiNetwork(LGMDMWifiConfiguration config) {
		if (config.networkId < 0 || config.networkId >= mWifi.size()) {
			return -1;
		}
		mWifi.set(config.networkId, config);
		return config.networkId;
	}

	/**
	 * Only checks that the index exists and records the call. No network is joined and no other
	 * network is disabled.
	 */
	public synchronized boolean enableWifiNetwork(int netId, boolean disableOthers) {
		done("enableWifiNetwork " + netId + " " + disableOthers);
		return netId >= 0 && netId < mWifi.size();
	}

	public boolean saveWifiConfiguration() {
		// Always reports success and saves nothing beyond the recorded call.
		done("saveWifiConfiguration");
		return true;
	}
}
