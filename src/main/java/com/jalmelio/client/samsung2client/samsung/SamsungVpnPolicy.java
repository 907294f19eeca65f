/*
 * Calls the platform VPN policy object held in mPolicyInstance through reflection, with one
 * wrapper per platform method of the same name. Each wrapper resolves its target with
 * AMethod.getMethod, using that object's runtime class, the method name and an exact
 * parameter-type list. It then calls the target with AMethod.invokeMethod and converts the reply.
 * Wrappers returning boolean parse the reply's text and give false on any exception; those
 * returning a single String give null for a null reply or an IOException; the void ones only log
 * an IOException. One instance is kept in a static field, and createProfile takes the platform
 * object built by SamsungVpnAdminProfile.
 */
package com.jalmelio.client.samsung2client.samsung;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.DAL.SamsungVpnDAL;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.io.IOException;
import java.lang.reflect.Method;

public class SamsungVpnPolicy extends SamsungPolicyBase{
	
	//Globals
	private static SamsungVpnPolicy mInstance = null;
	/**
	 * Shared by all callers and kept apart from mInstance; only getDALInstance sets it.
	 */
	static private SamsungVpnDAL mDAL = null;
	
	//Private Members
	private final static String TAG = "Samsung";
	
	/**
	 * Private, so instances come only through getInstance; mPolicyInstance, which every wrapper
	 * below calls through, is inherited from SamsungPolicyBase, which also receives the name
	 * getVpnPolicy.
	 */
	private SamsungVpnPolicy( Object policyInstance ){
		super( policyInstance, "getVpnPolicy" );
	}
	
	/**
	 * Only the first call's policyInstance is used; later calls return the existing instance and
	 * ignore their argument, even if it differs.
	 */
	static SamsungVpnPolicy getInstance( Object policyInstance ){
		if ( mInstance == null )
			mInstance = new SamsungVpnPolicy ( policyInstance );
		
		return mInstance;
	}
	
	/**
	 * Creates the SamsungVpnDAL from the application context on the first call and returns that
	 * same object on every later call.
	 */
	static SamsungVpnDAL getDALInstance()
	{
		if ( mDAL == null )
			mDAL = SamsungVpnDAL.getInstance(Jalmelio.getAppContext());
		
		return mDAL;
	}
	
	//Vpn Policy functionality
	public boolean createProfile(SamsungVpnAdminProfile adminProfile) //Create a VPN profile.
	{
		boolean result = false;
		
		// The declared parameter type is the platform VpnAdminProfile class, not the wrapper, so
		// the lookup matches the platform signature; where that class is absent the array holds
		// one null entry.
		Class<?>[] parameterTypes = { SamsungVpnAdminProfile.getSamsungVpnAdminProfileClass() };
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "createProfile", parameterTypes);
		
		try
		{
			// getConfigInstance supplies the platform object, which is null when the profile
			// wrapper is unsupported.
			Object reply = AMethod.invokeMethod(mPolicyInstance,method,adminProfile.getConfigInstance());
			
			// A null reply makes toString throw, and the catch of Exception turns that into false;
			// Boolean.parseBoolean accepts only "true" in any letter case, so a reply reading
			// "TRUE" gives true and one reading "1" gives false.
			String strReply = reply.toString();
			
			result = Boolean.parseBoolean( strReply );
		}
		catch (Exception e) {
			ALog.e(TAG, "Exception: " + e.getMessage());
		}
		
		return result;
	}
	
	public void deleteProfile(String profileName) //Delete a VPN profile.
	{
		Class<?>[] parameterTypes = { String.class };
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "deleteProfile", parameterTypes);
		
		try
		{
			// The platform's return value is discarded, so the caller cannot tell whether a
			// profile was removed.
			AMethod.invokeMethod(mPolicyInstance,method,profileName);
		}
		catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
	}

	public void setProfileName(String currProfileName, String newProfileName)// Set a VPN profile name.
	{
		Class<?>[] parameterTypes = { String.class, String.class };
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setProfileName", parameterTypes);
		
		try
		{
			// Current name first, new name second, matching the two-String signature looked up
			// above.
			AMethod.invokeMethod(mPolicyInstance,method,currProfileName,newProfileName);
		}
		catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
	}
	
	public boolean isPPTPEncryptionEnabled(String profileName) //Retrieve whether PPTP encryption setting is enabled or not.
	{
		boolean result = false;
		
		Class<?>[] parameterTypes = { String.class };
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isPPTPEncryptionEnabled", parameterTypes);
		
		try
		{
			Object reply = AMethod.invokeMethod(mPolicyInstance, method, profileName);
			
			String strReply = reply.toString();
			
			// Parsed the same way as in createProfile, so false covers both a disabled setting and
			// a failed call.
			result = Boolean.parseBoolean(strReply);
		}
		catch ( Exception e ) {
			ALog.e(TAG, "Exception: " + e.getMessage());
		}
		
		return result;
	}
	
	public String getId(String profileName) // Get the id of a VPN profile.
	{
		String name = null;
		
		Class<?>[] parameterTypes = { String.class };
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "getId", parameterTypes);
		
		try
		{
			Object reply = AMethod.invokeMethod(mPolicyInstance,method,profileName);
			
			// A null reply stays null; anything else becomes text through toString, so an id
			// returned as Integer 7 would come back as "7".
			if ( reply != null )
			{
				name = reply.toString();
			}
		}
		catch (IOException e)
		
		{
			// Only IOException is caught in the String getters, so a RuntimeException thrown
			// during the call reaches the caller rather than becoming null.
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		
		return name;
	}
	
	public void setServerName(String profileName, String serverName) //Set the IP address or FQDN of the VPN server.
	{
		Class<?>[] parameterTypes = { String.class, String.class };
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setServerName", parameterTypes);
		
		try
		{
			// Takes the profile name, then the server address, and, like deleteProfile, discards
			// the platform's reply.
			AMethod.invokeMethod(mPolicyInstance,method,profileName,serverName);
		}
		catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
	}
	
	public String[] getVpnList() //Retrieve the list of VPN profiles.
	{
		String[] vpnList = null;
		
		// No parameter types are given and invokeMethod gets no arguments, so the target is the
		// no-argument getVpnList.
		Class<?>[] parameterTypes = null;
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "getVpnList", parameterTypes);
		
		try
		{
			// Casting a null reply gives null, while a reply of another type throws
			// ClassCastException, which the catch of Exception logs before null is returned.
			vpnList = (String[]) AMethod.invokeMethod(mPolicyInstance, method);
		}
		catch (Exception e) {
			ALog.e(TAG, "Exception: " + e.getMessage());
		}
		
		return vpnList;
	}
	
	public String getIPSecCaCertificate(String profileName) //Retrieve the IPsec CA certificate applied to the VPN profile.
	{
		String certificate = null;
		
		Class<?>[] parameterTypes = { String.class };
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "getIPSecCaCertificate", parameterTypes);
		
		try
		{
			Object reply = AMethod.invokeMethod(mPolicyInstance,method,profileName);
			
			if ( reply != null )
			{
				certificate = reply.toString();
			}
		}
		catch (IOException e)
		
		{
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		
		return certificate;
	}
	
	public String getIPSecPreSharedKey(String profileName) //Retrieve the pre-shared key applied to the VPN profile.
	{
		String preSharedKey = null;
		
		Class<?>[] parameterTypes = { String.class };
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "getIPSecPreSharedKey", parameterTypes);
		
		try
		{
			Object reply = AMethod.invokeMethod(mPolicyInstance,method,profileName);
			
			if ( reply != null )
			{
				preSharedKey = reply.toString();
			}
		}
		catch (IOException e)
		
		{
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		
		return preSharedKey;
	}
	
	public String getIPSecUserCertificate(String profileName) //Retrieve the IPsec user certificate applied to this VPN profile.
	{
		String certificate = null;
		
		Class<?>[] parameterTypes = { String.class };
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "getIPSecUserCertificate", parameterTypes);
		
		try
		{
			Object reply = AMethod.invokeMethod(mPolicyInstance,method,profileName);
			
			if ( reply != null )
			{
				certificate = reply.toString();
			}
		}
		catch (IOException e)
		
		{
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		
		return certificate;
	}
	
	public String getL2TPSecret(String profileName) //Retrieve the L2TP secret.
	{
		String secret = null;
		
		Class<?>[] parameterTypes = { String.class };
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "getL2TPSecret", parameterTypes);
		
		try
		{
			Object reply = AMethod.invokeMethod(mPolicyInstance,method,profileName);
			
			if ( reply != null )
			{
				secret = reply.toString();
			}
		}
		catch (IOException e)
		
		{
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		
		return secret;
	}
	
	public String getServerName(String profileName) //Retrieve the IP address or FQDN of the VPN server.
	{
		String serverName = null;
		
		Class<?>[] parameterTypes = { String.class };
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "getServerName", parameterTypes);
		
		try
		{
			Object reply = AMethod.invokeMethod(mPolicyInstance,method,profileName);
			
			if ( reply != null )
			{
				serverName = reply.toString();
			}
		}
		catch (IOException e)
		
		{
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		
		return serverName;
	}
	
	public String getType(String profileName) //Retrieve the VPN type of the VPN profile.
	{
		String type = null;
		
		Class<?>[] parameterTypes = { String.class };
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "getType", parameterTypes);
		
		try
		{
			Object reply = AMethod.invokeMethod(mPolicyInstance,method,profileName);
			
			if ( reply != null )
			{
				// The reply is converted with toString, so the result is the platform type's text
				// form rather than a SamsungVpnAdminProfile.Type value.
				type = reply.toString();
			}
		}
		catch (IOException e)
		
		{
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		
		return type;
	}
	
	public String getUserName(String profileName) //Retrieve the user name for the identification of the VPN profile.
	{
		String userName = null;
		
		Class<?>[] parameterTypes = { String.class };
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "getUserName", parameterTypes);
		
		try
		{
			Object reply = AMethod.invokeMethod(mPolicyInstance,method,profileName);
			
			if ( reply != null )
			{
				userName = reply.toString();
			}
		}
		catch (IOException e)
		
		{
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		
		return userName;
	}
	
	public String getUserPassword(String profileName) //Retrieve the user password applied to the VPN profile.
	{
		String password = null;
		
		Class<?>[] parameterTypes = { String.class };
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "getUserPassword", parameterTypes);
		
		try
		{
			Object reply = AMethod.invokeMethod(mPolicyInstance,method,profileName);
			
			if ( reply != null )
			{
				password = reply.toString();
			}
		}
		catch (IOException e)
		
		{
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		
		return password;
	}
	
	public boolean isAdminProfile(String profileName) //Retrieve whether the VPN profile is an admin profile.
	{
		boolean result = false;
		
		Class<?>[] parameterTypes = { String.class };
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isAdminProfile", parameterTypes);
		
		try
		{
			Object reply = AMethod.invokeMethod(mPolicyInstance,method,profileName);
			
			String strReply = reply.toString();
			
			// A null reply or any exception yields false, so false cannot tell a non-admin profile
			// from a failed call.
			result = Boolean.parseBoolean( strReply );
		}
		catch (Exception e) {
			ALog.e(TAG, "Exception: " + e.getMessage());
		}
		
		return result;
	}
	
	public boolean isL2TPSecretEnabled(String profileName) //Retrieve whether L2TP secret setting is enabled or not.
	{
		boolean result = false;
		
		Class<?>[] parameterTypes = { String.class };
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isL2TPSecretEnabled", parameterTypes);
		
		try
		{
			Object reply = AMethod.invokeMethod(mPolicyInstance, method, profileName);
			
			String strReply = reply.toString();
			
			// Parsed the same way; a reply of Boolean.TRUE becomes "true" and then true.
			result = Boolean.parseBoolean(strReply);
		}
		catch ( Exception e ) {
			ALog.e(TAG, "Exception: " + e.getMessage());
		}
		
		return result;
	}
	
	public boolean setIPSecCaCertificate(String profileName, String certificate) //Set the IPsec CA certificate to be applied to this VPN.
	{
		boolean result = false;
		
		Class<?>[] parameterTypes = { String.class, String.class };
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setIPSecCaCertificate", parameterTypes);
		
		try
		{
			// The result is the platform's reply parsed as a boolean, with false also standing for
			// any failure during the call.
			Object reply = AMethod.invokeMethod(mPolicyInstance, method, profileName, certificate);
			
			String strReply = reply.toString();
			
			result = Boolean.parseBoolean( strReply );
		}
		catch (Exception e) {
			ALog.e(TAG, "Exception: " + e.getMessage());
		}
		
		return result;
	}
	
	public boolean setIPSecPreSharedKey(String profileName, String psk) //Set the IPSec Pre-Shared key.
	{
		boolean result = false;
		
		Class<?>[] parameterTypes = { String.class, String.class };
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setIPSecPreSharedKey", parameterTypes);
		
		try
		{
			Object reply = AMethod.invokeMethod(mPolicyInstance, method, profileName, psk);
			
			String strReply = reply.toString();
			
			result = Boolean.parseBoolean( strReply );
		}
		catch (Exception e) {
			ALog.e(TAG, "Exception: " + e.getMessage());
		}
		
		return result;
	}
	
	public boolean setIPSecUserCertificate(String profileName, String certificate) //Set the IPsec user certificate to be applied to this VPN profile.
	{
		boolean result = false;
		
		Class<?>[] parameterTypes = { String.class, String.class };
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setIPSecUserCertificate", parameterTypes);
		
		try
		{
			Object reply = AMethod.invokeMethod(mPolicyInstance, method, profileName, certificate);
			
			String strReply = reply.toString();
			
			result = Boolean.parseBoolean( strReply );
		}
		catch (Exception e) {
			ALog.e(TAG, "Exception: " + e.getMessage());
		}
		
		return result;
	}
	
	public boolean setL2TPSecret(String profileName, boolean enableL2tpSecret, String secret) //Enable or disable the L2TP secret, and set the L2TP secret.
	{
		boolean result = false;
		
		// boolean.class, not Boolean.class, matches a primitive boolean parameter; the boxed flag
		// passed below is unboxed by reflection when the method is invoked.
		Class<?>[] parameterTypes = { String.class, boolean.class, String.class };
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setL2TPSecret", parameterTypes);
		
		try
		{
			// Arguments follow the declared order: profile name, enable flag, secret.
			Object reply = AMethod.invokeMethod(mPolicyInstance, method, profileName, enableL2tpSecret, secret);
			
			String strReply = reply.toString();
			
			result = Boolean.parseBoolean( strReply );
		}
		catch (Exception e) {
			ALog.e(TAG, "Exception: " + e.getMessage());
		}
		
		return result;
	}
	
	public boolean setPPTPEncryptionEnabled(String profileName, boolean enabled) //Enable or disable the PPTP encryption.
	{
		boolean result = false;
		
		Class<?>[] parameterTypes = { String.class, boolean.class };
		// The flag is again declared as primitive boolean.class, as in setL2TPSecret.
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setPPTPEncryptionEnabled", parameterTypes);
		
		try
		{
			Object reply = AMethod.invokeMethod(mPolicyInstance, method, profileName, enabled);
			
			String strReply = reply.toString();
			
			result = Boolean.parseBoolean( strReply );
		}
		catch (Exception e) {
			ALog.e(TAG, "Exception: " + e.getMessage());
		}
		
		return result;
	}
	
	public boolean setUserName(String profileName, String userName) //Set the user name applied to the VPN profile.
	{
		boolean result = false;
		
		Class<?>[] parameterTypes = { String.class, String.class };
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setUserName", parameterTypes);
		
		try
		{
			Object reply = AMethod.invokeMethod(mPolicyInstance, method, profileName, userName);
			
			String strReply = reply.toString();
			
			// True only when the platform reply's text is "true", ignoring case.
			result = Boolean.parseBoolean( strReply );
		}
		catch (Exception e) {
			ALog.e(TAG, "Exception: " + e.getMessage());
		}
		
		return result;
	}

	public boolean setUserPassword(String profileName, String password) //Set the user password for the identification of the VPN profile.
	{
		boolean result = false;
		
		Class<?>[] parameterTypes = { String.class, String.class };
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setUserPassword", parameterTypes);
		
		try
		{
			// On failure only the exception message is logged, not the arguments passed in.
			Object reply = AMethod.invokeMethod(mPolicyInstance, method, profileName, password);
			
			String strReply = reply.toString();
			
			result = Boolean.parseBoolean( strReply );
		}
		catch (Exception e) {
			ALog.e(TAG, "Exception: " + e.getMessage());
		}
		
		return result;
	}
}
