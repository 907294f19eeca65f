/*
 * Wraps a policy object held by SamsungPolicyBase in typed Java methods that reach it only through
 * reflection, so nothing here is bound to that object's class at compile time. Every public method
 * follows one path: look up a method of the same name on mPolicyInstance's runtime class using an
 * explicit parameter-type array, invoke it through AMethod with the caller's arguments, then
 * convert the returned Object into the declared type by its toString form or by a cast. Failures
 * caught around the invoke step are logged under the "Samsung" tag and replaced by a default
 * (false, 0, "", or null). Because of this, callers cannot tell a failed call from a genuine
 * false, zero or empty answer. A single shared instance is created lazily by getInstance.
 */
package com.jalmelio.client.samsung2client.samsung;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class SamsungWifiPolicy extends SamsungPolicyBase 
{
	/**
	 * Plain int security level codes from 0 to 7. Nothing in this class reads them:
	 * setMinimumRequiredSecurity forwards any int unchanged. getMinimumRequiredSecurity returns 0
	 * both for a stored 0 and after a caught failure, so SECURITY_LEVEL_OPEN cannot be told apart
	 * from an error there.
	 */
	public static final int SECURITY_LEVEL_OPEN = 0; 
	public static final int SECURITY_LEVEL_WEP  = 1;
	public static final int SECURITY_LEVEL_WPA  = 2; 
	public static final int SECURITY_LEVEL_EAP_LEAP = 3; 
	public static final int SECURITY_LEVEL_EAP_FAST = 4; 
	public static final int SECURITY_LEVEL_EAP_PEAP = 5;
	public static final int SECURITY_LEVEL_EAP_TTLS = 6; 
	public static final int SECURITY_LEVEL_EAP_TLS  = 7;
	
	/**
	 * Certificate level codes 0 and 1, likewise unchecked here. getTlsCertificateSecurityLevel
	 * falls back to 0 on failure, which is the same value as CERTIFICATE_SECURITY_LEVEL_LOW.
	 */
	public static final int CERTIFICATE_SECURITY_LEVEL_LOW  = 0; 
	public static final int CERTIFICATE_SECURITY_LEVEL_HIGH = 1;
	
	/**
	 * Shared instance, assigned only inside getInstance and never reset anywhere in this class.
	 */
	private static SamsungWifiPolicy mInstance = null;
	
	/**
	 * Private so that instances come only from getInstance. It hands the context and the fixed
	 * text "getWifiPolicy" to the base constructor; this is the only place this class supplies
	 * that text.
	 */
	private SamsungWifiPolicy(Object context)
	{
		super(context, "getWifiPolicy");
	}
	
	/**
	 * Package-private lazy accessor. The first call builds the instance from its context, and
	 * every later call returns that same object. Later calls ignore their context argument, so
	 * passing a different context afterwards has no effect.
	 */
	static SamsungWifiPolicy getInstance(Object context)
	{
		if(mInstance == null)
			mInstance = new SamsungWifiPolicy(context);
		return mInstance;
	}
	
	/**
	 * Asks the policy object to add netName to its blocked list, using a one-element String lookup
	 * signature. The result is read through toString and Boolean.parseBoolean, so only text equal
	 * to "true" (ignoring case) yields true. For example, Boolean.TRUE becomes "true" and then
	 * true. A null result throws NullPointerException at toString; that exception is caught and
	 * logged, and false is returned.
	 */
	public boolean addBlockedNetwork(String netName)
	{
		String methodName = "addBlockedNetwork"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		// The lookup sits outside the try, so anything AMethod.getMethod throws is not caught here
		// and reaches the caller. The same placement holds in every method below, and the lookup
		// is repeated on each call rather than cached.
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean bAddBlockedNetwork = false;
		try {
			bAddBlockedNetwork = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, netName).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return bAddBlockedNetwork;
	}
	
	/**
	 * Mirror of addBlockedNetwork: same one-String signature and the same
	 * false-on-any-caught-failure rule, but it targets removeBlockedNetwork.
	 */
	public boolean removeBlockedNetwork(String netName)
	{
		String methodName = "removeBlockedNetwork"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean bRemoveBlockedNetwork = false;
		try {
			bRemoveBlockedNetwork = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, netName).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return bRemoveBlockedNetwork;
	}
	
	/**
	 * The suppression covers the unchecked cast from the invoke result to List<String> below.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getBlockedNetworks()
	{
		String methodName = "getBlockedNetworks"; 
		// The (Class[]) null cast passes a null array as the parameter types rather than a single
		// null element. The class uses this form wherever it looks up a no-argument method.
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, (Class[]) null);
		List<String> blockedNetworks = null; 
		try {
			// The generic cast is erased at run time. A result that is not a List throws
			// ClassCastException, which is caught and leaves null. A List holding non-String
			// elements passes here and fails only when a caller reads an element as a String. A
			// null result is also returned as null.
			blockedNetworks = (List<String>) AMethod.invokeMethod(mPolicyInstance, method);
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return blockedNetworks;
	}
	
	/**
	 * The signature names primitive boolean.class, not Boolean.class; reflection treats these as
	 * different types, so only a method declared with a primitive boolean parameter matches. The
	 * allow value is boxed when passed to the invoke call.
	 */
	public boolean setAllowUserProfiles(boolean allow)
	{
		String methodName = "setAllowUserProfiles"; 
		Class<?>[] param = new Class[1];
		param[0] = boolean.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean bSetAllowUserProfiles = false;
		try {
			bSetAllowUserProfiles = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, allow).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return bSetAllowUserProfiles;
	}
	
	/**
	 * Unlike the other getters, this one takes showMsg and forwards it as the single boolean
	 * argument, so it is also part of the lookup signature. A false result means either a false
	 * answer or a caught failure.
	 */
	public boolean getAllowUserProfiles(boolean showMsg)
	{
		String methodName = "getAllowUserProfiles"; 
		Class<?>[] param = new Class[1];
		param[0] = boolean.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean bGetAllowUserProfiles = false;
		try {
			bGetAllowUserProfiles = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, showMsg).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return bGetAllowUserProfiles;
	}
	
	/**
	 * Same boolean-in, boolean-out pattern as setAllowUserProfiles, aimed at
	 * setAllowUserPolicyChanges.
	 */
	public boolean setAllowUserPolicyChanges(boolean allow)
	{
		String methodName = "setAllowUserPolicyChanges"; 
		Class<?>[] param = new Class[1];
		param[0] = boolean.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean bSetAllowUserPolicyChanges = false;
		try {
			bSetAllowUserPolicyChanges = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, allow).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return bSetAllowUserPolicyChanges;
	}
	
	/**
	 * No-argument boolean query; a null or non-"true" result, or any caught exception, yields
	 * false.
	 */
	public boolean getPromptCredentialsEnabled()
	{
		String methodName = "getPromptCredentialsEnabled"; 
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, (Class[]) null);
		boolean bGetPromptCredentialsEnabled = false; 
		try {
			bGetPromptCredentialsEnabled = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return bGetPromptCredentialsEnabled;
	}
	
	/**
	 * Reads the value set by setAllowUserPolicyChanges through the no-argument lookup; false
	 * doubles as the failure value.
	 */
	public boolean getAllowUserPolicyChanges()
	{
		String methodName = "getAllowUserPolicyChanges"; 
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, (Class[]) null);
		boolean bGetAllowUserPolicyChanges = false; 
		try {
			bGetAllowUserPolicyChanges = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return bGetAllowUserPolicyChanges;
	}
	
	/**
	 * No-argument query that pairs with setDHCPEnabled; false is returned both for a disabled
	 * answer and after a caught failure.
	 */
	public boolean getDHCPEnabled()
	{
		String methodName = "getDHCPEnabled"; 
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, (Class[]) null);
		boolean bGetDHCPEnabled = false; 
		try {
			bGetDHCPEnabled = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return bGetDHCPEnabled;
	}
	
	/**
	 * The gateway text is forwarded unchanged; this class does no format check on it. The boolean
	 * result comes from parsing the returned object's text.
	 */
	public boolean setDefaultGateway(String defaultGateway)
	{
		String methodName = "setDefaultGateway"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean bSetDefaultGateway = false; 
		try {
			bSetDefaultGateway = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, defaultGateway).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return bSetDefaultGateway;
	}
	
	/**
	 * Two-element signature, String then int. The array order must match the argument order at the
	 * invoke call, or the lookup names a different method.
	 */
	public boolean setNetworkWEPKeyId(String ssid, int id)
	{
		String methodName = "setNetworkWEPKeyId"; 
		Class<?>[] param = new Class[2];
		param[0] = String.class;
		param[1] = int.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean bSetNetworkWEPKeyId = false; 
		try {
			bSetNetworkWEPKeyId = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, ssid, id).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return bSetNetworkWEPKeyId;
	}
	
	/**
	 * Integer result obtained by Integer.parseInt on the returned object's text. For example, an
	 * Integer 3 becomes "3" and then 3. Non-numeric text or a null result throws, which is caught
	 * and logged, leaving 0. So 0 is both a possible answer and the failure value.
	 */
	public int getNetworkWEPKeyId(String ssid)
	{
		String methodName = "getNetworkWEPKeyId"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		int ret = 0; 
		try {
			ret = Integer.parseInt(AMethod.invokeMethod(mPolicyInstance, method, ssid).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * String getters catch only IOException. Unchecked exceptions from the invoke step, such as a
	 * runtime failure inside AMethod, pass to the caller, unlike the boolean methods, which catch
	 * Exception.
	 */
	public String getDefaultGateway()
	{
		String methodName = "getDefaultGateway"; 
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, (Class[]) null);
		String ret = ""; 
		try {
			Object retVal = AMethod.invokeMethod(mPolicyInstance, method);
			// This null check replaces the NullPointerException that toString would raise and that
			// this narrower catch would not handle. A null answer therefore returns the initial
			// "".
			if(retVal != null)
				ret = retVal.toString();
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return ret;
	}	
	
	/**
	 * Same as getDefaultGateway: a null answer or a caught IOException gives "".
	 */
	public String getDefaultIp()
	{
		String methodName = "getDefaultIp"; 
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, (Class[]) null);
		String ret = ""; 
		try {
			Object retVal = AMethod.invokeMethod(mPolicyInstance, method);
			if(retVal != null)
				ret = retVal.toString();
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Same no-argument String pattern; the result is "" unless a non-null object comes back.
	 */
	public String getDefaultPrimaryDNS()
	{
		String methodName = "getDefaultPrimaryDNS"; 
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, (Class[]) null);
		String ret = ""; 
		try {
			Object retVal = AMethod.invokeMethod(mPolicyInstance, method);
			if(retVal != null)
				ret = retVal.toString();
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Same no-argument String pattern, with "" as the fallback.
	 */
	public String getDefaultSubnetMask()
	{
		String methodName = "getDefaultSubnetMask"; 
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, (Class[]) null);
		String ret = ""; 
		try {
			Object retVal = AMethod.invokeMethod(mPolicyInstance, method);
			if(retVal != null)
				ret = retVal.toString();
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Same no-argument String pattern as getDefaultPrimaryDNS, returning "" on null or
	 * IOException.
	 */
	public String getDefaultSecondaryDNS()
	{
		String methodName = "getDefaultSecondaryDNS"; 
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, (Class[]) null);
		String ret = ""; 
		try {
			Object retVal = AMethod.invokeMethod(mPolicyInstance, method);
			if(retVal != null)
				ret = retVal.toString();
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return ret;
	}		
	
	/**
	 * Primitive boolean signature; this is the write side of getDHCPEnabled.
	 */
	public boolean setDHCPEnabled(boolean newVal)
	{
		String methodName = "setDHCPEnabled"; 
		Class<?>[] param = new Class[1];
		param[0] = boolean.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean bSetDHCPEnabled = false; 
		try {
			bSetDHCPEnabled = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, newVal).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return bSetDHCPEnabled;
	}
	
	/**
	 * Primitive boolean signature, the counterpart of getPromptCredentialsEnabled; false on any
	 * caught failure.
	 */
	public boolean setPromptCredentialsEnabled(boolean enabled)
	{
		String methodName = "setPromptCredentialsEnabled"; 
		Class<?>[] param = new Class[1];
		param[0] = boolean.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean bSetPromptCredentialsEnabled = false; 
		try {
			bSetPromptCredentialsEnabled = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, enabled).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return bSetPromptCredentialsEnabled;
	}
	
	/**
	 * Forwards the address text unchanged, like setDefaultGateway.
	 */
	public boolean setDefaultIp(String defaultIp)
	{
		String methodName = "setDefaultIp"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean bSetDefaultIp = false; 
		try {
			bSetDefaultIp = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, defaultIp).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return bSetDefaultIp;
	}
	
	/**
	 * Overload with one String. The one-element array makes the lookup pick the single-String
	 * setNetworkLinkSecurity, which takes no ssid.
	 */
	public boolean setNetworkLinkSecurity(String value)
	{
		String methodName = "setNetworkLinkSecurity"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean bSetNetworkLinkSecurity = false; 
		try {
			bSetNetworkLinkSecurity = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, value).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return bSetNetworkLinkSecurity;
	}
	
	/**
	 * Two-String overload. The array length of two selects the ssid-and-value form on the policy
	 * object.
	 */
	public boolean setNetworkLinkSecurity(String ssid, String value)
	{
		String methodName = "setNetworkLinkSecurity"; 
		Class<?>[] param = new Class[2];
		param[0] = String.class;
		param[1] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean bSetNetworkLinkSecurity = false; 
		try {
			bSetNetworkLinkSecurity = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, ssid, value).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return bSetNetworkLinkSecurity;
	}
	
	/**
	 * Per-ssid String getter. A null answer or a caught IOException gives "".
	 */
	public String getNetworkIdentityValue(String ssid)
	{
		String methodName = "getNetworkIdentityValue"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		String ret = ""; 
		try {
			Object retVal = AMethod.invokeMethod(mPolicyInstance, method, ssid);
			if(retVal != null)
				ret = retVal.toString();
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return ret;
	}	
	
	/**
	 * Returns the policy object's answer for ssid as text, or "" when it is null or an IOException
	 * is caught.
	 */
	public String getNetworkPassword(String ssid)
	{
		String methodName = "getNetworkPassword"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		String ret = ""; 
		try {
			Object retVal = AMethod.invokeMethod(mPolicyInstance, method, ssid);
			if(retVal != null)
				ret = retVal.toString();
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return ret;
	}	
	
	/**
	 * No-argument overload, matching the one-String setter.
	 */
	public String getNetworkLinkSecurity()
	{
		String methodName = "getNetworkLinkSecurity"; 
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, (Class[]) null);
		String ret = ""; 
		try {
			Object retVal = AMethod.invokeMethod(mPolicyInstance, method);
			if(retVal != null)
				ret = retVal.toString();
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return ret;
	}	
	
	/**
	 * Per-ssid overload; the one-String signature picks it over the no-argument form.
	 */
	public String getNetworkLinkSecurity(String ssid)
	{
		String methodName = "getNetworkLinkSecurity"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		String ret = ""; 
		try {
			Object retVal = AMethod.invokeMethod(mPolicyInstance, method, ssid);
			if(retVal != null)
				ret = retVal.toString();
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return ret;
	}		
	
	/**
	 * The int is forwarded unchanged; the SECURITY_LEVEL codes are not enforced here.
	 */
	public boolean setMinimumRequiredSecurity(int minimumRequiredSecurity)
	{
		String methodName = "setMinimumRequiredSecurity"; 
		Class<?>[] param = new Class[1];
		param[0] = int.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, minimumRequiredSecurity).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Integer parsing as in getNetworkWEPKeyId; 0 means either level 0 or failure.
	 */
	public int getMinimumRequiredSecurity()
	{
		String methodName = "getMinimumRequiredSecurity"; 
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, (Class[]) null);
		int ret = 0; 
		try {
			ret = Integer.parseInt(AMethod.invokeMethod(mPolicyInstance, method).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Same int parsing; 0 on a null or non-numeric result.
	 */
	public int getTlsCertificateSecurityLevel()
	{
		String methodName = "getTlsCertificateSecurityLevel"; 
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, (Class[]) null);
		int ret = 0; 
		try {
			ret = Integer.parseInt(AMethod.invokeMethod(mPolicyInstance, method).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * The int is forwarded unchanged; the CERTIFICATE_SECURITY_LEVEL values are not enforced here.
	 */
	public boolean setTlsCertificateSecurityLevel(int certificateSecurityLevel)
	{
		String methodName = "setTlsCertificateSecurityLevel"; 
		Class<?>[] param = new Class[1];
		param[0] = int.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, certificateSecurityLevel).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Primitive boolean signature; the counterpart of getPasswordHidden.
	 */
	public boolean setPasswordHidden(boolean hidden)
	{
		String methodName = "setPasswordHidden"; 
		Class<?>[] param = new Class[1];
		param[0] = boolean.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, hidden).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * No-argument boolean query; false on a null result or a caught failure.
	 */
	public boolean getPasswordHidden()
	{
		String methodName = "getPasswordHidden"; 
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, (Class[]) null);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Two-String signature, ssid first and then psk, in the same order as the invoke arguments.
	 */
	public boolean setNetworkPSK(String ssid, String psk)
	{
		String methodName = "setNetworkPSK"; 
		Class<?>[] param = new Class[2];
		param[0] = String.class;
		param[1] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, ssid, psk).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}	
	
	/**
	 * Per-ssid String getter returning "" on a null result or an IOException.
	 */
	public String getNetworkPSK(String ssid)
	{
		String methodName = "getNetworkPSK"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		String ret = ""; 
		try {
			Object retVal = AMethod.invokeMethod(mPolicyInstance, method, ssid);
			if(retVal != null)
				ret = retVal.toString();
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return ret;
	}	
	
	/**
	 * Forwards the DNS text unchanged.
	 */
	public boolean setDefaultPrimaryDNS(String defaultPrimaryDNS)
	{
		String methodName = "setDefaultPrimaryDNS"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, defaultPrimaryDNS).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Same pattern as setDefaultPrimaryDNS.
	 */
	public boolean setDefaultSecondaryDNS(String defaultSecondaryDNS)
	{
		String methodName = "setDefaultSecondaryDNS"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, defaultSecondaryDNS).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * One-String signature; the result is parsed as a boolean.
	 */
	public boolean setNetworkSSID(String ssid)
	{
		String methodName = "setNetworkSSID"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, ssid).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * No-argument overload. The null parameter array selects the form without an ssid.
	 */
	public boolean removeNetworkConfiguration()
	{
		String methodName = "removeNetworkConfiguration"; 
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, (Class[]) null);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * One-String overload that removes the configuration for ssid.
	 */
	public boolean removeNetworkConfiguration(String ssid)
	{
		String methodName = "removeNetworkConfiguration"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, ssid).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Forwards the mask text unchanged.
	 */
	public boolean setDefaultSubnetMask(String defaultSubnetMask)
	{
		String methodName = "setDefaultSubnetMask"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, defaultSubnetMask).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Single-String overload with no ssid.
	 */
	public boolean setNetworkIdentityValue(String networkIdentityValue)
	{
		String methodName = "setNetworkIdentityValue"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, networkIdentityValue).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Two-String overload, ssid then value.
	 */
	public boolean setNetworkIdentityValue(String ssid, String value)
	{
		String methodName = "setNetworkIdentityValue"; 
		Class<?>[] param = new Class[2];
		param[0] = String.class;
		param[1] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, ssid, value).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Single-String overload, which passes only the password.
	 */
	public boolean setNetworkPassword(String password)
	{
		String methodName = "setNetworkPassword"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, password).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Two-String overload, ssid then password.
	 */
	public boolean setNetworkPassword(String ssid, String password)
	{
		String methodName = "setNetworkPassword"; 
		Class<?>[] param = new Class[2];
		param[0] = String.class;
		param[1] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, ssid, password).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Each of the four WEP key setters has the same two-String signature and differs only in the
	 * method name looked up.
	 */
	public boolean setNetworkWEPKey1(String ssid, String value)
	{
		String methodName = "setNetworkWEPKey1"; 
		Class<?>[] param = new Class[2];
		param[0] = String.class;
		param[1] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, ssid, value).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Getter matching setNetworkWEPKey1; "" on a null result or an IOException.
	 */
	public String getNetworkWEPKey1(String ssid)
	{
		String methodName = "getNetworkWEPKey1"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		String ret = ""; 
		try {
			Object retVal = AMethod.invokeMethod(mPolicyInstance, method, ssid);
			if(retVal != null)
				ret = retVal.toString();
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return ret;
	}	
	
	/**
	 * Same as setNetworkWEPKey1, with the key 2 name.
	 */
	public boolean setNetworkWEPKey2(String ssid, String value)
	{
		String methodName = "setNetworkWEPKey2"; 
		Class<?>[] param = new Class[2];
		param[0] = String.class;
		param[1] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, ssid, value).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}	
	
	/**
	 * Same as getNetworkWEPKey1, with the key 2 name.
	 */
	public String getNetworkWEPKey2(String ssid)
	{
		String methodName = "getNetworkWEPKey2"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		String ret = ""; 
		try {
			Object retVal = AMethod.invokeMethod(mPolicyInstance, method, ssid);
			if(retVal != null)
				ret = retVal.toString();
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return ret;
	}	
	
	/**
	 * Same two-String pattern, targeting key 3.
	 */
	public boolean setNetworkWEPKey3(String ssid, String value)
	{
		String methodName = "setNetworkWEPKey3"; 
		Class<?>[] param = new Class[2];
		param[0] = String.class;
		param[1] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, ssid, value).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}	
	
	/**
	 * Same String-getter pattern, targeting key 3.
	 */
	public String getNetworkWEPKey3(String ssid)
	{
		String methodName = "getNetworkWEPKey3"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		String ret = ""; 
		try {
			Object retVal = AMethod.invokeMethod(mPolicyInstance, method, ssid);
			if(retVal != null)
				ret = retVal.toString();
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return ret;
	}	
	
	/**
	 * Same two-String pattern, targeting key 4.
	 */
	public boolean setNetworkWEPKey4(String ssid, String value)
	{
		String methodName = "setNetworkWEPKey4"; 
		Class<?>[] param = new Class[2];
		param[0] = String.class;
		param[1] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, ssid, value).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}	
	
	/**
	 * Same String-getter pattern, targeting key 4.
	 */
	public String getNetworkWEPKey4(String ssid)
	{
		String methodName = "getNetworkWEPKey4"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		String ret = ""; 
		try {
			Object retVal = AMethod.invokeMethod(mPolicyInstance, method, ssid);
			if(retVal != null)
				ret = retVal.toString();
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return ret;
	}	
	
	/**
	 * Covers the unchecked cast below; the same erasure rule as getBlockedNetworks applies.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getNetworkSSIDList()
	{
		String methodName = "getNetworkSSIDList"; 
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, (Class[]) null);
		List<String> ret = null; 
		try {
			// A null answer, a non-List result, or any exception leaves null, so callers must
			// check for null before iterating.
			ret = (List<String>) AMethod.invokeMethod(mPolicyInstance, method);
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Signature String then primitive boolean; showMsg is forwarded as-is. The answer is false
	 * both when the network is not blocked and after a caught failure.
	 */
	public boolean isNetworkBlocked(String ssid, boolean showMsg)
	{
		String methodName = "isNetworkBlocked"; 
		Class<?>[] param = new Class[2];
		param[0] = String.class;
		param[1] = boolean.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, ssid, showMsg).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Two-String signature, ssid then gateway.
	 */
	public boolean setNetworkGateway(String ssid, String gateway)
	{
		String methodName = "setNetworkGateway"; 
		Class<?>[] param = new Class[2];
		param[0] = String.class;
		param[1] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, ssid, gateway).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}	
	
	/**
	 * Unlike the default getters, this one starts from null, so a null answer or a caught
	 * IOException returns null rather than "".
	 */
	public String getNetworkGateway(String ssid)
	{
		String methodName = "getNetworkGateway"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		String ret = null; 
		try {
			Object retVal = AMethod.invokeMethod(mPolicyInstance, method, ssid);
			if(retVal != null)
				ret = retVal.toString();
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return ret;
	}	
	
	/**
	 * Two-String signature, ssid then ip.
	 */
	public boolean setNetworkIp(String ssid, String ip)
	{
		String methodName = "setNetworkIp"; 
		Class<?>[] param = new Class[2];
		param[0] = String.class;
		param[1] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, ssid, ip).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}	
	
	/**
	 * Starts from null like getNetworkGateway; callers get null, not "", when there is no value.
	 */
	public String getNetworkIp(String ssid)
	{
		String methodName = "getNetworkIp"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		String ret = null; 
		try {
			Object retVal = AMethod.invokeMethod(mPolicyInstance, method, ssid);
			if(retVal != null)
				ret = retVal.toString();
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return ret;
	}		
	
	/**
	 * Two-String signature, ssid then dns.
	 */
	public boolean setNetworkPrimaryDNS(String ssid, String dns)
	{
		String methodName = "setNetworkPrimaryDNS"; 
		Class<?>[] param = new Class[2];
		param[0] = String.class;
		param[1] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, ssid, dns).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}	
	
	/**
	 * Starts from null, so a missing value or an IOException returns null.
	 */
	public String getNetworkPrimaryDNS(String ssid)
	{
		String methodName = "getNetworkPrimaryDNS"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		String ret = null; 
		try {
			Object retVal = AMethod.invokeMethod(mPolicyInstance, method, ssid);
			if(retVal != null)
				ret = retVal.toString();
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return ret;
	}		
	
	/**
	 * Two-String signature, ssid then subnetMask.
	 */
	public boolean setNetworkSubnetMask(String ssid, String subnetMask)
	{
		String methodName = "setNetworkSubnetMask"; 
		Class<?>[] param = new Class[2];
		param[0] = String.class;
		param[1] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, ssid, subnetMask).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}	
	
	/**
	 * Starts from null like the other per-ssid address getters.
	 */
	public String getNetworkSubnetMask(String ssid)
	{
		String methodName = "getNetworkSubnetMask"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		String ret = null; 
		try {
			Object retVal = AMethod.invokeMethod(mPolicyInstance, method, ssid);
			if(retVal != null)
				ret = retVal.toString();
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Signature String then primitive boolean, matching the order of the invoke arguments.
	 */
	public boolean setNetworkDHCPEnabled(String ssid, boolean enabled)
	{
		String methodName = "setNetworkDHCPEnabled"; 
		Class<?>[] param = new Class[2];
		param[0] = String.class;
		param[1] = boolean.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, ssid, enabled).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Per-ssid boolean query; false covers both a disabled answer and any caught failure.
	 */
	public boolean getNetworkDHCPEnabled(String ssid)
	{
		String methodName = "getNetworkDHCPEnabled"; 
		Class<?>[] param = new Class[1];
		param[0] = String.class;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), methodName, param);
		boolean ret = false; 
		try {
			ret = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, method, ssid).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return ret;
	}	
}
