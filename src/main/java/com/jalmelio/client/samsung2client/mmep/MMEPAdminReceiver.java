/*
 * Forwards a device admin broadcast to MMEPReceiverService, copying its action, data and the
 * DEVICE_ADMIN boolean extra so the service handles it on its worker thread.
 */
package com.jalmelio.client.samsung2client.mmep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.client.samsung2client.tools.ALog;

public class MMEPAdminReceiver extends BroadcastReceiver {

	private static final String TAG = "MMEP";
	private static final String EXTRA_DEVICE_ADMIN = "android.app.extra.DEVICE_ADMIN";

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent iService = null;
		ALog.d(TAG, "MMEP Admin Receiver called.");
		iService = new Intent(context, MMEPReceiverService.class);
		iService.setAction(intent.getAction());
		iService.setData(intent.getData());
		// A missing extra is forwarded as false, which the service treats as admin not active.
		iService.putExtra(EXTRA_DEVICE_ADMIN, intent.getBooleanExtra(EXTRA_DEVICE_ADMIN, false));
		context.startService(iService);

	}
}
