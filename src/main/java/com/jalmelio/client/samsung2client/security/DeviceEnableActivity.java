/*
 * Opens the system's add-device-admin screen when first created, and closes itself when that
 * screen returns its result under RESULT_ENABLE.
 */
package com.jalmelio.client.samsung2client.security;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.jalmelio.client.samsung2client.JalmelioBaseActivity;
import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.tools.ALog;

/**
 * Asks the system to make DeviceAdminController this app's device administrator. Once enabled,
 * DeviceAdminController.onEnabled takes over.
 */
public class DeviceEnableActivity extends JalmelioBaseActivity {
	private static final String TAG = "Security";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ask only once; after a rotation the system screen is already showing
		if (savedInstanceState == null)
			enableAdmin();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == DeviceAdminController.Controller.RESULT_ENABLE) {
			// The outcome is only logged; either way the activity closes.
			ALog.i(TAG, (resultCode == RESULT_OK) ? "Device admin enabled." : "Device admin not enabled.");
			finish();
		}
		// Called for every request code, RESULT_ENABLE included, so the base class sees all
		// results.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void enableAdmin() {
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, DeviceAdminController.class));
		// The text is shown on the system screen next to the admin request.
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.DeviceAdmin_activation_message));
		startActivityForResult(intent, DeviceAdminController.Controller.RESULT_ENABLE);
	}
}
