/*
 * Shows a crash screen with a fixed message and the stack trace text passed in the intent's
 * "Error" extra. Close just finishes this activity. Restart launches the Jalmelio activity in a
 * new task with CLEAR_TOP, then finishes.
 */
package com.jalmelio.client.samsung2client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Jalmelio component for displaying application crash details
 *
 */
public class JalmelioError extends JalmelioBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Start up a minimal screen to display the error
		setContentView(R.layout.jalmelio_error);
		TextView errorMessageTV = (TextView) findViewById(R.id.errorMessage);
		errorMessageTV.setText("The application Jalmelio (" + this.getPackageName() + ") has stopped unexpectedly. Please try again.");
		TextView errorStackTraceTV = (TextView) findViewById(R.id.errorStackTrace);
		// Requires the launching intent to carry extras with an "Error" string; without them this
		// line throws.
		errorStackTraceTV.setText(this.getIntent().getExtras().getString("Error").toString());
		
		Button closeButton = (Button) findViewById(R.id.errorCloseBtn);
		Button restartButton = (Button) findViewById(R.id.errorRestartBtn);
		
		final Context context = this;
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//This lets the user manually restart the Jalmelio app
		restartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent restartIntent = new Intent(context, Jalmelio.class);
				// NEW_TASK together with CLEAR_TOP brings up a single Jalmelio activity, clearing
				// any instance already above it in its task.
				restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(restartIntent);
				finish();
			}
		});
	}
}
