/*
 * Manages iptables proxy rules and the proxy option through reflective calls on the policy object
 * in mPolicyInstance. It uses the same AMethod lookup-and-invoke steps as the other policy
 * wrappers, but each method catches Exception rather than only IOException. A failed call, a null
 * result or a bad cast is therefore logged and turned into null or false instead of reaching the
 * caller. The single instance comes from getInstance.
 */
package com.jalmelio.client.samsung2client.samsung;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.lang.reflect.Method;
import java.util.List;

public class SamsungFirewallPolicy extends SamsungPolicyBase
{
	private static SamsungFirewallPolicy mInstance = null;
	
	private SamsungFirewallPolicy(Object policyInstance)
	{
		super(policyInstance, "getFirewallPolicy");
	}
	
	/**
	 * Creates the instance on the first call only; later calls ignore their argument and return
	 * the first instance.
	 */
	static SamsungFirewallPolicy getInstance(Object policyInstance)
	{
		if ( mInstance == null ) {
			mInstance = new SamsungFirewallPolicy(policyInstance);
			
		}
		return mInstance;
	}
	
	/**
	 * The cast checks only that the result is a List; its elements are not checked as Strings. A
	 * non-List result throws ClassCastException, which is caught, and null is returned.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getIptablesProxyRules()
	{
		Method getIptablesProxyRules = AMethod.getMethod(mPolicyInstance.getClass(), "getIptablesProxyRules", null);
		
		List<String> rules = null;
		
		try {
			rules = (List<String>) AMethod.invokeMethod(mPolicyInstance, getIptablesProxyRules);
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		
		return rules;
	}
	
	public boolean getIptablesProxyOption()
	{
		Method getIptablesProxyOption = AMethod.getMethod(mPolicyInstance.getClass(), "getIptablesProxyOption", null);
	
		Object obj;
		
		boolean bIptablesProxyOption = false;
		
		try {
			obj = AMethod.invokeMethod(mPolicyInstance, getIptablesProxyOption);
			// Unlike the setters below, this checks for null, so a null result yields false
			// without an exception being thrown and logged.
			if ( obj != null ) {
				bIptablesProxyOption = Boolean.parseBoolean(obj.toString());	
			}	
		} catch (Exception e1) {
			ALog.e("Samsung", "Exception: " + e1.getMessage());
		}

		return bIptablesProxyOption;
	}
	
	/**
	 * Returns true only when the target's result reads "true" in any case. Any exception in the
	 * call or the conversion, including a NullPointerException from a null result, is logged and
	 * gives false.
	 */
	public boolean setIptablesProxyRules(String ip, String port)
	{
		Method setIptablesProxyRules = AMethod.getMethod(mPolicyInstance.getClass(), "setIptablesProxyRules", new Class[]{String.class, String.class});
		boolean bSetIptablesProxyRules = false;
		try {
			bSetIptablesProxyRules = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setIptablesProxyRules, ip, port).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		
		return bSetIptablesProxyRules;
	}
	
	/**
	 * Same pattern as setIptablesProxyRules, with a single boolean argument.
	 */
	public boolean setIptablesProxyOption(boolean status)
	{
		Method setIptablesProxyOption = AMethod.getMethod(mPolicyInstance.getClass(), "setIptablesProxyOption", new Class[]{boolean.class});
		boolean bSetIptablesProxyOption = false;
		try {
			bSetIptablesProxyOption = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setIptablesProxyOption, status).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		
		return bSetIptablesProxyOption;
	}
	
	/**
	 * Same pattern, with no arguments.
	 */
	public boolean cleanIptablesProxyRules()
	{
		Method cleanIptablesProxyRules = AMethod.getMethod(mPolicyInstance.getClass(), "cleanIptablesProxyRules", null);
		boolean bCleanIptablesProxyRules = false;
		try {
			bCleanIptablesProxyRules = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, cleanIptablesProxyRules).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
	
		return bCleanIptablesProxyRules;
	}

}
