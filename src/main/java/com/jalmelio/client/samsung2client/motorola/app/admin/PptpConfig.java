/*
 * Creates a platform PPTP VPN configuration object by reflection, looking its class up by name,
 * and stores it in the inherited mConfigInstance. The encryption setter then looks up the matching
 * method on that object's runtime class and invokes it through AMethod.
 */
package com.jalmelio.client.samsung2client.motorola.app.admin;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PptpConfig extends VpnConfig {

	private static final String TAG = "Motorola";

	/**
	 * Each reflection failure is only logged, so a failed lookup leaves mConfigInstance unset
	 * rather than throwing to the caller.
	 */
	public PptpConfig() {
		try {
			Class<?> c = Class.forName("com.motorola.app.admin.PptpConfig");
			Constructor<?> ctor;
			ctor = c.getConstructor();
			// Uses the public no-argument constructor; the created object becomes the target of
			// later reflective calls.
			mConfigInstance = ctor.newInstance();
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
	
	public void setEncryptionEnabled(boolean encryptionEnabled) {
		// Precondition: the constructor must have succeeded. The lookup uses the primitive
		// boolean.class, so it matches only a setter declared with a primitive boolean parameter.
		Method setEncryptionEnabled = AMethod.getMethod(mConfigInstance.getClass(), "setEncryptionEnabled", new Class[] { boolean.class });
		try {
			// IOException from AMethod is logged, so a failed set is not reported back to the
			// caller.
			AMethod.invokeMethod(mConfigInstance, setEncryptionEnabled, encryptionEnabled);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
	}

}
