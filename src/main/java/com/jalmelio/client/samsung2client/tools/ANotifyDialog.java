/*
 * Shows a notification's message in a dialog that cannot be cancelled. onCreate reads the
 * "NotificationExtra" string list that ANotify attaches to the launching intent and shows its
 * first entry with an OK button. If the list is missing or empty, no dialog appears.
 */
package com.jalmelio.client.samsung2client.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.jalmelio.client.samsung2client.JalmelioBaseActivity;
import com.jalmelio.client.samsung2client.R;

import java.util.ArrayList;

/**
 * JalmelioBaseActivity that is used to provide dialog based alerts
 * to the user
 */
public class ANotifyDialog extends JalmelioBaseActivity {

	
	private final static String TAG = "Jalmelio";
	
	// AlertDialog reference
	private AlertDialog mAlert = null;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ArrayList<String> array = getIntent().getStringArrayListExtra("NotificationExtra");
		// Only element 0 is shown, so for ["a", "b"] the dialog reads "a".
		if (array != null && !array.isEmpty()) {
			String message = array.get(0);
			String ok = getString(R.string.ID_CAP_OK);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The back key cannot dismiss the dialog, so this is the only way to
							// close it and the activity.
							finish();
						}
					});
			mAlert = builder.create();
			mAlert.show();			
		}
	}
}
