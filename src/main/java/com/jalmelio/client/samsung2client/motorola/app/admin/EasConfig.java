/*
 * Holds an email account configuration for the Motorola admin API through reflection. The
 * constructor instantiates the platform class. Each setter forwards one field (configuration id,
 * email address, host server, SSL flag, password, user name) by looking up the method by name and
 * calling it. DevicePolicyManagerExt.addEmailAccount and removeEmailAccount pass
 * getEasConfigInstance() as the first argument and getMotoClass() as its parameter type, so the
 * fields should be set before those calls. If the platform class is missing, the instance stays
 * null and isSupported() is false.
 */
package com.jalmelio.client.samsung2client.motorola.app.admin;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Reflection wrapper around com.motorola.app.admin.EasConfig; the wrapped
 * instance stays null when the class is not available on the device.
 */
public class EasConfig {

	private final static String TAG = "Motorola";
	/**
	 * Null until construction succeeds; each setter calls getClass() on it, so isSupported() must
	 * be true first.
	 */
	private Object mEasConfig = null;

	public EasConfig() {
		try {
			Class<?> easConfigClass = Class
					.forName("com.motorola.app.admin.EasConfig");
			Constructor<?> easConfigConst = easConfigClass.getConstructor();
			// A null argument array is treated as zero arguments for the no-argument constructor.
			mEasConfig = easConfigConst
					.newInstance((Object[]) null);
		} catch (ClassNotFoundException e) {
			// Each failure is only logged; the constructor completes and leaves mEasConfig null.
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
	 * Returns null when the class is missing; DevicePolicyManagerExt uses the result as a
	 * parameter type in its method lookups.
	 */
	public static Class<?> getMotoClass() {
		try {
			return Class.forName("com.motorola.app.admin.EasConfig");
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
		if (null != mEasConfig) {
			return true;
		}
		return false;
	}
	
	/**
	 * The raw platform object, for passing as a reflective argument; it is null when unsupported.
	 */
	public Object getEasConfigInstance(){
		return mEasConfig;
	}
	
	
	/**
	 * The id is passed as a java.util.UUID, which matches the UUID.class parameter type used in
	 * the lookup.
	 */
	public void setConfigurationId(UUID profileID) {

		Method setConfigurationIdMethod = AMethod.getMethod(
				mEasConfig.getClass(), "setConfigurationId",
				new Class[] { UUID.class });
		try {
			AMethod.invokeMethod(mEasConfig, setConfigurationIdMethod, profileID);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

	}
	public void setEmailAddress(String emailaddy) {

		Method setEmailAddressMethod = AMethod.getMethod(
				mEasConfig.getClass(), "setEmailAddress", new Class[] { String.class });
		try {
			AMethod.invokeMethod(mEasConfig, setEmailAddressMethod, emailaddy);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

	}
	public void setHostServer(String hostServer) {

		Method setHostServerMethod = AMethod.getMethod(
				mEasConfig.getClass(), "setHostServer", new Class[] { String.class });
		try {
			AMethod.invokeMethod(mEasConfig, setHostServerMethod, hostServer);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

	}
	public void setIsSsl(boolean enabled) {

		Method setIsSslMethod = AMethod.getMethod(
				mEasConfig.getClass(), "setIsSsl", new Class[] { Boolean.class });
		try {
			AMethod.invokeMethod(mEasConfig, setIsSslMethod, enabled);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

	}
	/**
	 * Like the other setters, it logs and swallows an IOException, so the caller gets no sign that
	 * the call failed.
	 */
	public void setPassword(String password) {

		Method setPasswordMethod = AMethod.getMethod(
				mEasConfig.getClass(), "setPassword", new Class[] { String.class });
		try {
			AMethod.invokeMethod(mEasConfig, setPasswordMethod, password);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

	}

	public void setUserName(String userName) {

		Method setUserNameMethod = AMethod.getMethod(
				mEasConfig.getClass(), "setUserName", new Class[] { String.class });
		try {
			AMethod.invokeMethod(mEasConfig, setUserNameMethod, userName);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

	}
	}
