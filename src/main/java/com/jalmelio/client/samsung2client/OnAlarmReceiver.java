/*
 * Handles alarm broadcasts, split by the "name" string extra. A named alarm first makes sure
 * AlarmScheduler is initialized with this receiver class. For "onPasswordExpiring", matched
 * ignoring case, it opens PasswordDialogActivity when the device policy wrapper reports support
 * and DeviceAdminController is an active admin. An alarm with no name calls
 * CronIntentService.acquireStaticLock, then starts JalmelioCronService and RemediationService.
 */
package com.jalmelio.client.samsung2client;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.client.samsung2client.security.ADevicePolicyManager;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.security.PasswordDialogActivity;

public class OnAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String name = intent.getStringExtra("name");
		if (name != null) {
			// Initialization is checked on every named alarm because the receiver can run in a
			// fresh process where AlarmScheduler has not been set up yet.
			if (!AlarmScheduler.isInitialized()) {
				AlarmScheduler.initialize(context, OnAlarmReceiver.class);
			}
			if (name.equalsIgnoreCase("onPasswordExpiring")) {
				ADevicePolicyManager mDPM = new ADevicePolicyManager(context.getSystemService(Context.DEVICE_POLICY_SERVICE));
	            if (mDPM.isSupported()) {
	            	ComponentName mDeviceAdminController = new ComponentName(context, DeviceAdminController.class);
	            	if(mDPM.isAdminActive(mDeviceAdminController)){
	            		Intent enableAdminIntent = new Intent(context, PasswordDialogActivity.class);
	            		// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
	            		// activity and cannot start one into an existing task.
	            		enableAdminIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            		context.startActivity(enableAdminIntent);
	            	}
	            }
			}
		} else {
			// The lock is taken before either service starts, in the same order every time.
			CronIntentService.acquireStaticLock(context);
	        context.startService(new Intent(context, JalmelioCronService.class));
	        
	        Intent remediationServiceIntent = new Intent(context, RemediationService.class);
	        // The explicit action lets RemediationService tell an alarm start apart from its other
	        // intents.
	        remediationServiceIntent.setAction("com.jalmelio.client.samsung2client.action.REMEDIATION_SERVICE");
	        context.startService(remediationServiceIntent);
		}
	}

}
