/*
 * Wraps one object of the platform class android.app.enterprise.VpnAdminProfile. The class is
 * reached only by name through reflection, so nothing here depends on it at compile time. The
 * constructor builds the object with its public no-argument constructor, and each getter and
 * setter then reads or writes a named field of it through the AField helpers. If the class or
 * constructor cannot be reached, the failure is logged, the object stays null and isSupported
 * returns false. The nested Type enum turns each VPN type into text taken from the same-named
 * member of the platform class, and setVpnType stores that text.
 */
package com.jalmelio.client.samsung2client.samsung;

import com.jalmelio.client.samsung2client.tools.AField;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class SamsungVpnAdminProfile {
	
	/**
	 * The platform profile object; it stays null when the constructor fails, and getConfigInstance
	 * hands it out as is.
	 */
	private Object mConfigInstance = null;	
	/**
	 * Because toString is overridden below, printing or concatenating a Type runs a reflective
	 * lookup on the platform class, while name() still gives the Java constant name.
	 */
	public	enum Type {
		VPN_TYPE_L2TP ,
		VPN_TYPE_L2TP_IPSEC_CRT, 
		VPN_TYPE_L2TP_IPSEC_PSK, 
		VPN_TYPE_PPTP ;
		
		// Resolves the matching constant declared on the platform VpnAdminProfile class
		public String toString()
		{
			// The switch names all four constants, so a constant added to the enum without a
			// matching case would make this return null.
			String strType = null;
			
			switch ( this )
			{
				case VPN_TYPE_L2TP:
					strType = AField.getDeclaredField(getSamsungVpnAdminProfileClass(),"VPN_TYPE_L2TP").toString();
					break;
				case VPN_TYPE_L2TP_IPSEC_CRT:
					strType = AField.getDeclaredField(getSamsungVpnAdminProfileClass(),"VPN_TYPE_L2TP_IPSEC_CRT").toString();
					break;
				case VPN_TYPE_L2TP_IPSEC_PSK:
					strType = AField.getDeclaredField(getSamsungVpnAdminProfileClass(),"VPN_TYPE_L2TP_IPSEC_PSK").toString();
					break;
				case VPN_TYPE_PPTP:
					strType = AField.getDeclaredField(getSamsungVpnAdminProfileClass(),"VPN_TYPE_PPTP").toString();
					break;
			}
			
			return strType;
		}
	}
		  
	//Private Members
	private final static String TAG = "Samsung";

	//ctor
	public SamsungVpnAdminProfile(){
		
		try
		{
			// A null class means the platform lacks it, so the constructor returns early and
			// mConfigInstance stays null.
			Class<?> c = getSamsungVpnAdminProfileClass();
			if (c == null)
				return;
			// Reflection treats a null parameter-type array as empty, so this picks the public
			// no-argument constructor; the null argument array on the next line likewise passes no
			// arguments.
			Constructor<?> ctor = c.getConstructor((Class[])null);
			mConfigInstance = ctor.newInstance((Object[])null);
		}
		catch (SecurityException e) {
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
	 * Runs Class.forName on every call with no caching, and returns null after logging when
	 * loading fails; the constructor, every getter and Type.toString all go through here.
	 */
	static public Class<?> getSamsungVpnAdminProfileClass()
	{
		Class<?> myClass = null;
		
		try {
			myClass = Class.forName("android.app.enterprise.VpnAdminProfile");
		}catch (ClassNotFoundException e) {
			ALog.e(TAG, "ClassNotFoundException: " + e.getMessage());
		}
		catch (NullPointerException e) {
			ALog.e(TAG, "NullPointerException: " + e.getMessage());
		}
		catch (SecurityException e) {
			ALog.e(TAG, "SecurityException: " + e.getMessage());
		}
		
		return myClass;
	}
	
	//Functionality
	public boolean isSupported()
	{
		boolean support = false;
		
		if ( mConfigInstance != null )
			support = true;
		
		return support;
	}
	
	/**
	 * SamsungVpnPolicy.createProfile passes this platform object, not the wrapper, because the
	 * reflected method is looked up with the platform type as its parameter.
	 */
	public Object getConfigInstance()
	{
		return mConfigInstance;
	}
	
	public void setProfileName(String profileName)   //set the profileName
	{
		// The field name must match the platform field exactly; nothing here checks it before
		// AField writes to mConfigInstance.
		AField.setField(mConfigInstance , "profileName", profileName);
	}
	
	public String getProfileName()
	{
		String profileName = null;
		
		// The Field is looked up on the class anew on each call and then read from
		// mConfigInstance; an IOException is logged and null returned, so null can mean either an
		// unset field or a failed read.
		Field field = AField.getField(getSamsungVpnAdminProfileClass(),"profileName");
		
		try {
			profileName = (String) AField.getFieldValue(mConfigInstance,field);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		
		return profileName;
	}
	
	public void setServerName(String serverName) //set the VPN server name
	{
		AField.setField(mConfigInstance , "serverName", serverName);
	}
	
	public String getServerName()
	{
		String serverName = null;
		
		Field field = AField.getField(getSamsungVpnAdminProfileClass(),"serverName");
		
		try {
			serverName = (String) AField.getFieldValue(mConfigInstance,field);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		
		return serverName;
	}
	
	public void setUserName(String userName)    //set the User name
	{
		AField.setField(mConfigInstance , "userName", userName);
	}
	
	public String getUserName()
	{
		String userName = null;
		
		Field field = AField.getField(getSamsungVpnAdminProfileClass(),"userName");
		
		try {
			userName = (String) AField.getFieldValue(mConfigInstance,field);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		
		return userName;
	}
	
	public void setUserPassword(String userPassword)  //set the password
	{
		AField.setField(mConfigInstance , "userPassword", userPassword);
	}
	
	public String getUserPassword()
	{
		String userPassword = null;
		
		Field field = AField.getField(getSamsungVpnAdminProfileClass(),"userPassword");
		
		try {
			userPassword = (String) AField.getFieldValue(mConfigInstance,field);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		
		return userPassword;
	}
	
	public void setL2TPSecretEnable(boolean L2TPSecretEnable) //set the L2TP secret enable
	{
		// The two flag fields are written through setBooleanField, and their getters return a
		// boxed Boolean so a failed read can come back as null rather than false.
		AField.setBooleanField(mConfigInstance , "L2TPSecretEnable", L2TPSecretEnable);
	}
	
	public Boolean getL2TPSecretEnable()
	{
		Boolean L2TPSecretEnable = null;
		
		Field field = AField.getField(getSamsungVpnAdminProfileClass(),"L2TPSecretEnable");
		
		try {
			L2TPSecretEnable = (Boolean) AField.getFieldValue(mConfigInstance,field);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		
		return L2TPSecretEnable;
	}
	
	public void setL2TPSecret(String L2TPSecret) //set the L2TP secret
	{
		AField.setField(mConfigInstance , "L2TPSecret", L2TPSecret);
	}
	
	public String getL2TPSecret()
	{
		String L2TPSecret = null;
		
		Field field = AField.getField(getSamsungVpnAdminProfileClass(),"L2TPSecret");
		
		try {
			L2TPSecret = (String) AField.getFieldValue(mConfigInstance,field);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		
		return L2TPSecret;
	}
	
	public void setIPSecCaCertificate(String IPSecCaCertificate) //set the IPSec CA certificate
	{
		AField.setField(mConfigInstance , "IPSecCaCertificate", IPSecCaCertificate);
	}
	
	public String getIPSecCaCertificate()
	{
		String IPSecCaCertificate = null;
		
		Field field = AField.getField(getSamsungVpnAdminProfileClass(),"IPSecCaCertificate");
		
		try {
			IPSecCaCertificate = (String) AField.getFieldValue(mConfigInstance,field);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		
		return IPSecCaCertificate;
	}
	
	public void setIPSecPreSharedKey(String IPSecPreSharedKey) //set the IPSec pre-shared key
	{
		AField.setField(mConfigInstance , "IPSecPreSharedKey", IPSecPreSharedKey);
	}
	
	public String getIPSecPreSharedKey()
	{
		String IPSecPreSharedKey = null;
		
		Field field = AField.getField(getSamsungVpnAdminProfileClass(),"IPSecPreSharedKey");
		
		try {
			IPSecPreSharedKey = (String) AField.getFieldValue(mConfigInstance,field);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		
		return IPSecPreSharedKey;
	}
	
	public void setIPSecUserCertificate(String IPSecUserCertificate) //set the IPSec Usercertificate
	{
		AField.setField(mConfigInstance , "IPSecUserCertificate", IPSecUserCertificate);
	}
	
	public String getIPSecUserCertificate()
	{
		String IPSecUserCertificate = null;
		
		Field field = AField.getField(getSamsungVpnAdminProfileClass(),"IPSecUserCertificate");
		
		try {
			IPSecUserCertificate = (String) AField.getFieldValue(mConfigInstance,field);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		
		return IPSecUserCertificate;
	}
	
	public void setPPTPEncryptionEnable(boolean PPTPEncryptionEnable) //set the PPTP encryption enable
	{
		AField.setBooleanField(mConfigInstance , "PPTPEncryptionEnable", PPTPEncryptionEnable);
	}
	
	public Boolean getPPTPEncryptionEnable()
	{
		Boolean PPTPEncryptionEnable = null;
		
		Field field = AField.getField(getSamsungVpnAdminProfileClass(),"PPTPEncryptionEnable");
		
		try {
			PPTPEncryptionEnable = (Boolean) AField.getFieldValue(mConfigInstance,field);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		
		return PPTPEncryptionEnable;
	}
	
	public void setVpnType(Type vpnType) //set the VPN type
	{
		// Stores the text from Type.toString, not the enum name; a null vpnType throws
		// NullPointerException here before AField is reached.
		AField.setField(mConfigInstance , "vpnType", vpnType.toString());
	}
	
	public String getVpnType()
	{
		String vpnType = null;
		
		Field field = AField.getField(getSamsungVpnAdminProfileClass(),"vpnType");
		
		try {
			vpnType = (String) AField.getFieldValue(mConfigInstance,field);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		
		return vpnType;
	}
}
