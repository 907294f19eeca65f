/*
 * Launches the platform storage-encryption screen once per fresh creation of this activity, then
 * finishes when that screen returns, logging whether it reported success. The static
 * checkStorageEncryption works separately: when the stored StorageEncrypt flag is set, it
 * broadcasts a DEVICE_ADMIN request to DeviceAdminController.Controller instead of starting this
 * activity.
 */
package com.jalmelio.client.samsung2client.security;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalmelio.client.samsung2client.JalmelioBaseActivity;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.tools.ALog;

public class EncryptStorageActivity extends JalmelioBaseActivity {
	private static final String TAG = "Security";

	static final int RESULT_DIALOG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance state means the encryption screen was already launched, so it is not
		// started a second time after recreation.
		if (savedInstanceState == null)
			startEncryption();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_DIALOG finishes the activity; any other request code just goes on to the
		// superclass.
		switch (requestCode) {
		case RESULT_DIALOG:
			if (resultCode == RESULT_OK) {
				ALog.i(TAG, "Encryption complete.");
				finish();
			} else {
				ALog.i(TAG, "Encryption failed.");
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startEncryption() {

		Intent intent = new Intent("android.app.action.START_ENCRYPTION");
		startActivityForResult(intent, RESULT_DIALOG);
	}

	public static void checkStorageEncryption(Context ctx) {
		ClientProperties.Initialize(ctx);
		// The flag defaults to false, so nothing is sent when the property has never been stored.
		if (ClientProperties.get(ParseStrings.StorageEncrypt, false)) {
			Intent intent = new Intent(ctx,
					DeviceAdminController.Controller.class);
			intent.setAction("DEVICE_ADMIN");
			// function 13: storage encryption request
			intent.putExtra("function", 13);
			ctx.sendBroadcast(intent);
		}
	}
}
