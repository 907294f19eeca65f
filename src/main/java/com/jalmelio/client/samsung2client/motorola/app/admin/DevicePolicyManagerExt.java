/*
 * Runs Motorola device-admin operations through reflection. The constructor instantiates the
 * platform extension class. Each operation looks up the method of the same name on it and calls it
 * with the platform objects unwrapped from this package's wrappers (EasConfig, VpnConfig,
 * CertificateConfig) and from ADevicePolicyManager. Parameter types for each lookup come from the
 * wrappers' static getMotoClass(), which returns null when a class cannot be loaded. An
 * IOException during a call is logged and swallowed, and only getEdmVersion returns a value.
 */
package com.jalmelio.client.samsung2client.motorola.app.admin;

import com.jalmelio.client.samsung2client.security.ADevicePolicyManager;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection wrapper around com.motorola.app.admin.DevicePolicyManagerExt; the
 * wrapped instance stays null when the class is not available on the device.
 */
public class DevicePolicyManagerExt {

	private final static String TAG = "Motorola";
	/**
	 * Null when the platform class could not be created; every operation calls getClass() on it,
	 * so callers check isSupported() first.
	 */
	private Object mDevicePolicyManager = null;

	public DevicePolicyManagerExt() {
		try {
			Class<?> DPExtManager = Class.forName("com.motorola.app.admin.DevicePolicyManagerExt");
			Constructor<?> DPExtManagerConst = DPExtManager.getConstructor();
			// A null argument array counts as no arguments for the no-argument constructor.
			mDevicePolicyManager = DPExtManagerConst.newInstance((Object[]) null);

		} catch (ClassNotFoundException e) {
			// Failures are only logged: construction does not throw for these cases and leaves the
			// instance null.
			ALog.e(TAG, "ClassNotFoundException: " + e.getMessage());
		} catch (NullPointerException e) {
			ALog.e(TAG, "NullPointerException: " + e.getMessage());
		} catch (SecurityException e) {
			ALog.e(TAG, "SecurityException: " + e.getMessage());
		} catch (NoSuchMethodException e) {
			ALog.e(TAG, "NoSuchMethodException: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			ALog.e(TAG, "IllegalArgumentException: " + e.getMessage());
		} catch (InstantiationException e) {
			ALog.e(TAG, "InstantiationException: " + e.getMessage());
		} catch (IllegalAccessException e) {
			ALog.e(TAG, "IllegalAccessException: " + e.getMessage());
		} catch (InvocationTargetException e) {
			ALog.e(TAG, "InvocationTargetException: " + e.getMessage());
		}
	}

	public boolean isSupported() {
		if (null != mDevicePolicyManager) {
			return true;
		}
		return false;
	}

	/**
	 * Both wrappers must hold live platform objects. Their instances are passed in the order the
	 * lookup declares them: the config first, then the policy manager.
	 */
	public void addEmailAccount(EasConfig easconfig, ADevicePolicyManager dpm) {
		Method addEmailAccountMethod = AMethod.getMethod(mDevicePolicyManager.getClass(), "addEmailAccount",
				new Class[] { EasConfig.getMotoClass(), ADevicePolicyManager.getMotoClass() });
		try {
			AMethod.invokeMethod(mDevicePolicyManager, addEmailAccountMethod, easconfig.getEasConfigInstance(),
					dpm.getDPMInstance());
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

	}

	/**
	 * The lookup always uses the platform VpnConfig class as the parameter type, whichever wrapper
	 * subclass (such as L2tpConfig) is passed in.
	 */
	public void configureVpn(VpnConfig vpnConfig, ADevicePolicyManager dpm) {
		Method configureVpnMethod = AMethod.getMethod(mDevicePolicyManager.getClass(), "configureVpn",
				new Class[] { VpnConfig.getMotoClass(), ADevicePolicyManager.getMotoClass() });
		try {
			AMethod.invokeMethod(mDevicePolicyManager, configureVpnMethod, vpnConfig.getConfigInstance(),
					dpm.getDPMInstance());
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

	}

	public void deleteVpn(VpnConfig vpnConfig, ADevicePolicyManager dpm) {
		Method deleteVpnMethod = AMethod.getMethod(mDevicePolicyManager.getClass(), "deleteVpn",
				new Class[] { VpnConfig.getMotoClass(), ADevicePolicyManager.getMotoClass() });
		try {
			AMethod.invokeMethod(mDevicePolicyManager, deleteVpnMethod, vpnConfig.getConfigInstance(),
					dpm.getDPMInstance());
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

	}

	public void getActiveSyncDeviceId(ADevicePolicyManager dpm) {

		Method getActiveSyncDeviceIdMethod = AMethod.getMethod(
				mDevicePolicyManager.getClass(), "getActiveSyncDeviceId",
				new Class[] { ADevicePolicyManager.getMotoClass() });
		try {
			AMethod.invokeMethod(mDevicePolicyManager, getActiveSyncDeviceIdMethod,
					dpm.getDPMInstance());
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

	}

	/**
	 * Looks up a method with no parameters ((Class[]) null) and converts the result of the call to
	 * a String. If an IOException occurs, version stays null, so a null return means the call
	 * failed.
	 */
	public String getEdmVersion() {

		Method getEdmVersionMethod = AMethod.getMethod(
				mDevicePolicyManager.getClass(), "getEdmVersion",
				(Class[]) null);
		String version = null;
		try {
			version = AMethod.invokeMethod(mDevicePolicyManager, getEdmVersionMethod).toString();
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		return version;
	}

	public void getVpnById(VpnConfig vpnConfig, ADevicePolicyManager dpm) {
		Method getVpnByIdMethod = AMethod.getMethod(mDevicePolicyManager.getClass(), "getVpnById",
				new Class[] { VpnConfig.getMotoClass(), ADevicePolicyManager.getMotoClass() });
		try {
			AMethod.invokeMethod(mDevicePolicyManager, getVpnByIdMethod, vpnConfig.getConfigInstance(),
					dpm.getDPMInstance());
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

	}

	/**
	 * Passes the certificate wrapper's platform object, so its setters should have been called
	 * before this.
	 */
	public void installCertificate(CertificateConfig certConfig, ADevicePolicyManager dpm) {

		Method installCertificateMethod = AMethod.getMethod(
				mDevicePolicyManager.getClass(), "installCertificate",
				new Class[] { CertificateConfig.getMotoClass(), ADevicePolicyManager.getMotoClass() });
		try {
			AMethod.invokeMethod(mDevicePolicyManager, installCertificateMethod,
					certConfig.getCertConfigInstance(), dpm.getDPMInstance());
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

	}

	/**
	 * Uses the same two-argument shape as addEmailAccount, so the EasConfig passed in identifies
	 * the account through its platform object.
	 */
	public void removeEmailAccount(EasConfig easconfig, ADevicePolicyManager dpm) {
		Method removeEmailAccountMethod = AMethod.getMethod(
				mDevicePolicyManager.getClass(), "removeEmailAccount",
				new Class[] { EasConfig.getMotoClass() , ADevicePolicyManager.getMotoClass()});
		try {
			AMethod.invokeMethod(mDevicePolicyManager, removeEmailAccountMethod,
					easconfig.getEasConfigInstance(), dpm.getDPMInstance());
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

	}

	/**
	 * The only argument is the platform policy-manager object taken from dpm.
	 */
	public void wipeSdCard(ADevicePolicyManager dpm) {

		Method wipeSdCardMethod = AMethod.getMethod(mDevicePolicyManager.getClass(), "wipeSdCard",
				new Class[] { ADevicePolicyManager.getMotoClass() });
		try {
			AMethod.invokeMethod(mDevicePolicyManager, wipeSdCardMethod, dpm.getDPMInstance());
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

	}

}
