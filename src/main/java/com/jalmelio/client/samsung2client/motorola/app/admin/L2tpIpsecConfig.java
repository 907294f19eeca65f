/*
 * Specialises L2tpConfig for L2TP over IPsec. The constructor chain first stores a platform
 * L2tpConfig object, and this constructor then replaces it with a platform L2tpIpsecConfig object.
 * The new setters pass CA and user certificate strings to that object by reflection, and the
 * inherited shared-secret setters act on the same replaced object.
 */
package com.jalmelio.client.samsung2client.motorola.app.admin;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class L2tpIpsecConfig extends L2tpConfig {

	private final static String TAG = "Motorola";

	public L2tpIpsecConfig() {
		super();
		try {
			Class<?> vpnConfClass = Class
					.forName("com.motorola.app.admin.L2tpIpsecConfig");
			Constructor<?> L2TPconfigConst = vpnConfClass.getConstructor();
			// If this class cannot be loaded, the L2tpConfig object created by super() stays in
			// mConfigInstance, and later setters act on that object.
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

	public void setCaCertificate(String caCertificate) {

		// The lookup uses the runtime class of mConfigInstance, so it resolves against whichever
		// platform object the constructor chain left there.
		Method setCaCertificateMethod = AMethod.getMethod(
				mConfigInstance.getClass(), "setCaCertificate",
				new Class[] { String.class });
		try {
			AMethod.invokeMethod(mConfigInstance, setCaCertificateMethod,
					caCertificate);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

	}

	public void setUserCertificate(String userCertificate) {

		// The certificate is passed as a plain String, matching the String.class parameter type in
		// the lookup.
		Method setUserCertificateMethod = AMethod.getMethod(
				mConfigInstance.getClass(), "setUserCertificate",
				new Class[] { String.class });
		try {
			AMethod.invokeMethod(mConfigInstance, setUserCertificateMethod,
					userCertificate);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

	}
}
