/*
 * Starts JalmelioBootService with its boot action for any broadcast it receives, without checking
 * the intent's action.
 */
package com.jalmelio.client.samsung2client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootReceiver extends BroadcastReceiver {
	/**
	 * Android creates receivers through a public no-argument constructor.
	 */
	public OnBootReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Boot work is handed to JalmelioBootService. A null context does nothing.
		if (context != null) {                    
            Intent bootServiceIntent = new Intent(context, JalmelioBootService.class);
            bootServiceIntent.setAction("com.jalmelio.client.samsung2client.action.BOOT_SERVICE");
            context.startService(bootServiceIntent);

		}
	}
}
