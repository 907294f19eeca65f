/*
 * Wraps a platform VpnConfig object held in mConfigInstance and forwards setter calls to it by
 * reflection, so this code has no compile-time reference to that class. getMotoClass looks the
 * class up by name and returns null when it can't be loaded; isSupported reports whether an
 * instance is held. Each setter finds a method that takes one String by name through AMethod and
 * invokes it, logging an IOException instead of throwing it.
 */
package com.jalmelio.client.samsung2client.motorola.app.admin;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.io.IOException;
import java.lang.reflect.Method;

public class VpnConfig {

	private static final String TAG = "Motorola";
	/**
	 * Protected so subclasses can assign it; while it stays null, isSupported returns false.
	 */
	protected Object mConfigInstance = null;

	/**
	  * Get Class for Motorola Instance of VpnConfig
	  * @return Class of VpnConfig
	  */
	public static Class<?> getMotoClass() {
		Class<?> ret = null;
		try {
			// Each of the three caught exceptions is logged and leaves ret null, so callers only
			// need to check for null.
			Class<?> MotoClass = Class.forName("com.motorola.app.admin.VpnConfig");
			if (MotoClass != null)
				ret = MotoClass;
		} catch (ClassNotFoundException e) {
			ALog.e(TAG, "ClassNotFoundException: " + e.getMessage());
		} catch (NullPointerException e) {
			ALog.e(TAG, "NullPointerException: " + e.getMessage());
		} catch (SecurityException e) {
			ALog.e(TAG, "SecurityException: " + e.getMessage());
		}
		return ret;
	}

	public boolean isSupported() {
		return (mConfigInstance != null);
	}

	public Object getConfigInstance() {
		return mConfigInstance;
	}

	/**
	 * Like the other setters, this needs mConfigInstance to be non-null, since getClass is called
	 * on it before the lookup; only IOException from the invocation is caught here.
	 */
	public void setDnsSearchDomain(String dNSSearch) {
		Method mtd = AMethod.getMethod(mConfigInstance.getClass(), "setDnsSearchDomain",
				new Class[] {String.class});
		try {
			AMethod.invokeMethod(mConfigInstance, mtd, dNSSearch);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
	}

	public void setId(String id) {
		Method mtd = AMethod.getMethod(mConfigInstance.getClass(), "setId",
				new Class[] {String.class});
		try {
			AMethod.invokeMethod(mConfigInstance, mtd, id);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

	}

	public void setName(String vpnName) {
		Method mtd = AMethod.getMethod(mConfigInstance.getClass(), "setName",
				new Class[] {String.class});
		try {
			AMethod.invokeMethod(mConfigInstance, mtd, vpnName);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
	}

	public void setServer(String server) {
		Method mtd = AMethod.getMethod(mConfigInstance.getClass(), "setServer",
				new Class[] {String.class});
		try {
			AMethod.invokeMethod(mConfigInstance, mtd, server);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
	}

}
