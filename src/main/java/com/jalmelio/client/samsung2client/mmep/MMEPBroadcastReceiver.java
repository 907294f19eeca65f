/*
 * Forwards any received broadcast's action and data to MMEPReceiverService, which does all the
 * handling; unlike MMEPAdminReceiver it copies no extras.
 */
package com.jalmelio.client.samsung2client.mmep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.client.samsung2client.tools.ALog;

public class MMEPBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "MMEP";

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent iService = null;
		ALog.d(TAG, "MMEP Broadcast Receiver called.");
		iService = new Intent(context, MMEPReceiverService.class);
		iService.setAction(intent.getAction());
		iService.setData(intent.getData());
		context.startService(iService);

	}
}
