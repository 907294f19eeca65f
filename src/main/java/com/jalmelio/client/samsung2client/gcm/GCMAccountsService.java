/*
 * Runs when an account broadcast is forwarded here. It rebuilds the static account list and, if
 * accounts exist but no registration ID is stored, either registers with the configured sender
 * account or clears the registration and unregisters. Any exception is logged and swallowed.
 */
package com.jalmelio.client.samsung2client.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.tools.ALog;

/**
 * Service class to process device account changes and register
 * or unregister the C2DM ID accordingly.
 * 
 */
public class GCMAccountsService extends IntentService
{
	private static final String TAG = "C2DM";
	
	public GCMAccountsService()
	{
		super("GCMAccountsService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		try
		{
			ALog.i(TAG, "Device Account information has changed");
			final Context context = (Context) this.getApplication().getApplicationContext();
            if(context != null)
            {
            	GCMAccounts.createAccountList(context);
            	int numAccounts = GCMAccounts.getNumAccounts();
            	
            	String registrationID = GCMAccounts.getRegistrationID(context);
            	// Acts only when at least one account exists and the stored ID equals the empty
            	// string resource; an existing ID is left alone.
            	if((numAccounts > 0) && (registrationID.equals(this.getString(R.string.empty))))
            	{
            		ALog.i(TAG, "No registration ID exists");
            		
            		// This read relies on getRegistrationID above having already called
            		// ClientProperties.Initialize; an empty sender account leads to unregistering.
            		String sendAccountString = ClientProperties.get(getString(R.string.c2dm_role_account_name_pref), getString(R.string.empty));
            		if(!sendAccountString.equals(this.getString(R.string.empty)))
            		{
            			ALog.i(TAG, "Registering for C2DM ID");
            			GCMAccounts.register(context, sendAccountString);
            		}
            		else
            		{
            			ALog.i(TAG, "No send account specified, unregistering C2DM ID");
            			GCMAccounts.clearRegistrationId(context, true);
            		}
            	}
            }
		}
		catch(Exception ex)
		{
			ALog.e(TAG, "Error while receiving Account broadcast");
		}
	}
}
