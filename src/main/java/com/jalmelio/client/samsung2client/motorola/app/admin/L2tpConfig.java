/*
 * Specialises VpnConfig for L2TP. After the VpnConfig constructor runs, it replaces the inherited
 * mConfigInstance with a new platform L2tpConfig object. It adds setters for the shared-secret
 * flag and string, which reach that object by reflection. DevicePolicyManagerExt receives it
 * through getConfigInstance(), like any VpnConfig.
 */
package com.jalmelio.client.samsung2client.motorola.app.admin;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class L2tpConfig extends VpnConfig {

	private final static String TAG = "Motorola";
	
	public L2tpConfig() {
		super();
		try {
			Class<?> vpnConfClass = Class
					.forName("com.motorola.app.admin.L2tpConfig");
				Constructor<?> L2TPconfigConst = vpnConfClass.getConstructor();
			// If loading or construction fails, mConfigInstance keeps whatever value super() left
			// in it.
			mConfigInstance = L2TPconfigConst
					.newInstance((Object[]) null);
		} catch (ClassNotFoundException e) {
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

	public void setSecretEnabled(boolean enabled) {

		// The parameter type is the primitive boolean, so the lookup matches a platform method
		// that takes boolean, not Boolean.
		Method setSecretEnabledMethod = AMethod.getMethod(
				mConfigInstance.getClass(), "setSecretEnabled",
				new Class[] { boolean.class });
		try {
			AMethod.invokeMethod(mConfigInstance, setSecretEnabledMethod, enabled);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

	}
	public void setSecretString(String secretString) {

		// The method is looked up on the runtime class of mConfigInstance, so it also resolves on
		// a subclass instance stored there.
		Method setSecretStringMethod = AMethod.getMethod(
				mConfigInstance.getClass(), "setSecretString",
				new Class[] { String.class });
		try {
			AMethod.invokeMethod(mConfigInstance, setSecretStringMethod, secretString);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

	}
}
