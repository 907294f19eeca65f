/*
 * Turns every received broadcast into a start of MotoWipeDeviceService; the intent's action and
 * extras are never read.
 */
package com.jalmelio.client.samsung2client.motorola.app.admin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MotoWipeDeviceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicit intent to the service; nothing from the incoming intent is copied into it.
        Intent iWipeDevice = new Intent(context, MotoWipeDeviceService.class);
        context.startService(iWipeDevice);
    }

}
