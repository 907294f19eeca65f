/*
 * Passes each registration or message broadcast to GCMMessageService and reports RESULT_OK to the
 * broadcast sender without waiting for the service to finish.
 */
package com.jalmelio.client.samsung2client.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 
 * This is the registration receiver to get C2DM notifications.  It passes the
 * request to the message service for processing.
 * 
 */
public class GCMReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		GCMMessageService.launchService(context, intent);
		setResult(Activity.RESULT_OK, null, null);
	}
}
