package com.jalmelio.client.samsung2client.applist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalmelio.client.samsung2client.JalmelioBaseActivity;
import com.jalmelio.client.samsung2client.JalmelioSettings;
import com.jalmelio.client.samsung2client.R;

/**
 * This UI is used to prompt the user for authentication information for the application server. It also displays
 * generic errors reported by the application list.
 */
public class AppListAuthUI extends JalmelioBaseActivity implements AppList.AppListListener
{
	private int mOrientation;
	private EditText mUsernameEditText;
	private EditText mPasswordEditText;

	private int defaultTopMargin = 0;
	private String genericDialogMessage = null;

	// Context
	private Context mContext;

	/**
	 * This starts true, so leaving without pressing OK cancels the pending request in onPause.
	 * Only the OK button clears it.
	 */
	private boolean mCancelled = true;

	private View.OnClickListener usernamePasswordEntered = new View.OnClickListener()
	{
		@Override
		public void onClick(View bClicked)
		{
			String username = mUsernameEditText.getText().toString();
			String password = mPasswordEditText.getText().toString();

			// separating domain & username
			String domain = "";
			// Input is split at the first backslash: "dom\name" gives domain "dom" and username
			// "name". Without a backslash, the domain is empty.
			int dIndex = username.indexOf('\\');
			if (-1 != dIndex)
			{								
				domain = username.substring(0, dIndex);
				username = username.substring(dIndex+1);
			}

			// The credentials are stored and saved before the login event is broadcast.
			JalmelioSettings.mAppDomainString = domain;
			JalmelioSettings.mAppUsernameString = username;
			JalmelioSettings.mAppPasswordString = password;

			JalmelioSettings.SaveAppServerSettings(mContext);

			mCancelled = false;

			// Login event
			AppList.Broadcast(14, null, null);

			// The progress view stays up until onNewIntent reports an error or a session action
			// closes the screen.
			displayProgressBar(true);
		}
	};

	private View.OnClickListener usernamePasswordCancelled = new View.OnClickListener()
	{
		@Override
		public void onClick(View bClicked)
		{

            mCancelled = true;
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.authentication);

		mContext = this;

		mOrientation = getResources().getConfiguration().orientation;

		// This restore runs right after setContentView, because displayProgressBar looks up the
		// layouts by id.
		if (savedInstanceState != null)
		{
			// Restore the progress bar and any pending error dialog.
			boolean progressBarVisible = savedInstanceState.getBoolean("progressBarVisible");
			displayProgressBar(progressBarVisible);

			genericDialogMessage = savedInstanceState.getString("genericDialogMessage");

			if (genericDialogMessage != null)
			{
				showGenericDialog(genericDialogMessage);
			}
		}

		// Get buttons from UI.
		LinearLayout layout = (LinearLayout) findViewById(R.id.ControlLayout);

		// Get Default Top Margin for large screen size.
		LinearLayout.LayoutParams defaultLP = (LinearLayout.LayoutParams) layout.getLayoutParams();
		// The margin is captured before adjustLayout replaces the layout parameters, so narrow
		// portrait screens get the original margin back.
		defaultTopMargin = defaultLP.topMargin;

		// Adjust Layout
		adjustLayout();

		// Get handle to edit text controls for user entry
		mUsernameEditText = (EditText) findViewById(R.id.authenticationUserNameEditText);
		mPasswordEditText = (EditText) findViewById(R.id.authenticationUserPasswordEditText);

		// load previously saved values into the forms.
		JalmelioSettings.LoadAppServerSettings(mContext);
		// This joins domain and username with a backslash, the reverse of the split done by the OK
		// handler.
		if (JalmelioSettings.mAppDomainString.equals(""))
			mUsernameEditText.setText(JalmelioSettings.mAppUsernameString);
		else
			mUsernameEditText.setText(JalmelioSettings.mAppDomainString + "\\" + JalmelioSettings.mAppUsernameString);
		mPasswordEditText.setText(JalmelioSettings.mAppPasswordString);

		// Get handle to 'ok' button and set on click listener
		Button okButton = (Button) findViewById(R.id.authenticationOkButton);
		okButton.setOnClickListener(usernamePasswordEntered);

		// Get handle to 'cancel' button and set on click listener
		Button cancelButton = (Button) findViewById(R.id.authenticationCancelButton);
		cancelButton.setOnClickListener(usernamePasswordCancelled);

		mUsernameEditText.requestFocus();

		// This is removed again in onDestroy.
		AppList.addListener(this);
	}

	/**
	 * In portrait at 600 dp width or more, the top margin is a third of the pixel height: 1280 px
	 * gives 426. In landscape it is a quarter: 800 px gives 200. Both layouts share the same
	 * parameters.
	 */
	private void adjustLayout()
	{
		// Get Screen DPI
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = getResources().getDisplayMetrics().density;
		float dpWidth = dm.widthPixels / density;

		// Get screen orientation
		int orientation = getResources().getConfiguration().orientation;

		// Adjust top margin according to orientation and screen width
		LinearLayout.LayoutParams lprm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if (dpWidth >= 600)
			{

				// SET TOP MARGIN
				int pxHeight = dm.heightPixels;
				lprm.setMargins(0, pxHeight / 3, 0, 0);
			}
			else
			{
				lprm.setMargins(0, defaultTopMargin, 0, 0);
			}

		}
		else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// SET TOP MARGIN
			int pxHeight = dm.heightPixels;

			lprm.setMargins(0, pxHeight / 4, 0, 0);

		}

		// set margin for Login Layout
		LinearLayout layout = (LinearLayout) findViewById(R.id.ControlLayout);
		layout.setLayoutParams(lprm);

		// set margin for Progress Layout too doing the same for progress
		// screen.
		LinearLayout progress_layout = (LinearLayout) findViewById(R.id.ProgressLayout);
		progress_layout.setLayoutParams(lprm);

	}

	/**
	 * When the user leaves this screen without logging in, the pending request is cancelled. Pauses caused by an
	 * orientation change are ignored.
	 */
	@Override
	public void onPause()
	{

		// A different orientation from creation means this pause is a rotation, so nothing is
		// cancelled.
		if (getResources().getConfiguration().orientation == mOrientation)
		{
			if (mCancelled)
			{
				AppList.CancelRequest();
			}
		}

		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		AppList.removeListener(this);
	} // end onDestroy()

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Both values are read back in onCreate after recreation.
		outState.putBoolean("progressBarVisible", progressBarVisible());
		outState.putString("genericDialogMessage", genericDialogMessage);

		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
        if (KeyEvent.KEYCODE_BACK == keyCode) 
        {
        	// Back marks the screen as cancelled even after OK was pressed, so leaving cancels the
        	// request in progress.
        	mCancelled = true;
        }

        return super.onKeyUp(keyCode, event);
	}

	private void displayProgressBar(boolean visible)
	{

		// Get a handle on the views to switch between main UI, and progress UI.
		LinearLayout layout = (LinearLayout) findViewById(R.id.ControlLayout);
		layout.setVisibility((visible ? View.GONE : View.VISIBLE));

		LinearLayout progressLayout = (LinearLayout) findViewById(R.id.ProgressLayout);
		progressLayout.setVisibility((visible ? View.VISIBLE : View.GONE));
	}

	private boolean progressBarVisible()
	{
		LinearLayout progressLayout = (LinearLayout) findViewById(R.id.ProgressLayout);

		return progressLayout.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onAppListChanged(int action, String packageName, AppListItem item)
	{

		if (action == AppList.REQUESTCOMPLETED)
		{
			// Session action: close this screen completely.
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// We are handling onNewIntent as a generic error notification for
		// AppList. Turn off progress bar to show controls.
		displayProgressBar(false);

		// Only one generic dialog at a time: a message that is already pending suppresses the new
		// one.
		if (genericDialogMessage == null)
		{
			showGenericDialog(getString(R.string.IDS_SESS_UNAUTHENTICATED_USER));
		}

		super.onNewIntent(intent);
	}

	private void showGenericDialog(String text)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(AppListAuthUI.this).create();
		alertDialog.setMessage(text);

		// Note that we are currently storing a generic error message. Set this
		// to null when they click "OK" or cancel the dialog
		genericDialogMessage = text;

		// Setup the button in the dialog
		alertDialog.setButton(getString(R.string.ID_CAP_OK), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				genericDialogMessage = null;

				dialog.cancel();
			}
		});

		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				genericDialogMessage = null;
			}
		});

		alertDialog.show();
	}

}
