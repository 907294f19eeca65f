/*
 * Runs on the IntentService worker thread. It reads the one-line flag file from app-private
 * storage and deletes it. It wipes the device through the device policy service only when that
 * line was exactly "true" and DeviceAdminController is an active admin.
 */
package com.jalmelio.client.samsung2client.motorola.app.admin;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.client.samsung2client.security.ADevicePolicyManager;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Finishes a Motorola wipe: MotorolaController.WipeSD leaves "true" in MOTOWIPEDEVICE.dat before
 * the device wipes the SD card; this clears that flag and wipes the device data.
 */
public class MotoWipeDeviceService extends IntentService {
    private static final String TAG = "Motorola";
    private static final String WIPE_FLAG_FILE = "MOTOWIPEDEVICE" + ".dat";

    public MotoWipeDeviceService() {
        super("MotoWipeDeviceService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String flag;
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput(WIPE_FLAG_FILE)));
            flag = br.readLine();
            br.close();
        } catch (IOException e) {
            ALog.d(TAG, "No pending device wipe: " + e.getMessage());
            return;
        }
        // Deleted before the wipe and whatever it contained, so each flag is acted on at most once
        // and a later start finds nothing.
        deleteFile(WIPE_FLAG_FILE);

        // Any other content, including an empty file whose readLine gives null, deletes the flag
        // and does nothing more.
        if ("true".equals(flag)) {
            ADevicePolicyManager dpm = new ADevicePolicyManager(getSystemService(Context.DEVICE_POLICY_SERVICE));
            if (dpm.isSupported() && dpm.isAdminActive(new ComponentName(this, DeviceAdminController.class))) {
                ALog.d(TAG, "SD card wiped, wiping device data...");
                dpm.wipeData(0);
            } else {
                ALog.e(TAG, "Device wipe not possible: device admin not active");
            }
        }
    }
}
