/*
 * Opens the system set-new-password screen once per fresh creation of this activity. Each prompt
 * is counted in the stored Password_Prompt_Count property. The activity finishes when that screen
 * returns, whether the password was set or the screen was canceled.
 */
package com.jalmelio.client.samsung2client.security;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;

import com.jalmelio.client.samsung2client.JalmelioBaseActivity;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.tools.ALog;

public class PasswordDialogActivity extends JalmelioBaseActivity {
	private static final String TAG = "Security";

	private static final int RESULT_DIALOG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A restored instance means the prompt already ran, so recreation neither prompts nor
		// counts again.
		if (savedInstanceState == null)
			showPasswordDialog();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_DIALOG:
			if (resultCode == RESULT_OK) {
				ALog.i(TAG, "Password OK pressed!");
				finish();
			} else {
				ALog.i(TAG, "Password Canceled!");
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void showPasswordDialog() {
		
		// ClientProperties is initialized here so the count can be read and written without
		// depending on other setup.
		ClientProperties.Initialize(getApplicationContext());
		// The count defaults to 0 when absent, so the first prompt stores 1.
		int priorPromptCount = ClientProperties.get("Password_Prompt_Count", 0);
		priorPromptCount++;
		ClientProperties.set("Password_Prompt_Count", priorPromptCount);
		
		Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
		startActivityForResult(intent, RESULT_DIALOG);
	}
}
