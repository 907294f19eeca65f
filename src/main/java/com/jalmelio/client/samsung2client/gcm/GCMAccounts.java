/*
 * Static helpers shared by the GCM services. They list device accounts of the "com.google" type,
 * report whether that authenticator exists, send C2DM register and unregister requests to
 * GSF_PACKAGE, and keep the registration ID and a scan-status flag in ClientProperties. Because
 * state lives in static fields, createAccountList must run before getNumAccounts or
 * getFirstAccountName return current data. The pending flag set by register blocks further
 * requests until registerComplete clears it. Each property helper calls
 * ClientProperties.Initialize with the given context first.
 */
package com.jalmelio.client.samsung2client.gcm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.core.ClientProperties;

/**
 * Container for functions which accesses and AccountManager to remember the 
 * sender account for the GCM registrations and stores the registration id at 
 * local storage.
 * 
 */
public final class GCMAccounts 
{
	static final String 	TAG = "GCMAccounts:";
	
	public static final String PREF_NAME = "c2dm_registration";
	public static final String REQUEST_UNREGISTRATION_INTENT = "com.google.android.c2dm.intent.UNREGISTER";
	public static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
	public static final String GSF_PACKAGE = "com.google.android.gsf";
	public static final String EXTRA_SENDER = "sender";
	public static final String EXTRA_APPLICATION_PENDING_INTENT = "app";
	
	/**
	 * Read and then reset to true by GCMMessageService after each registration callback that is
	 * not retried.
	 */
	private static boolean mAutoConnect = true;
	private static Account mAccountList[] = null;
	private static int mNumAccounts = 0;
	private static boolean mPending = false;

	public static void createAccountList(Context context)
	{
		final AccountManager accountManager = AccountManager.get(context);
		
		mAccountList = accountManager.getAccountsByType("com.google");
		
		mNumAccounts = 0;
		for(Account a : mAccountList)
		{
			if(a.type.equals("com.google"))
				mNumAccounts++;
		}
	}
	
	public static boolean isC2dmCapable(Context context)
	{
		boolean isC2dmCapable = false;
		
		// Devices below API level 8 report false without querying the AccountManager.
		if(Build.VERSION.SDK_INT >= 8)
		{
			final AccountManager accountManager = AccountManager.get(context);

			final AuthenticatorDescription []authDescList = accountManager.getAuthenticatorTypes();

			for (AuthenticatorDescription authDesc : authDescList)
			{
				if(authDesc.type.equals("com.google"))
				{
					isC2dmCapable = true;
				}
			}
		}
		
		return isC2dmCapable;
	}
	
	public static boolean getAutoConnectEnabled()
	{
		return mAutoConnect;
	}
	
	public static void setAutoConnectEnabled(boolean autoConnect)
	{
		mAutoConnect = autoConnect;
	}
	
	public static int getNumAccounts()
	{
		return mNumAccounts;
	}
	
	public static String getFirstAccountName()
	{
		// Index 0 is read only when the count is positive; before createAccountList runs the count
		// is 0, so the result is null.
		return (mNumAccounts > 0) ? mAccountList[0].name : null;
	}
	
	public static void registerComplete()
	{
		mPending = false;
	}
	
	public static void register(Context context, String senderId) 
	{
		// A second call while a request is outstanding is dropped, even one with a different
		// sender ID; GCMMessageService calls registerComplete when the registration callback
		// arrives.
		if(!mPending)
		{
			Intent registrationIntent = new Intent(REQUEST_REGISTRATION_INTENT);
			registrationIntent.setPackage(GSF_PACKAGE);
			// The "app" extra carries a broadcast PendingIntent, which is how the registration
			// service identifies the requesting application.
			registrationIntent.putExtra(EXTRA_APPLICATION_PENDING_INTENT, PendingIntent.getBroadcast(context, 0, new Intent(), 0));
			registrationIntent.putExtra(EXTRA_SENDER, senderId);
			context.startService(registrationIntent);
			mPending = true;
		}
	}

	public static void unregister(Context context) 
	{
		Intent regIntent = new Intent(REQUEST_UNREGISTRATION_INTENT);
		regIntent.setPackage(GSF_PACKAGE);
		regIntent.putExtra(EXTRA_APPLICATION_PENDING_INTENT, PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		context.startService(regIntent);
	}
	
	public static void clearRegistrationId(Context context, boolean unregister)
	{
		ClientProperties.Initialize(context);
		// An empty ID is what getRegistrationID returns for "not registered", which
		// GCMAccountsService checks; the scan status is also reset to false.
		ClientProperties.set(PREF_NAME, "");
		if(unregister)
			unregister(context);
		
		ClientProperties.set(context.getString(R.string.c2dm_inventory_scan_status), Boolean.toString(false));
	}
	
	static void setRegistrationID(Context context, String registrationId)
	{
		ClientProperties.Initialize(context);
		ClientProperties.set(PREF_NAME, registrationId);
		ClientProperties.set(context.getString(R.string.c2dm_inventory_scan_status), Boolean.toString(false));
	}
	
	public static String getRegistrationID(Context context)
	{
		ClientProperties.Initialize(context);
		String registrationId = ClientProperties.get(PREF_NAME, "");
		return registrationId;
	}
	
	public static boolean getScanStatus(Context context)
	{
		ClientProperties.Initialize(context);

		String status = ClientProperties.get(context.getString(R.string.c2dm_inventory_scan_status), "");

		// A missing or empty value reads as false; Boolean.valueOf gives true only for "true",
		// ignoring case.
		if(status.length() > 0)
			return Boolean.valueOf(status);
		else
			return false;
	}

	public static void setScanStatus(Context context, boolean status)
	{
		ClientProperties.Initialize(context);
		ClientProperties.set(context.getString(R.string.c2dm_inventory_scan_status), Boolean.toString(status));
	}
}
