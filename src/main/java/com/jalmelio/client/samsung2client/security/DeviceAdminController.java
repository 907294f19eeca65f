/*
 * Reacts to device-administrator events from the system and carries out device-policy commands
 * that arrive as broadcasts. The outer receiver handles admin enable, disable and password events.
 * It shows toasts, keeps counters and flags in ClientProperties and restarts RemediationService.
 * On enable it also broadcasts function 18 to the nested Controller, so the stored password policy
 * is applied again. Controller reads an integer "function" extra and dispatches to lock, unlock,
 * wipe, encryption and password-policy methods; most of them read their target value from
 * ClientProperties and act only when the policy manager is supported and this admin is active.
 * Controller's fields are filled in onReceive, so its methods expect that call to have run first
 * on the same instance.
 */
package com.jalmelio.client.samsung2client.security;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.jalmelio.client.samsung2client.JalmelioSessionThread;
import com.jalmelio.client.samsung2client.AlarmScheduler;
import com.jalmelio.client.samsung2client.LG.LGApplicationPolicy;
import com.jalmelio.client.samsung2client.LG.LGDevicePolicy;
import com.jalmelio.client.samsung2client.OnAlarmReceiver;
import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.RemediationService;
import com.jalmelio.client.samsung2client.StatusUI;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.mmep.MMEPReceiverService;
import com.jalmelio.client.samsung2client.motorola.app.admin.MotorolaController;
import com.jalmelio.client.samsung2client.samsung.SamsungAccountManager;
import com.jalmelio.client.samsung2client.samsung.SamsungDevicePolicyManager;
import com.jalmelio.client.samsung2client.samsung.SamsungPasswordPolicy;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.SessionLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class DeviceAdminController extends DeviceAdminReceiver
{
	private static final String TAG = "Security";

    void showToast(Context context, CharSequence msg) 
    {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEnabled(Context context, Intent intent) 
    {
		// Must come before the get and set calls below, which read and write the stored
		// preferences.
		ClientProperties.Initialize(context);
        showToast(context, context.getString(R.string.DeviceAdmin_enabled));    
        String conPref = context.getString(R.string.connect_after_install_pref);
		String connect_after_install_pref = ClientProperties.get(conPref, "0");
		String userPromptsCompletePref = context.getString(R.string.user_prompts_complete);
		// user_prompts_complete defaults to "1", so a missing value does not block the connect,
		// while connect_after_install defaults to "0", so connecting happens only when it was
		// explicitly set.
		String user_prompts_complete = ClientProperties.get(userPromptsCompletePref,"1");
		if (connect_after_install_pref.equals("1") && user_prompts_complete.equals("1"))
		{
			// Cleared before acting, so the connect below happens once after install and not on
			// each later enable.
			ClientProperties.set(conPref, "0");
	
	        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        // Only the top task is asked for; the package of its base activity shows whether this
	        // app is what the user is looking at.
	        List<RunningTaskInfo> taskList = am.getRunningTasks(1);   
			ComponentName cn = taskList.get(0).baseActivity;
			String currentActivityPackageName = cn.getPackageName();
			// When the app's own UI is in front, the status screen is opened; otherwise a session
			// thread is started in the background without showing any UI.
			if (currentActivityPackageName.equalsIgnoreCase(context.getPackageName()) == true)
			{
				Intent i = new Intent(context, StatusUI.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			else			
			{
				JalmelioSessionThread jalmelioSessionThread = new JalmelioSessionThread(context, 0);
				jalmelioSessionThread.start();			
			}
		}
		
		// The remediation service is started on every enable, whichever branch ran above.
		Intent svcIntent = new Intent(context, RemediationService.class);
		svcIntent.setAction("com.jalmelio.client.samsung2client.action.REMEDIATION_SERVICE");
		context.startService(svcIntent);
		
		// Reapply the stored password policy
		Intent serviceIntent = new Intent(context,Controller.class);
		// Controller.onReceive treats 18 as reapplyPasswordPolicy, which does nothing unless
		// PasswordSecurity.EnableRequired is true.
		serviceIntent.setAction("DEVICE_ADMIN");
		serviceIntent.putExtra("function", 18);
		context.sendBroadcast(serviceIntent);
		
		//MMEP:Try to import Samsung MMEP Policies
		Intent i = new Intent(context, MMEPReceiverService.class);
		i.setAction("com.Android.MMEP.IMPORT_POLICIES");
		context.startService(i);
		
		//Start Samsung Account Service.
		SamsungAccountManager.requestServiceStart(context);
		
		/* Set Jalmelio Client permissions on LG Devices */
		LGApplicationPolicy LGAP = new LGApplicationPolicy(context);
		LGAP.setJalmelioPermissions();		
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) 
    {
        // The system shows this text in the confirmation dialog when the user tries to deactivate
        // the admin.
        return context.getString(R.string.disable_admin_warning);
    }
    
    @Override
    public void onDisabled(Context context, Intent intent) 
    {
    	// Remediation is rerun after admin rights are lost, and the Samsung account service
    	// requested in onEnabled is stopped.
    	Intent svcIntent = new Intent(context, RemediationService.class);
		svcIntent.setAction("com.jalmelio.client.samsung2client.action.REMEDIATION_SERVICE");
		context.startService(svcIntent);
		
		context.stopService(new Intent(context, SamsungAccountManager.class));		
    }

    @Override 
    public void onPasswordChanged(Context context, Intent intent) 
    {
        showToast(context, context.getString(R.string.DeviceAdmin_password_change));
        
        ClientProperties.Initialize(context);
        // A successful change restarts the prompt counter at zero, the same reset
        // onPasswordSucceeded does.
        ClientProperties.set("Password_Prompt_Count", 0);
        
        Intent svcIntent = new Intent(context, RemediationService.class);
		svcIntent.setAction("com.jalmelio.client.samsung2client.action.REMEDIATION_SERVICE");
		context.startService(svcIntent);
        
        // Restrictions are rechecked only when the PolicyRestriction flag, default false, is set.
        if (ClientProperties.get("PolicyRestriction", false))
        {
        	Intent cPIntent = new Intent(context, PolicyRestrictionService.class);
        	cPIntent.setAction("com.jalmelio.client.samsung2client.PolicyRestrictionService.CHECK_RESTRICTIONS");
			context.startService(cPIntent);	
        }       
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) 
    {
        showToast(context, context.getString(R.string.DeviceAdmin_password_failed));
    }

    @Override
    public void onPasswordExpiring(Context context, Intent intent) 
    {
        showToast(context, context.getString(R.string.DeviceAdmin_password_expired));
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) 
    {
        showToast(context, context.getString(R.string.DeviceAdmin_password_success));
        
        ClientProperties.Initialize(context);
        // Same counter reset, remediation restart and optional restriction check as
        // onPasswordChanged.
        ClientProperties.set("Password_Prompt_Count", 0);
        
        Intent svcIntent = new Intent(context, RemediationService.class);
		svcIntent.setAction("com.jalmelio.client.samsung2client.action.REMEDIATION_SERVICE");
		context.startService(svcIntent);
        
        if (ClientProperties.get("PolicyRestriction", false))
        {
        	Intent cPIntent = new Intent(context, PolicyRestrictionService.class);
        	cPIntent.setAction("com.jalmelio.client.samsung2client.PolicyRestrictionService.CHECK_RESTRICTIONS");
			context.startService(cPIntent);	
        }
    }
    
    /**
     * Executes one policy command for each DEVICE_ADMIN broadcast it receives.
     */
    public static class Controller extends BroadcastReceiver
    {
    	final static int RESULT_ENABLE = 1;
    	
    	/**
    	 * These are set anew on every DEVICE_ADMIN broadcast in onReceive; the public methods
    	 * below read them and so assume onReceive has already run on this instance.
    	 */
    	ActivityManager mAM;
    	ADevicePolicyManager mDPM;
    	ComponentName mDeviceAdminController; 
    	private Context mContext = null;
    	
    	/**
    	 * True only for a non-null, non-empty string, which separates a real stored value from an
    	 * empty one.
    	 */
    	private boolean validateStr(String str)
    	{
    		return str != null && str.length() > 0;
    	}
    	
    	@Override
    	public void onReceive(Context context, Intent intent)
    	{
    		mContext = context;
    		// Any other action, or a null intent, is ignored.
    		if (intent != null && "DEVICE_ADMIN".equals(intent.getAction()))
			{
				String password = null;			
				// With no extras, fun stays 0, which matches no branch below, so nothing happens.
				int fun = 0;
				
				Bundle bundle = intent.getExtras();
				if (bundle != null)
				{
					password = bundle.getString("password");
					fun = bundle.getInt("function");
				}
				
				// A new wrapper is built on each broadcast and handed to Core.
				mDPM = new ADevicePolicyManager(context.getSystemService(Context.DEVICE_POLICY_SERVICE));
				Core.setDevicePolicyManager(mDPM);
				
				if (mDPM.isSupported())
				{
					mAM = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
					mDeviceAdminController = new ComponentName(context, DeviceAdminController.class);
					// Function codes: 1 lock with an optional new password, 2 unlock, 3 ask the
					// user to enable the admin, 4 wipe, 13 encrypt, 14 maximum lock time, 5
					// password settings chosen by the bundle, 15 expiry, 6 maximum failed
					// attempts, 9 force a password change, 8 check the password, 18 reapply the
					// stored policy; any other value is ignored.
					if (1 == fun)
						forceLock(password);
					else if (2 == fun)
						forceUnlock();
					else if (3 == fun)
					{
						// The enable screen is launched only while the admin is not yet active,
						// which is the one branch that does not require active admin rights.
						if(mDPM.isAdminActive(mDeviceAdminController) == false)
						{
			            	Intent intentTmp = new Intent(context, DeviceEnableActivity.class);
			            	intentTmp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intentTmp);	            	
						}
					}
					else if (4 == fun)
					{
						// The Motorola SD wipe is tried first. Then LG devices get a full
						// storage-card wipe, and all other devices go to wipeDeviceData, which
						// tries the Motorola wipe again before wiping the device.
						MotorolaController.WipeSD(context);
						LGDevicePolicy LGDP = new LGDevicePolicy(context);
						if (LGDP.isSupported())
							LGDP.fullStorageCardWipe();
						else
							wipeDeviceData(context);
					}
					else if (13 == fun)
					{
						encryptStorage(context);
					}
					else if (14 == fun)
					{
						setMaxTimeTillLock();
					}	
					else if (5 == fun)
					{
						// bundle is the broadcast's extras; its boolean flags pick which settings
						// are applied.
						setPasswordSettings(context, bundle);
					}
					else if (15 == fun)
					{
						setPasswordExpireTimeout();
					}
					else if (6 == fun)
					{
						setMaximumPasswordAttempts();
					}
					else if (9 == fun)
					{
						forcePassword(context);
					}
					else if (8 == fun)
					{
						checkPassword(context);
					}
					else if (18 == fun)
					{
						reapplyPasswordPolicy(context);
					}
				}
			}
		}
    	
    	private void reapplyPasswordPolicy(Context context)
    	{
    		if (mDPM.isSupported() && mDPM.isAdminActive(mDeviceAdminController))
    		{
    			// Nothing is reapplied unless a password is marked as required.
    			if (ClientProperties.get("PasswordSecurity.EnableRequired", false))
    			{
    				// Every flag is set, so setPasswordSettings reapplies quality, length, history
    				// and all complexity minimums from ClientProperties.
    				Bundle bundle = new Bundle();
    				bundle.putBoolean("PasswordSecurity.PasswordQuality", true);
    				bundle.putBoolean("PasswordSecurity.MinPasswordSymbols", true);
    				bundle.putBoolean("PasswordSecurity.MinPasswordLetters", true);
    				bundle.putBoolean("PasswordSecurity.MinPasswordLowercase", true); 
    				bundle.putBoolean("PasswordSecurity.MinPasswordNonLetter", true);
    				bundle.putBoolean("PasswordSecurity.MinPasswordNumeric", true);
    				bundle.putBoolean("PasswordSecurity.MinPasswordUppercase", true);
    				bundle.putBoolean("PasswordSecurity.MinPasswordLength", true);
    				bundle.putBoolean("PasswordSecurity.PasswordHistoryLength", true);    				
    				setPasswordSettings(context, bundle);
    			}
    		}    		
    	}
    	
    	// Returns -9999 when the key is missing or not a number
    	private int getIntFromKey(String key)
    	{
    		// Because the default passed to get is also "-9999", a missing key parses to the
    		// sentinel, and a stored "abc" or "" yields it too, so callers skip the setting; a
    		// value actually stored as -9999 cannot be told apart from these cases.
    		int retval = -9999;
			StringBuilder sbTmp = new StringBuilder();  			
			ClientProperties.get(key, sbTmp, "-9999");
			String sTmp = sbTmp.toString();
			if (validateStr(sTmp))
			{
				try { retval = Integer.parseInt(sTmp);} catch (NumberFormatException e) {}
			}    	
			
			return retval;
    	}
		
    	public void encryptStorage(Context context)
    	{
    		if (mDPM.isSupported() && mDPM.isAdminActive(mDeviceAdminController))
    		{
    			// Status values are DevicePolicyManager constants; ACTIVE and ACTIVATING both fall
    			// through to the last branch.
    			int status = mDPM.getStorageEncryptionStatus();
    			ClientProperties.Initialize(context);
    			if (status == DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED)
    			{
    				SessionLog.InfoMsg("Device does not support storage encryption");
    			}
    			else if (status == DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE)
    			{
    				// Encryption is requested for this admin, then EncryptStorageActivity is
    				// launched with NEW_TASK, which Android requires when an activity is started
    				// from a non-activity context.
    				mDPM.setStorageEncryption(mDeviceAdminController, true);
    				
    				Intent intent = new Intent(context, EncryptStorageActivity.class);
    				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
					context.startActivity(intent);
					
    				ClientProperties.set("PasswordSecurity.StorageEncrypt", true);
    			}
    			else
    			{
    				if (ClientProperties.get("PasswordSecurity.StorageEncrypt", true))
    				{
    					ClientProperties.set("PasswordSecurity.StorageEncrypt", false);
    				}
    			}
    		}
    	}
		
    	public void setPasswordSettings(Context ctx, Bundle bundle)
    	{
    		if (mDPM.isSupported() && mDPM.isAdminActive(mDeviceAdminController))
    		{    			
				// Each flag defaults to false, so a key missing from the bundle leaves that
				// setting untouched.
				boolean bPasswordQuality = bundle.getBoolean("PasswordSecurity.PasswordQuality", false);
				boolean bMinPasswordLength = bundle.getBoolean("PasswordSecurity.MinPasswordLength", false);
				boolean bPasswordHistoryLength = bundle.getBoolean("PasswordSecurity.PasswordHistoryLength", false);
				boolean bMinPasswordSymbols = bundle.getBoolean("PasswordSecurity.MinPasswordSymbols", false);
				boolean bMinPasswordLetters = bundle.getBoolean("PasswordSecurity.MinPasswordLetters", false);
				boolean bMinPasswordLowercase = bundle.getBoolean("PasswordSecurity.MinPasswordLowercase", false);
				boolean bMinPasswordNonLetter = bundle.getBoolean("PasswordSecurity.MinPasswordNonLetter", false);
				boolean bMinPasswordNumeric = bundle.getBoolean("PasswordSecurity.MinPasswordNumeric", false);				
				boolean bMinPasswordUppercase = bundle.getBoolean("PasswordSecurity.MinPasswordUppercase", false);
				
				// PQ starts as the quality currently set for this admin and is replaced by the
				// stored quality when that is applied, so the complexity checks below use the
				// quality in force after this call.
				int PQ = mDPM.getPasswordQuality(mDeviceAdminController);
				if (bPasswordQuality)
					PQ = setPasswordQuality();
				
				if (bMinPasswordLength)
					setMinimumPasswordLength();
				
				if (bPasswordHistoryLength)
					setPasswordHistory();
				
				if (bMinPasswordSymbols)
				{
					// Complexity minimums are applied only under COMPLEX quality. Under any other
					// quality, the device's current minimum is written back to ClientProperties
					// instead, so the stored value matches the device. For example, with
					// Alphanumeric quality and a device symbol minimum of 0, the stored
					// MinPasswordSymbols becomes "0".
					if (PQ == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX)
						setMinPasswordSymbols();
					else
					{
						int val = mDPM.getPasswordMinimumSymbols(mDeviceAdminController);
						ClientProperties.set("PasswordSecurity.MinPasswordSymbols", Integer.toString(val));
					}
				}
				
				if (bMinPasswordLetters)
				{
					if (PQ == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX)
						setMinPasswordLetters();
					else
					{
						int val = mDPM.getPasswordMinimumLetters(mDeviceAdminController);
						ClientProperties.set("PasswordSecurity.MinPasswordLetters", Integer.toString(val));
					}
				}
				
				if (bMinPasswordLowercase)
				{
					if (PQ == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX)
						setMinPasswordLowercase();
					else
					{
						int val = mDPM.getPasswordMinimumLowerCase(mDeviceAdminController);
						ClientProperties.set("PasswordSecurity.MinPasswordLowercase", Integer.toString(val));
					}
				}
				
				if (bMinPasswordNonLetter)
				{
					if (PQ == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX)
						setMinPasswordNonLetter();
					else
					{
						int val = mDPM.getPasswordMinimumNonLetter(mDeviceAdminController);
						ClientProperties.set("PasswordSecurity.MinPasswordNonLetter", Integer.toString(val));
					}
				}				

				if (bMinPasswordNumeric)
				{
					if (PQ == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX)
						setMinPasswordNumeric();
					else
					{
						int val = mDPM.getPasswordMinimumNumeric(mDeviceAdminController);
						ClientProperties.set("PasswordSecurity.MinPasswordNumeric", Integer.toString(val));
					}
				}
				
				if (bMinPasswordUppercase)
				{
					if (PQ == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX)
						setMinPasswordUppercase();
					else
					{
						int val = mDPM.getPasswordMinimumUpperCase(mDeviceAdminController);
						ClientProperties.set("PasswordSecurity.MinPasswordUppercase", Integer.toString(val));
					}
				}				

				// Once the new rules are in place, a current password that no longer meets them
				// triggers forcePassword.
				if (!Core.isPasswordSufficient())
					forcePassword(ctx);
    		}			
			
			// Cleared even when nothing was applied because the manager is unsupported or the
			// admin inactive.
			ClientProperties.set("PasswordChangesPending", false);			
    	}
    	
    	public void setMaxTimeTillLock()
    	{
    		if (mDPM.isSupported() && mDPM.isAdminActive(mDeviceAdminController))
    		{			
				// The value goes straight to setMaximumTimeToLock, which takes milliseconds.
				int num = getIntFromKey("PasswordSecurity.MaxTimeTillLock");
				if (-9999 != num)
					mDPM.setMaximumTimeToLock(mDeviceAdminController, num);					
    		}
    	}

    	/**
    	 * Like the other single-value setters: read the stored integer, skip it if it is the -9999
    	 * sentinel, otherwise apply it to this admin.
    	 */
    	public void setMinPasswordSymbols()
    	{
    		if (mDPM.isSupported() && mDPM.isAdminActive(mDeviceAdminController))
    		{			
				int num = getIntFromKey("PasswordSecurity.MinPasswordSymbols");
				if (-9999 != num)
					mDPM.setPasswordMinimumSymbols(mDeviceAdminController, num);
    		}
    	}
    	
    	public void setMinPasswordLetters()
    	{
    		if (mDPM.isSupported() && mDPM.isAdminActive(mDeviceAdminController))
    		{			
				int num = getIntFromKey("PasswordSecurity.MinPasswordLetters");
				if (-9999 != num)
					mDPM.setPasswordMinimumLetters(mDeviceAdminController, num);
    		}
    	}
    	
    	public void setMinPasswordLowercase()
    	{
    		if (mDPM.isSupported() && mDPM.isAdminActive(mDeviceAdminController))
    		{			
				int num = getIntFromKey("PasswordSecurity.MinPasswordLowercase");
				if (-9999 != num)
					mDPM.setPasswordMinimumLowerCase(mDeviceAdminController, num);
    		}
    	}
    	
    	public void setMinPasswordNonLetter()
    	{
    		if (mDPM.isSupported() && mDPM.isAdminActive(mDeviceAdminController))
    		{			
				int num = getIntFromKey("PasswordSecurity.MinPasswordNonLetter");
				if (-9999 != num)
					mDPM.setPasswordMinimumNonLetter(mDeviceAdminController, num);
    		}
    	}    		
    	
    	public void setMinPasswordNumeric()
    	{
    		if (mDPM.isSupported() && mDPM.isAdminActive(mDeviceAdminController))
    		{			
				int num = getIntFromKey("PasswordSecurity.MinPasswordNumeric");
				if (-9999 != num)
					mDPM.setPasswordMinimumNumeric(mDeviceAdminController, num);
    		}
    	}
    	
    	public void setMinPasswordUppercase()
    	{
    		if (mDPM.isSupported() && mDPM.isAdminActive(mDeviceAdminController))
    		{			
				int num = getIntFromKey("PasswordSecurity.MinPasswordUppercase");
				if (-9999 != num)
					mDPM.setPasswordMinimumUpperCase(mDeviceAdminController, num);
    		}
    	}    	
    	
    	public void setPasswordExpireTimeout()
    	{
    		if (mDPM.isSupported() && mDPM.isAdminActive(mDeviceAdminController))
    		{			
				int num = getIntFromKey("PasswordSecurity.PasswordExpirationTimout");
				if (-9999 == num)
					return;
				
				// Days to milliseconds
				long numDays = num * 86400000L;
				// For 90 days, 90 * 86400000L = 7,776,000,000 ms; the long literal makes the
				// product a long, so it does not overflow int. A value of 0 leaves the device
				// timeout as it is and only cancels the alarm.
				if (numDays != 0)
				{
					mDPM.setPasswordExpirationTimeout(mDeviceAdminController, numDays);
					
					// Schedule the password expiration alarm without repeat.
					startPasswordExpirationAlarm(numDays);	
				}
				else
				{	
					resetPasswordExpirationAlarm();	
				}
    		}
    	}
    	
    	/**
    	 * Schedules a non-repeating alarm named "onPasswordExpiring" that targets OnAlarmReceiver,
    	 * with timer as the delay; resetPasswordExpirationAlarm cancels the alarm under the same
    	 * name, so the two names must stay identical.
    	 */
    	private void startPasswordExpirationAlarm(long timer)
		{
			// The scheduler is initialised lazily with mContext, which onReceive sets, so this
			// helper also depends on onReceive having run.
			if ( !AlarmScheduler.isInitialized())
			{	
				AlarmScheduler.initialize(mContext, OnAlarmReceiver.class);
			}
			
			Intent forcePasswordExpiration = new Intent(mContext, OnAlarmReceiver.class);						
			AlarmScheduler.scheduleIntent("onPasswordExpiring", forcePasswordExpiration, timer, false);
			// The schedule is saved after every change; resetPasswordExpirationAlarm does the same
			// after cancelling.
			AlarmScheduler.saveAlarmScheduler();			
		}	
    	
    	private void resetPasswordExpirationAlarm()
		{
			if ( !AlarmScheduler.isInitialized())
				AlarmScheduler.initialize(mContext, OnAlarmReceiver.class);
			
			AlarmScheduler.cancelIntent("onPasswordExpiring");
			AlarmScheduler.saveAlarmScheduler();						
		}	    	
    	
    	public void setPasswordHistory()
    	{
    		if (mDPM.isSupported() && mDPM.isAdminActive(mDeviceAdminController))
    		{			
				int num = getIntFromKey("PasswordSecurity.PasswordHistoryLength");
				if (-9999 != num)
					mDPM.setPasswordHistoryLength(mDeviceAdminController, num);
    		}
    	}
    	
    	public void setMaximumPasswordAttempts()
    	{
    		if (mDPM.isSupported() && mDPM.isAdminActive(mDeviceAdminController))
    		{			
				int num = getIntFromKey("PasswordSecurity.MaxPasswordAttempts");
				// Passed to setMaximumFailedPasswordsForWipe, so that many wrong passwords in a
				// row wipe the device, and 0 turns the limit off.
				if (-9999 != num)
					mDPM.setMaximumFailedPasswordsForWipe(mDeviceAdminController, num);
    		}
    	}
    	
    	public boolean isPasswordSufficient()
    	{
    		// Defaults to true, so when the manager is unsupported or the admin inactive the
    		// password counts as sufficient and checkPassword does nothing.
    		boolean retval = true;
    		if (mDPM.isSupported() && mDPM.isAdminActive(mDeviceAdminController))
    			retval = mDPM.isActivePasswordSufficient();
    		
    		return retval;
    	}
    	
    	public void forcePassword(Context context)
    	{
    		if (mDPM.isSupported() && mDPM.isAdminActive(mDeviceAdminController))
    		{
    			SamsungDevicePolicyManager mSDPM = new SamsungDevicePolicyManager();
    			SamsungPasswordPolicy mPP = mSDPM.getPasswordPolicy();
    			LGDevicePolicy LGDP = new LGDevicePolicy(context);
    			
    			boolean bRet = true;
    			// Samsung's policy is tried first, and if enforcePwdChange returns true no dialog
    			// is needed. LG devices have change enforcement turned on and skip the dialog. In
    			// every other case, including devices where neither vendor policy is supported,
    			// PasswordDialogActivity is opened.
    			if (mPP.isSupported())
    				bRet = !mPP.enforcePwdChange();
    			else if (LGDP.isSupported())
    			{
    				LGDP.setEnforcePasswordChange(true);
    				bRet = false;
    			}
    			
    			if (bRet)
    			{
	    			Intent intent = new Intent(context, PasswordDialogActivity.class);
	            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
    			}
    		}
    	}
    	
    	public void checkPassword(Context context)
    	{
    		if (!isPasswordSufficient())    	
    			forcePassword(context);
    	}
    	
    	public int setPasswordQuality()
    	{
    		// Stays -1 only when the manager is unsupported or the admin inactive, in which case
    		// nothing is applied.
    		int retval = -1;
    		
    		if (mDPM.isSupported() && mDPM.isAdminActive(mDeviceAdminController))
    		{
				// Unknown or empty stored text leaves the quality at UNSPECIFIED, and that value
				// is still applied to the device.
				int num = DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;				
				StringBuilder sbTmp = new StringBuilder();  			
				ClientProperties.get("PasswordSecurity.PasswordQuality", sbTmp, "");
				String sTmp = sbTmp.toString();
				if (validateStr(sTmp))
				{
					if (sTmp.equals("None"))
						num = DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
					else if(sTmp.equals("Numeric"))
						num = DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
					else if(sTmp.equals("Alphabetic"))
						num = DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC;
					else if(sTmp.equals("Alphanumeric"))
						num = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
					else if(sTmp.equals("Complex (3.X Only)"))
						num = DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;								
				}
				
				retval = num;
				mDPM.setPasswordQuality(mDeviceAdminController, num);
    		}
    		
    		return retval;
    	}
    	
    	public void setMinimumPasswordLength()
    	{
    		if (mDPM.isSupported() && mDPM.isAdminActive(mDeviceAdminController))
    		{
    			int len = getIntFromKey("PasswordSecurity.MinPasswordLength");
				if (-9999 != len)
					mDPM.setPasswordMinimumLength(mDeviceAdminController, len);
    		}
    	}
    	
    	public void forceUnlock()
    	{
    		if (mDPM.isSupported() && mDPM.isAdminActive(mDeviceAdminController))
    		{
    			// Length and quality are relaxed before the reset, because resetPassword rejects a
    			// password that fails the current policy, and an empty one would fail any policy
    			// that requires a password.
    			mDPM.setPasswordMinimumLength(mDeviceAdminController, 0);
    			mDPM.setPasswordQuality(mDeviceAdminController, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
    			mDPM.resetPassword("", 0);
    			
    			// The stored settings are changed to match the cleared policy.
    			ClientProperties.set("PasswordSecurity.PasswordQuality", "None");
    			ClientProperties.set("PasswordSecurity.MinPasswordLength", "0");
    			ClientProperties.set("PasswordSecurity.EnableRequired", "0");
    		}
    	}
    	
    	public void forceLock(String password) 
    	{    		
    		if (mDPM.isSupported() && mDPM.isAdminActive(mDeviceAdminController))
    		{
	    		// The screen locks first. A given password then becomes the new unlock password,
	    		// and a null one leaves the current password unchanged.
	    		mDPM.lockNow();
	    		if (password != null)
	    			mDPM.resetPassword(password, 0);
    		}    		
    	}
    	
    	private boolean LGDeviceLock(Context context)
    	{
    		// Returns true only when a context was given and the LG policy is supported, after
    		// asking that policy to lock the device.
    		boolean retval = false;
    		if (context != null)
    		{
	    		LGDevicePolicy LGDP = new LGDevicePolicy(context);
	    		if (LGDP.isSupported())
	    		{
	    			LGDP.lockDevice();
	    			retval = true;
	    		}
    		}    		
    		
    		return retval;
    	}
    	
    	private void LGDeviceUnlock(Context context)
    	{
    		LGDevicePolicy LGDP = new LGDevicePolicy(context);
    		if (LGDP.isSupported())
    			LGDP.unlockDevice();
    		
    	}

    	public void disableAdmin()
    	{
    		// Removes this admin without first checking that it is active.
    		if (mDPM.isSupported())
    			mDPM.removeActiveAdmin(mDeviceAdminController);
    	}
    	
    	public void wipeDeviceData(Context context) 
    	{
    		// When the Motorola SD wipe reports failure, mounted external storage is emptied file
    		// by file before the device wipe.
    		boolean bRet = MotorolaController.WipeSD(context);
            if (!bRet)
            {
            	BufferedReader br = null;
            	try 
            	{
            		br = new BufferedReader(new FileReader("/proc/mounts"));
    			    String line;
    			    ArrayList<String> externalDevices = new ArrayList<String>();
    			    
    			    
    		        while ((line = br.readLine()) != null) 
    		        {
    		            // Lines in /proc/mounts are space separated, with the device first and the
    		            // mount point second, and the second token is kept. Only lines naming
    		            // /dev/block/vold count, and secure, asec, obb, mapper and tmpfs mounts
    		            // are skipped. For example, "/dev/block/vold/x /mnt/sdcard vfat rw 0 0"
    		            // adds "/mnt/sdcard".
    		            if (line.contains("vfat") || line.contains("/mnt")) 
    		            {
    		              StringTokenizer tokens = new StringTokenizer(line, " ");
    		              tokens.nextToken();
    		              String device = tokens.nextToken();
    		              if (line.contains("/dev/block/vold") 
    		            		  && !(line.contains("/mnt/secure")
    		            		  || line.contains("/mnt/asec") 
    		            		  || line.contains("/mnt/obb")
    		            		  || line.contains("/dev/mapper") 
    		            		  || line.contains("tmpfs"))) 
    		              {
    		            	  externalDevices.add(device);
    		              }
    		            }
    		          }
    		          
    		          for (String externalDevice : externalDevices)
    		          {
    		        	  File externalDir = new File(externalDevice);
    		        	  
    		        	  if (externalDir.exists() && externalDir.isDirectory())
    		        	  {
    		        		  // Only the children are deleted, and the mount directory itself
    		        		  // stays. deleteDirectory's result is ignored here, so one failed
    		        		  // child does not stop the others.
    		        		  String[] children = externalDir.list();
    		        		  if (children != null)
    		        		  {
    		        			  for (int i = 0; i < children.length; i++) 
    		        			  {
    		        				  deleteDirectory(new File(externalDir, children[i]));
    		        			  } 
    		        		  }
    		        	  }
    		          }
    			} 
    			catch (FileNotFoundException e) 
    			{
    				// File errors are only logged, and the device wipe below still runs.
    				ALog.e(TAG, "FileNotFoundException: " + e.getMessage());
    			} 
    			catch (IOException ie) 
    			{
    				ALog.e(TAG, "IOException: " + ie.getMessage());
    			}
    			finally
    			{
    				if (br != null)
    				{
    					try 
    					{
							br.close();
						} 
    					catch (IOException e) 
						{
							ALog.e(TAG, "IOException: ", e);
						}
    				}
    			}
            }
    		
    		// Runs in every case, whether or not the storage cleanup above succeeded; flag 0 asks
    		// for no extra wipe options.
    		mDPM.wipeData(0);
    	}
    	
    	/**
    	 * Deletes depth first, children before their parent, because a directory that still has
    	 * contents cannot be deleted. Returns false as soon as one child fails, leaving its
    	 * remaining siblings in place, and also returns false for a missing path or any exception.
    	 */
    	private boolean deleteDirectory(File path) 
    	{  
    		try
        	{
	    		if( path.exists() ) 
	    		{    
	    			String[] children = path.list();
	    			if (children != null)
	    			{
	    				for(int i=0; i<children.length; i++)
	    				{      
	    					boolean success = deleteDirectory(new File(path, children[i]));      
	    					if (!success) 
	    					{        
	    						return false;      
	    					}
	    				}
	    			}
	    				
	    			// A file, or a directory now empty: delete it
	    			String s = path.getPath();
	    			boolean bRet = path.delete();
	    			// Each delete attempt is logged with its path and outcome.
	    			ALog.d(TAG, s + " : " + (bRet ? "successfull" : "failed" ));
	    			return bRet;
	    		}					
        	}
        	catch (Exception ex)
        	{
        		ALog.e(TAG, "Exception: " + ex.getMessage());
        	}
    		
    	    return false; 
    	}
    }

	enum UpdateVPNFileType
	{
		Add,
		Delete
	}
}
