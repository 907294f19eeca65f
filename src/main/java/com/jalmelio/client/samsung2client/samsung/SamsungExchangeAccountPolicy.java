/*
 * Exposes Exchange account settings by calling same-named methods on the policy object in
 * mPolicyInstance through reflection. Each public method looks up its target by name and exact
 * parameter types with AMethod.getMethod, invokes it with AMethod.invokeMethod, then converts the
 * returned Object: ids go through Long.parseLong of its string form, flags through
 * Boolean.parseBoolean, and account arrays become SamsungAccount wrappers. An IOException from the
 * call is logged under the "Samsung" tag and replaced by a default (-1, 0, false or null) rather
 * than rethrown. Most methods take a long account id as their last argument, the same type that
 * getAccountId and addNewAccount return.
 */
package com.jalmelio.client.samsung2client.samsung;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.io.IOException;
import java.lang.reflect.Method;

public class SamsungExchangeAccountPolicy extends SamsungPolicyBase
{
	/**
	 * The single instance handed out by getInstance; it stays null until the first call.
	 */
	private static SamsungExchangeAccountPolicy mInstance = null;
	
	/**
	 * Private so that instances come only from getInstance.
	 */
	private SamsungExchangeAccountPolicy(Object policyInstance)
	{
		// mPolicyInstance, which every method below calls into, is inherited from
		// SamsungPolicyBase; this passes it the policy object and the name
		// "getExchangeAccountPolicy".
		super(policyInstance, "getExchangeAccountPolicy");
	}
	
	/**
	 * Builds the instance on the first call only. Later calls return that same object and ignore
	 * their policyInstance argument, so the object passed first is the one all methods work on.
	 */
	static SamsungExchangeAccountPolicy getInstance(Object policyInstance)
	{
		if ( mInstance == null ) {
			mInstance = new SamsungExchangeAccountPolicy(policyInstance);
			
		}
		return mInstance;
	}
	
	/**
	 * Void setters follow one pattern: look up the target with the exact signature, invoke it, and
	 * discard any result. When the call fails with IOException the failure is only logged, so the
	 * caller cannot tell it apart from success.
	 */
	public void setEmailAddress(String emailAddress, long accountID)
	{
		// The lookup matches exact parameter types, so long.class here must not become Long.class
		// or the target method will not be found.
		Method setEmailAddress = AMethod.getMethod(mPolicyInstance.getClass(), "setEmailAddress", new Class[]{String.class, long.class});
		 try {
			AMethod.invokeMethod(mPolicyInstance, setEmailAddress, emailAddress, accountID);
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
			
		}
	}
	
	/**
	 * Same void pattern, with a (boolean, long) signature.
	 */
	public void setSSL(boolean enableSSL, long accountID)
	{
		Method setSSL = AMethod.getMethod(mPolicyInstance.getClass(), "setSSL", new Class[]{boolean.class, long.class});
		try {
			AMethod.invokeMethod(mPolicyInstance, setSSL, enableSSL, accountID);
		} catch (IOException e) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
			 
		 }
	}
	
	/**
	 * Same void pattern, with a (String, long) signature.
	 */
	public void setPassword(String password, long accountID)
	{
		Method setPassword = AMethod.getMethod(mPolicyInstance.getClass(), "setPassword", new Class[]{String.class, long.class});
		try {
			AMethod.invokeMethod(mPolicyInstance, setPassword, password, accountID);
		} catch (IOException e) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
	}
	
	/**
	 * Same void pattern, with an (int, long) signature.
	 */
	public void setPastDaysToSync(int pastDaysToSync, long accountID)
	{
		Method setPastDaysToSync = AMethod.getMethod(mPolicyInstance.getClass(), "setPastDaysToSync", new Class[]{int.class, long.class});
		
		 try {
			AMethod.invokeMethod(mPolicyInstance, setPastDaysToSync, pastDaysToSync, accountID);
		} catch (IOException e) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
	}
	
	/**
	 * Returns -1 when the call fails or yields null. A result whose string form is not a number
	 * throws NumberFormatException, which is not caught here.
	 */
	public long getAccountId(String easDomain, String easUser, String activeSyncHost)
	{
		Method getAccountId = AMethod.getMethod(mPolicyInstance.getClass(), "getAccountId", new Class[]{String.class, String.class, String.class});
		Object obj;
		// Starts at -1 so that both an IOException and a null result leave the documented failure
		// value in place.
		long accountId = -1;
		try {
			obj = AMethod.invokeMethod(mPolicyInstance, getAccountId, easDomain, easUser, activeSyncHost);
			// Parsing the string form accepts any numeric wrapper the target returns, e.g. an
			// Integer 42 becomes "42" and then 42L.
			if (obj != null)
		    	accountId = Long.parseLong(obj.toString());
		} catch (IOException e) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		
		
		return accountId;
	}
	
	/**
	 * Returns the string form of whatever the target yields, or null when it yields null or the
	 * call throws IOException.
	 */
	public String getDeviceId()
	{
		// A null parameter array is passed for this no-argument lookup.
		Method getDeviceId = AMethod.getMethod(mPolicyInstance.getClass(), "getDeviceId", null);
		Object obj;
		String deviceID = null;
		try {
			obj = AMethod.invokeMethod(mPolicyInstance, getDeviceId);
			if (obj != null)
				deviceID = obj.toString();
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}	
		
		return deviceID;
	}

	public void sendAccountsChangedBroadcast()
	{
		// Starts as null so that it is still defined for the invoke below when the lookup throws.
		Method sendAccountsChangedBroadcast = null;
		
		try {
			// Only this lookup is guarded against NullPointerException. If it throws, the
			// exception is logged and the invoke below still runs with a null Method.
			sendAccountsChangedBroadcast = AMethod.getMethod(mPolicyInstance.getClass(), "sendAccountsChangedBroadcast", null);
	    } catch (NullPointerException e) {
			 ALog.e("Samsung", "NullPointerException: " + e.getMessage());
	    }
		
		try {
			AMethod.invokeMethod(mPolicyInstance, sendAccountsChangedBroadcast);
		} catch (IOException e) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
	}
	
	/**
	 * Same void pattern, with a (String, long) signature.
	 */
	public void setSenderName(String senderName, long accountID)
	{
		Method setSenderName = AMethod.getMethod(mPolicyInstance.getClass(), "setSenderName", new Class[]{String.class, long.class});
		
		try {
			AMethod.invokeMethod(mPolicyInstance, setSenderName, senderName, accountID);
		} catch (IOException e) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
	}
	
	/**
	 * Full form of addNewAccount. Returns the new account id, or -1 if the call fails, throws a
	 * RuntimeException or yields null, as the shorter overload does.
	 */
	public long addNewAccount(String displayName, String emailAddress, 
			String easUser, String easDomain, int syncLookback, int syncInterval, 
			boolean isDefault, String senderName, String protocolVersion, String signature, 
			boolean emailNotificationVibrateAlways, boolean emailNotificationVibrateWhenSilent,
			String serverAddress, boolean useSSL, boolean useTLS, boolean acceptAllCertificates,
			String serverPassword, String serverPathPrefix, int peakStartTime, int peakEndTime,
			int peakDays, int offPeakSyncSchedule, int roamingSyncSchedule, int reserved, int retrivalSize,
			int periodCalendar,  boolean isNotify, int syncContacts, int syncCalendar,
			byte[] certificate_data, String certificate_password )
	{
		// The 31 types must match, position by position, the argument order passed to invokeMethod
		// below. The unlabeled int.class in the 24th slot corresponds to the reserved argument.
		Method addNewAccount = AMethod.getMethod(mPolicyInstance.getClass(), 
				"addNewAccount", new Class[]{String.class, //dispalyName
											 String.class, //emailAddress
											 String.class, //user
											 String.class, //domain
											 int.class, // syncLookBack
											 int.class, // syncInterval
											 boolean.class, // isDefault
											 String.class, // senderName
											 String.class, // protocolVersion
											 String.class, // signature
											 boolean.class, // emailNotificationVibrateAlways
											 boolean.class, // emailNotificationVibrateWhenSilent
											 String.class, // serverAddress
											 boolean.class, // useSSL
											 boolean.class, // useTLS
											 boolean.class, // acceptAllCertificates
											 String.class, // serverPassword
											 String.class, // serverPathPrefix
											 int.class, // peakStartTime
											 int.class, // peakEndTime
											 int.class, // peakDays
											 int.class, // offpeakSyncSchedule
											 int.class, // roamingSyncSchedule
											 int.class,
											 int.class, // retrivalSize
											 int.class, // periodCalenadar
											 boolean.class, // isNotified
											 int.class, // syncContacts
											 int.class, // syncCalendar
											 byte[].class, // certificate
											 String.class}); // certificate password

		// Stays -1 on a RuntimeException or IOException from the call, or on a null result.
		long success = -1;
		
		try {
			Object oAccountID = null;
			// The inner catch turns a RuntimeException from the invoke into a logged failure and
			// leaves oAccountID null, so -1 is returned. The parse below sits outside that catch,
			// so a non-numeric id still throws NumberFormatException.
			try {
				oAccountID = AMethod.invokeMethod(mPolicyInstance, addNewAccount, 
											   displayName, emailAddress, easUser, easDomain, syncLookback,
											   syncInterval, isDefault, senderName, protocolVersion, signature,
											   emailNotificationVibrateAlways, emailNotificationVibrateWhenSilent,
											   serverAddress, useSSL, useTLS, acceptAllCertificates, 
											   serverPassword, serverPathPrefix, peakStartTime, peakEndTime,
											   peakDays, offPeakSyncSchedule, roamingSyncSchedule, reserved,
											   retrivalSize, periodCalendar, isNotify, 
											   syncContacts, syncCalendar, certificate_data, certificate_password );
			} catch (RuntimeException e) {
				 ALog.e("Samsung", "RuntimeException: " + e.getMessage());
			}
			
			// Example: a returned Long 1005 gives "1005" and then 1005L, which is returned as the
			// new account id.
			if ( oAccountID != null ) {
				String sAccountID = oAccountID.toString();
				
				success = Long.parseLong(sAccountID);
			}
		} catch (IOException e) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		
		return success;
	}
	
	/**
	 * Short overload: it looks up the 18-argument target method. Because the lookup is by exact
	 * types, this reaches a different method than the 31-type lookup above, even though both share
	 * the name.
	 */
	public long addNewAccount(String displayName, String emailAddress, String easUser, String easDomain,
			int syncLookback, int syncInterval, boolean isDefault, String senderName,
			String protocolVersion, String signature, boolean emailNotificationVibrateAlways,
			boolean emailNotificationVibrateWhenSilent, String serverAddress, boolean useSSL,
			boolean useTLS, boolean acceptAllCertificates, String serverPassword, String serverPathPrefix )
	{
		// The 18 types must stay in the same order as the arguments passed to the invoke below.
		Method addNewAccount = AMethod.getMethod(mPolicyInstance.getClass(), 
												"addNewAccount", new Class[]{String.class, //dispalyName
																			 String.class, //emailAddress
																			 String.class, //user
																			 String.class, //domain
																			 int.class, // syncLookBack
																			 int.class, // syncInterval
																			 boolean.class, // isDefault
																			 String.class, // senderName
																			 String.class, // protocolVersion
																			 String.class, // signature
																			 boolean.class, // emailNotificationVibrateAlways
																			 boolean.class, // emailNotificationVibrateWhenSilent
																			 String.class, // serverAddress
																			 boolean.class, // useSSL
																			 boolean.class, // useTLS
																			 boolean.class, // acceptAllCertificates
																			 String.class, // serverPassword
																			 String.class}); // serverPathPrefix
		
		// -1 marks failure, as in the longer overload. A RuntimeException from the call is not
		// caught here.
		long accountId = -1;
		try {
			Object oAccountID = AMethod.invokeMethod(mPolicyInstance, addNewAccount, 
													displayName, emailAddress, easUser, easDomain, syncLookback,
													syncInterval, isDefault, senderName, protocolVersion, signature,
													emailNotificationVibrateAlways, emailNotificationVibrateWhenSilent,
													serverAddress, useSSL, useTLS, acceptAllCertificates, 
													serverPassword, serverPathPrefix);
			
			// A null result keeps -1. A non-null, non-numeric result makes parseLong throw
			// NumberFormatException out of this method.
			if ( oAccountID != null ) {
				String sAccountID = oAccountID.toString();
				
				accountId = Long.parseLong(sAccountID);
			}
		} catch (IOException e) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		
		return accountId;
	}
	
	/**
	 * Returns the id parsed from the target's result. On IOException it returns 0, not -1 as the
	 * other id methods do, so callers checking for failure must test for 0 here.
	 */
	public long setAccountBaseParameters(String easUser, String easDomain, String email, String activeSyncHost, long id)
	{
		Method setAccountBaseParameters = AMethod.getMethod(mPolicyInstance.getClass(), "setAccountBaseParameters", new Class[]{String.class, String.class, String.class, String.class, long.class});
		long accountId = 0;
		try {
			
			// No null check: a null result makes toString throw NullPointerException, which is not
			// caught, because only IOException is caught.
			accountId = Long.parseLong(AMethod.invokeMethod(mPolicyInstance, setAccountBaseParameters, easUser, easDomain, email, activeSyncHost, id).toString());
			
		} catch (IOException e) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
	
		return accountId;
	}
	
	public void setDomain(String domain, long accountID)
	{
		Method setDomain = AMethod.getMethod(mPolicyInstance.getClass(), "setDomain", new Class[]{String.class, long.class});
		try {
			AMethod.invokeMethod(mPolicyInstance, setDomain, domain, accountID);
		} catch (IOException e) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
	}
	
	public void setHost(String host, long accountID)
	{
		Method setHost = AMethod.getMethod(mPolicyInstance.getClass(), "setHost", new Class[]{String.class, long.class});
		try {
			AMethod.invokeMethod(mPolicyInstance, setHost, host, accountID);
		} catch (IOException e) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
	}
	
	public void setUser(String user, long accountID)
	{
		Method setUser = AMethod.getMethod(mPolicyInstance.getClass(), "setUser", new Class[]{String.class, long.class});
		try {
			AMethod.invokeMethod(mPolicyInstance, setUser, user, accountID);
		} catch (IOException e) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
	}
	
	/**
	 * Boolean setters follow one pattern. Boolean.parseBoolean yields true only for "true" in any
	 * case, so "TRUE" gives true while "1" or "yes" give false. An IOException gives false. A null
	 * result throws NullPointerException from toString, and that exception reaches the caller.
	 */
	public boolean setAccountName(String accountName, long accountID)
	{
		Method setAccountName = AMethod.getMethod(mPolicyInstance.getClass(), "setAccountName", new Class[]{String.class, long.class});
		boolean bSetAccountName = false;
		try {
			bSetAccountName = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setAccountName, accountName, accountID).toString());
		} catch (IOException e) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		
		return bSetAccountName;
	}

	/**
	 * Same boolean pattern, with an (int, long) signature.
	 */
	public boolean setSyncInterval(int syncInterval, long accountID)
	{
		Method setSyncInterval = AMethod.getMethod(mPolicyInstance.getClass(), "setSyncInterval", new Class[]{int.class, long.class});
		boolean bSetSyncInterval = false;
		try {
			 bSetSyncInterval = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setSyncInterval, syncInterval, accountID).toString());
		} catch (IOException e) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return bSetSyncInterval;
	}
	
	/**
	 * Same boolean pattern, with a (String, long) signature.
	 */
	public boolean setProtocolVersion(String protocolVersion, long accountID)
	{
		Method setProtocolVersion = AMethod.getMethod(mPolicyInstance.getClass(), "setProtocolVersion", new Class[]{String.class, long.class});
		boolean bProtocolVersion = false;
		try {
			bProtocolVersion = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setProtocolVersion, protocolVersion, accountID).toString());
		} catch (IOException e) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		
		return bProtocolVersion;
	}
	
	/**
	 * Same boolean pattern, with a (String, long) signature.
	 */
	public boolean setSignature(String signature, long accountID)
	{
		Method setSignature = AMethod.getMethod(mPolicyInstance.getClass(), "setSignature", new Class[]{String.class, long.class});
		boolean bSetSignature = false;
		try {
			bSetSignature = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setSignature, signature, accountID).toString());
		} catch (IOException e) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		
		return bSetSignature;
	}
	
	/**
	 * Same boolean pattern, with a (boolean, long) signature.
	 */
	public boolean setAlwaysVibrateOnEmailNotification(boolean enable, long accountID)
	{
		Method setAlwaysVibrateOnEmailNotification = AMethod.getMethod(mPolicyInstance.getClass(), "setAlwaysVibrateOnEmailNotification", new Class[]{boolean.class, long.class});
		boolean bSetAlwaysVibrateOnEmailNotification = false;
		try {
			bSetAlwaysVibrateOnEmailNotification = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setAlwaysVibrateOnEmailNotification, enable, accountID).toString());
		} catch (IOException e) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		
		return bSetAlwaysVibrateOnEmailNotification;
	}	
	
	/**
	 * Same boolean pattern, with a (boolean, long) signature.
	 */
	public boolean setSilentVibrateOnEmailNotification(boolean enable, long accountID)
	{
		Method setSilentVibrateOnEmailNotification = AMethod.getMethod(mPolicyInstance.getClass(), "setSilentVibrateOnEmailNotification", new Class[]{boolean.class, long.class});
		boolean bSilentVibrateOnEmailNotification = false;
		try {
			bSilentVibrateOnEmailNotification = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setSilentVibrateOnEmailNotification, enable, accountID).toString());
		} catch (IOException e) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		
		return bSilentVibrateOnEmailNotification;
	}
	
	/**
	 * Same boolean pattern, with a (boolean, long) signature.
	 */
	public boolean setTLS(boolean enable, long accountID)
	{
		Method setTLS = AMethod.getMethod(mPolicyInstance.getClass(), "setTLS", new Class[]{boolean.class, long.class});
		boolean bSetTLS = false;
		try {
			bSetTLS = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setTLS, enable, accountID).toString());
		} catch (IOException e) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		
		return bSetTLS;
	}
	
	/**
	 * Same boolean pattern, with a (boolean, long) signature.
	 */
	public boolean setAcceptAllCertificates(boolean enable, long accountID)
	{
		Method setAcceptAllCertificates = AMethod.getMethod(mPolicyInstance.getClass(), "setAcceptAllCertificates", new Class[]{boolean.class, long.class});
		boolean bSetAcceptAllCertificates = false;
		try {
			bSetAcceptAllCertificates = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setAcceptAllCertificates, enable, accountID).toString());
		} catch (IOException e) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		
		return bSetAcceptAllCertificates;
	}
	
	/**
	 * Same boolean pattern, with the account id as the only argument.
	 */
	public boolean deleteAccount(long accountID)
	{
		Method deleteAccount = AMethod.getMethod(mPolicyInstance.getClass(), "deleteAccount", new Class[]{long.class});
		boolean bDeleteAccount = false;
		try
		{
			bDeleteAccount = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, deleteAccount, accountID).toString());
		}
		catch ( IOException e ) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		
		return bDeleteAccount;
	}
	
	/**
	 * Void pattern that passes the certificate bytes, their password and the account id as
	 * (byte[], String, long).
	 */
	public void setClientAuthCert( byte[] certData,
									String password,
									long accId ) 
	{
		Method setClientAuthCert = AMethod.getMethod(mPolicyInstance.getClass(),
														"setClientAuthCert",
														new Class[]{byte[].class,
																	String.class,
																	long.class} );
		try {
			AMethod.invokeMethod(mPolicyInstance,
									setClientAuthCert, 
									certData,
									password, 
									accId );
		} catch (IOException e) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
	}
	
	/**
	 * Same boolean pattern, with the account id as the only argument.
	 */
	public boolean setAsDefaultAccount( long accId )
	{
		Method setAsDefaultAccount = AMethod.getMethod(mPolicyInstance.getClass(), "setAsDefaultAccount", new Class[]{long.class});
		boolean bDefaultAccount = false;
		try
		{
			bDefaultAccount = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setAsDefaultAccount, accId).toString());
		}
		catch ( IOException e ) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		
		return bDefaultAccount;
	}
	
	/**
	 * Same boolean pattern. The three int values and the id are passed in the order (peakDays,
	 * peakStartMinute, peakEndMinute, accId), which must match the looked-up signature.
	 */
	public boolean setSyncPeakTimings( int peakDays,
			int peakStartMinute,
			int peakEndMinute,
			long accId )
	{
		Method setSyncPeakTimings =	AMethod.getMethod(mPolicyInstance.getClass(), "setSyncPeakTimings", new Class[]{int.class, int.class, int.class, long.class});
		boolean bSetSyncPeakTimings = false;
		try
		{
			bSetSyncPeakTimings = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setSyncPeakTimings, peakDays, peakStartMinute, peakEndMinute, accId).toString());
		}
		catch ( IOException e ) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		
		return bSetSyncPeakTimings;
	}
	
	/**
	 * Same boolean pattern, with three int schedules followed by the account id.
	 */
	public boolean setSyncSchedules(int peakSyncSchedule,
									  int offPeakSyncSchedule, 
									  int roamingSyncSchedule,
									  long accId) 
	{
		Method setSyncSchedules =	AMethod.getMethod(mPolicyInstance.getClass(), "setSyncSchedules", new Class[]{int.class, int.class, int.class, long.class});
		boolean bSetSyncSchedules = false;
		try
		{
			bSetSyncSchedules = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setSyncSchedules, peakSyncSchedule, offPeakSyncSchedule, roamingSyncSchedule, accId).toString());
		}
		catch ( IOException e ) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		
		return bSetSyncSchedules;
	}
	
	/**
	 * Same boolean pattern. The four flags are passed in calendar, contacts, tasks, notes order,
	 * ahead of the id.
	 */
	public boolean setDataSyncs(boolean syncCalendar,
								  boolean syncContacts,
								  boolean syncTasks,
								  boolean syncNotes,
								  long accId)
	{
		Method setDataSyncs =	AMethod.getMethod(mPolicyInstance.getClass(), "setDataSyncs", new Class[]{boolean.class, boolean.class, boolean.class, boolean.class, long.class});
		boolean bSetDataSyncs = false;
		try
		{
			bSetDataSyncs = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setDataSyncs, syncCalendar, syncContacts, syncTasks, syncNotes, accId).toString());
		}
		catch ( IOException e ) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		
		return bSetDataSyncs;
	}
		
	/**
	 * Returns null when the call throws IOException or yields null. Otherwise it returns an array
	 * with one SamsungAccount per element, in the target's order; an empty result gives an empty
	 * array, not null.
	 */
	public SamsungAccount[] getAllEASAccounts() {
		Method getAllEASAccounts = AMethod.getMethod(mPolicyInstance.getClass(), "getAllEASAccounts", null);
		SamsungAccount[] accounts = null;
		Object o;
		try {
			o = AMethod.invokeMethod(mPolicyInstance, getAllEASAccounts);
			if ( o != null ) {
				// The cast assumes the target returns an object array. Any other type throws
				// ClassCastException, which is not caught.
				Object[] oo = (Object[])o;
				accounts = new SamsungAccount[oo.length];
				for ( int i = 0; i < oo.length; i++ ) {
					// Each raw element is wrapped as it is, e.g. a 3-element result gives
					// accounts[0..2], each built from oo[i].
					SamsungAccount sam_account = new SamsungAccount(oo[i]);
					accounts[i] = sam_account;
				}
			}
		} catch (IOException e) {
			 ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		
		return accounts;
	}
}
