/*
 * Builds a certificate description for the Motorola device-admin API through reflection. The
 * constructor tries to load and instantiate the platform class, and isSupported() reports whether
 * that worked. The setters forward the certificate id, type, raw data and password to the wrapped
 * object. DevicePolicyManagerExt.installCertificate passes getCertConfigInstance() as its argument
 * and uses getMotoClass() as the parameter type, so the setters should run before that call.
 */
package com.jalmelio.client.samsung2client.motorola.app.admin;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection wrapper around com.motorola.app.admin.CertificateConfig; the
 * wrapped instance stays null when the class is not available on the device.
 */
public class CertificateConfig {

	private final static String TAG = "Motorola";
	/**
	 * Null until the constructor succeeds; every setter calls getClass() on it, so callers check
	 * isSupported() first.
	 */
	private Object mCertificateConfig = null;

	public CertificateConfig() {
		try {
			Class<?> CertConfigClass = Class
					.forName("com.motorola.app.admin.CertificateConfig");
			Constructor<?> CertConfigConst = CertConfigClass.getConstructor();
			// A null argument array passed to a no-argument constructor counts as zero arguments.
			mCertificateConfig = CertConfigConst
					.newInstance((Object[]) null);

		} catch (ClassNotFoundException e) {
			// Each reflection failure is only logged, so the constructor never throws for these
			// cases and the instance stays null.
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

	/**
	 * Returns the platform class, or null when it cannot be loaded; DevicePolicyManagerExt uses it
	 * as the parameter type when it looks up installCertificate.
	 */
	public static Class<?> getMotoClass() {
		try {
			return Class.forName("com.motorola.app.admin.CertificateConfig");
		} catch (ClassNotFoundException e) {
			ALog.e(TAG, "ClassNotFoundException: " + e.getMessage());
		} catch (NullPointerException e) {
			ALog.e(TAG, "NullPointerException: " + e.getMessage());
		} catch (SecurityException e) {
			ALog.e(TAG, "SecurityException: " + e.getMessage());
		}
		return null;
	}

	public boolean isSupported() {
		if (null != mCertificateConfig) {
			return true;
		}
		return false;
	}

	/**
	 * Exposes the raw platform object so it can be passed as a reflective argument; it is null
	 * when the class is unsupported.
	 */
	public Object getCertConfigInstance(){
		return mCertificateConfig;
	}
	
	
	public void setCertificateId(String certID) {

		// The method is looked up on the runtime class on every call, with one String parameter.
		// An IOException from the call is logged and swallowed, so the caller gets no sign of
		// failure.
		Method setCertificateIdMethod = AMethod.getMethod(
				mCertificateConfig.getClass(), "setCertificateId",
				new Class[] { String.class });
		try {
			AMethod.invokeMethod(mCertificateConfig, setCertificateIdMethod,
					certID);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

	}
	
	public void setCertType(String certType) {

		Method setCertTypeMethod = AMethod.getMethod(
				mCertificateConfig.getClass(), "setCertType",
				new Class[] { String.class });
		try {
			AMethod.invokeMethod(mCertificateConfig, setCertTypeMethod,
					certType);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

	}

	public void setData(byte[] data) {

		// The byte array is wrapped in an Object[] so that it reaches setData as a single
		// argument.
		Method setDataMethod = AMethod.getMethod(mCertificateConfig.getClass(), "setData", new Class[] { byte[].class });
		try {
			AMethod.invokeMethod(mCertificateConfig, setDataMethod, new Object[] { data });
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
	}
	
	public void setPassword(String certPass) {

		Method setPasswordMethod = AMethod.getMethod(
				mCertificateConfig.getClass(), "setPassword",
				new Class[] { String.class });
		try {
			AMethod.invokeMethod(mCertificateConfig, setPasswordMethod,
					certPass);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

	}

}
