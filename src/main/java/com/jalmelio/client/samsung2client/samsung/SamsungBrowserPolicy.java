/*
 * Forwards browser policy getters and setters to the object held in mPolicyInstance by reflection
 * and returns each result as a boolean. Every method looks up the target by name and parameter
 * types on the runtime class of mPolicyInstance and invokes it through AMethod. It then passes the
 * result's string form to Boolean.parseBoolean, so only text equal to "true", ignoring case,
 * yields true. Exceptions thrown inside the try are logged under "Samsung" and turned into false.
 * A single instance is created lazily by getInstance, because the constructor is private.
 */
package com.jalmelio.client.samsung2client.samsung;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.lang.reflect.Method;

public final class SamsungBrowserPolicy extends SamsungPolicyBase {
	
	///////////////////////////////////////////////////////////////////////////
	// Singleton pattern
	///////////////////////////////////////////////////////////////////////////
	private static SamsungBrowserPolicy mInstance = null;
	
	/**
	 * The instance is created on the first call only. Later calls return it and ignore the
	 * argument they are given.
	 */
	static SamsungBrowserPolicy getInstance(Object policyInstance) {
		if(mInstance == null) {
			mInstance = new SamsungBrowserPolicy(policyInstance);
		}
		
		return mInstance;
	}
	
	private SamsungBrowserPolicy(Object policyInstance){
		// Gives SamsungPolicyBase the raw object and the accessor name "getBrowserPolicy". The
		// methods below then call into mPolicyInstance.
		super(policyInstance, "getBrowserPolicy");
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Browser policy methods
	///////////////////////////////////////////////////////////////////////////
	
	public boolean getAutoFillSetting(){
		// (Class[]) null asks for the no-parameter form. The lookup is outside the try, so
		// anything it throws is not caught here.
		final Method getAutoFillSetting = AMethod.getMethod(
				mPolicyInstance.getClass(), "getAutoFillSetting",
				(Class[]) null);
		boolean bAutoFillSetting = false;

		try {
			// If the target returns null, toString throws NullPointerException, the catch below
			// logs it, and the method returns the default false.
			bAutoFillSetting = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, getAutoFillSetting)
							.toString());
		} catch (Exception e) {
			// Only the exception message is logged. The caller just sees false, the same as a
			// genuinely disabled setting.
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bAutoFillSetting;
	}
	
	public boolean getCookiesSetting(){
		final Method getCookiesSetting = AMethod.getMethod(
				mPolicyInstance.getClass(), "getCookiesSetting",
				(Class[]) null);
		boolean bCookiesSetting = false;

		try {
			bCookiesSetting = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, getCookiesSetting)
							.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bCookiesSetting;
	}
	
	/**
	 * Built the same way as getAutoFillSetting, so false can mean either "off" or "call failed".
	 */
	public boolean getForceFraudWarningSetting(){
		final Method getForceFraudWarningSetting = AMethod.getMethod(
				mPolicyInstance.getClass(), "getForceFraudWarningSetting",
				(Class[]) null);
		boolean bForceFraudWarningSetting = false;

		try {
			bForceFraudWarningSetting = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, getForceFraudWarningSetting)
							.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bForceFraudWarningSetting;
	}
	
	public boolean getJavaScriptSetting(){
		final Method getJavaScriptSetting = AMethod.getMethod(
				mPolicyInstance.getClass(), "getJavaScriptSetting",
				(Class[]) null);
		boolean bJavaScriptSetting = false;

		try {
			bJavaScriptSetting = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, getJavaScriptSetting)
							.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bJavaScriptSetting;
	}
	
	public boolean getPopupsSetting(){
		final Method getPopupsSetting = AMethod.getMethod(
				mPolicyInstance.getClass(), "getPopupsSetting",
				(Class[]) null);
		boolean bPopupsSetting = false;

		try {
			bPopupsSetting = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, getPopupsSetting)
							.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bPopupsSetting;
	}
	
	/**
	 * The lookup asks for a single primitive boolean parameter, and enable is forwarded as the
	 * only argument.
	 */
	public boolean setAutoFillSetting(boolean enable){
		final Method setAutoFillSetting = AMethod.getMethod(
				mPolicyInstance.getClass(), "setAutoFillSetting",
				new Class[] { boolean.class });
		boolean bSetAutoFillSetting = false;

		try {
			// The setter's own return value is parsed, so true means the target returned something
			// whose text is "true".
			bSetAutoFillSetting = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, setAutoFillSetting,
							enable).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bSetAutoFillSetting;
	}
	
	public boolean setCookiesSetting(boolean enable){
		final Method setCookiesSetting = AMethod.getMethod(
				mPolicyInstance.getClass(), "setCookiesSetting",
				new Class[] { boolean.class });
		boolean bSetCookiesSetting = false;

		try {
			bSetCookiesSetting = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, setCookiesSetting,
							enable).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bSetCookiesSetting;
	}
	
	/**
	 * The local variable reuses the getter's name, but it holds the result of the setter call.
	 */
	public boolean setForceFraudWarningSetting(boolean enable){
		final Method setForceFraudWarningSetting = AMethod.getMethod(
				mPolicyInstance.getClass(), "setForceFraudWarningSetting",
				new Class[] { boolean.class });
		boolean bForceFraudWarningSetting = false;

		try {
			bForceFraudWarningSetting = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, setForceFraudWarningSetting,
							enable).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bForceFraudWarningSetting;
	}
	
	public boolean setJavaScriptSetting(boolean enable){
		final Method setJavaScriptSetting = AMethod.getMethod(
				mPolicyInstance.getClass(), "setJavaScriptSetting",
				new Class[] { boolean.class });
		boolean bSetJavaScriptSetting = false;

		try {
			bSetJavaScriptSetting = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, setJavaScriptSetting,
							enable).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bSetJavaScriptSetting;
	}
	
	/**
	 * Same setter pattern as the others: no state check first, and false is returned after any
	 * caught exception.
	 */
	public boolean setPopupsSetting(boolean enable){
		final Method setPopupsSetting = AMethod.getMethod(
				mPolicyInstance.getClass(), "setPopupsSetting",
				new Class[] { boolean.class });
		boolean bSetPopupsSetting = false;

		try {
			bSetPopupsSetting = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, setPopupsSetting,
							enable).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bSetPopupsSetting;
	}
}
