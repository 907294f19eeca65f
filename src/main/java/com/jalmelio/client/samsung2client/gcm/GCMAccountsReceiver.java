/*
 * Forwards every received broadcast unchanged to GCMAccountsService by retargeting the same
 * intent, so the account handling runs on the service's worker thread rather than in the receiver.
 */
package com.jalmelio.client.samsung2client.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * C2DM Account Receiver class. Implements the standard 
 * BroadcastReceiver class interface. 
 */
public class GCMAccountsReceiver extends BroadcastReceiver 
{
	@Override
	public final void onReceive(Context context, Intent intent) 
	{
		intent.setClass(context, GCMAccountsService.class);
		context.startService(intent);
	}
}
