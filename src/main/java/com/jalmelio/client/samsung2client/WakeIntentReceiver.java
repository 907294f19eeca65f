/*
 * Reacts to any broadcast, whatever its action or extras, by sending an explicit "DEVICE_ADMIN"
 * broadcast to the device admin controller's receiver, asking it to run function 8.
 */
package com.jalmelio.client.samsung2client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.client.samsung2client.security.DeviceAdminController;

public class WakeIntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Intent checkPasswordIntent = new Intent(context,DeviceAdminController.Controller.class);
		checkPasswordIntent.setAction("DEVICE_ADMIN");
		// Function code of the password check in the device admin controller
		checkPasswordIntent.putExtra("function", 8);
		context.sendBroadcast(checkPasswordIntent);
		
	}
}
