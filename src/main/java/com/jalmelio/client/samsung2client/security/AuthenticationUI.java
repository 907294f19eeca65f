package com.jalmelio.client.samsung2client.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.JalmelioBaseActivity;
import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.tools.ALog;

public class AuthenticationUI extends JalmelioBaseActivity {
	private static final String TAG = "Authentication";
	
	private EditText mUsernameEditText = null;
	private EditText mPasswordEditText = null;
	private String mUsername = null;
	/**
	 * Set by ParseUsername; true when no name was prefilled or the entered name differs, ignoring
	 * case, from the prefilled one.
	 */
	private static boolean mUpdateUsername = false;
	/**
	 * Prefilled user name after unmasking, kept so ParseUsername can tell whether the user changed
	 * it.
	 */
	private String mUsernameOld = null;
	private String mDomain = null;
	private String mPassword = null;
	/**
	 * Stays -1 when the intent has no status code, and then no error is shown.
	 */
	private int mStatusCode = -1;
	private String mServerType = null;	
	/**
	 * Top margin from the XML layout, read before adjustLayout replaces the params and reused for
	 * narrow portrait screens.
	 */
	private int defaultTopMargin = 0;
	/**
	 * True until the user dismisses the error, either with the alert's OK or with OK on the error
	 * view; saved in onSaveInstanceState so a recreated screen skips the error.
	 */
	private boolean showErrorAlert = true;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        
        //Get the Status code from intent
        mStatusCode = intent.getIntExtra(getString(R.string.authentication_status_code), -1);
        
		//Get the ServerType from intent - Jalmelio or Enrollment
        CharSequence cServerType = intent.getCharSequenceExtra(getString(R.string.authentication_server_type));
        // A missing server type falls back to "Jalmelio", so the server_* preferences are read.
        mServerType = cServerType != null? cServerType.toString() : "Jalmelio";
        
        setContentView(R.layout.authentication);
        
        LinearLayout layout = (LinearLayout) findViewById(R.id.ControlLayout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        // Must be read before adjustLayout, which installs new params and so loses the XML margin.
        defaultTopMargin = params.topMargin;
        
        adjustLayout();
               
        Button b = (Button)findViewById(R.id.authenticationOkButton);
    	b.setOnClickListener(mButtonListener);
    	
    	if (savedInstanceState != null) {
            showErrorAlert = savedInstanceState.getBoolean("showErrorAlert");
        }
        // 27 = unauthenticated user
        if (!showErrorAlert || mStatusCode == 27 || mStatusCode == -1) {
        	buildUsernamePasswordUI();
        } else {
        	// Any other code first shows only the error text, and the OK listener swaps in the
        	// form later.
        	showError(getStatusString(this, mStatusCode));
        }
	}
	
	/**
	 * Prefills the form from stored credentials. A stored user name ending in "(MASKED)" has the
	 * suffix cut off and the rest decrypted with SrvrToken.decryptPasswordWithKST.
	 */
	private void buildUsernamePasswordUI() {
        // Enrollment reads the NTLM* properties, "Jalmelio" reads the server_* preferences, and any
        // other type prefills nothing.
        if (mServerType.equals("Enrollment"))  {
        	mUsername = ClientProperties.get("NTLMUsername", "");
        	if (mUsername != null && (mUsername.lastIndexOf("(MASKED)") != -1)) {
            	mUsername = SrvrToken.decryptPasswordWithKST(Jalmelio.getAppContext(), mUsername.substring(0,mUsername.length() - "(MASKED)".length()));
            }
        	mUsernameOld = mUsername;
        	mPassword = ClientProperties.get("NTLMPassword", null);
	        mDomain = ClientProperties.get("NTLMDomain", null);
        }
        else if (mServerType.equals("Jalmelio") || (mServerType.equals("Enrollment") && (mUsername == null || mUsername.equals("")))) {
	        mUsername = ClientProperties.get(getString(R.string.server_username_pref), null);
	        if (mUsername != null && (mUsername.lastIndexOf("(MASKED)") != -1)) {
				mUsername = SrvrToken.decryptPasswordWithKST(Jalmelio.getAppContext(), mUsername.substring(0,mUsername.length() - "(MASKED)".length()));
	        }
	        mUsernameOld = mUsername;
	        mPassword = ClientProperties.get(getString(R.string.server_password_pref), null);
	        mDomain = ClientProperties.get(getString(R.string.server_domain_pref), null);
        }
        
        mUsernameEditText = (EditText) findViewById(R.id.authenticationUserNameEditText);
        mPasswordEditText = (EditText) findViewById(R.id.authenticationUserPasswordEditText);
        
        // For example, domain "CORP" and user "jo" give "CORP\jo", while an empty or null domain
        // shows the bare user name, which may be null.
        String displayName = mDomain != null && mDomain.length() > 0 ? mDomain + "\\" + (mUsername != null ? mUsername : "")
		                                 : mUsername;
        
        mUsernameEditText.setText(displayName);
        // The stored password is decrypted here, so the field shows plain text.
        mPasswordEditText.setText(SrvrToken.decryptPassword(this, mPassword));
        
        // When the form is reached from the error view the listener has already cleared
        // showErrorAlert, so this alert appears only on the direct path, for example with status
        // 27.
        if (showErrorAlert && mStatusCode != -1) {
	        showErrorAlertDialog(getStatusString(this, mStatusCode));
        }
        
    	Button bc = (Button)findViewById(R.id.authenticationCancelButton);
    	bc.setOnClickListener(mButtonListener);
	        
        // Puts the cursor in the user name field so the user can type straight away.
        mUsernameEditText.requestFocus();
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) { 
    	outState.putBoolean("showErrorAlert", showErrorAlert);
        super.onSaveInstanceState(outState); 
    } 
	
	/**
	 * Sets the top margin of the control and progress layouts from the orientation and the screen
	 * width in dp. Portrait at 600dp or wider uses a third of the height in pixels, narrower
	 * portrait keeps the XML margin, landscape uses a quarter, and any other orientation gets 0.
	 * Example: portrait, 1200px wide at density 2.0 gives 600dp, so a 1920px-tall screen gets a
	 * 640px margin.
	 */
	private void adjustLayout() 
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
		float density = getResources().getDisplayMetrics().density;
		float dpWidth = metrics.widthPixels / density;
		
		int orientation = getResources().getConfiguration().orientation;
		// The same params object goes to both layouts, and WRAP_CONTENT replaces the sizes set in
		// XML.
		LinearLayout.LayoutParams lprm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// if orientation is - Portrait
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
		    // if screen size is 7" or beyond
			 if (dpWidth >= 600) 
		    {
		    	int pxHeight = metrics.heightPixels;
		    	lprm.setMargins(0, pxHeight/3, 0, 0);
		    } else {
		    	lprm.setMargins(0, defaultTopMargin, 0, 0);
		    }
		}
		else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			int pxHeight = metrics.heightPixels;
			
			lprm.setMargins(0, pxHeight/4, 0, 0);
			
		}

        LinearLayout layout = (LinearLayout) findViewById(R.id.ControlLayout);
		layout.setLayoutParams(lprm);

        LinearLayout progress_layout = (LinearLayout) findViewById(R.id.ProgressLayout);
        progress_layout.setLayoutParams(lprm);
	}
	
	/**
	 * Sets showErrorAlert while the dialog is up; only the dialog's OK clears it.
	 */
	private void showErrorAlertDialog(String text) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(text);
		showErrorAlert = true;
		alertDialog.setButton(getString(R.string.ID_CAP_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showErrorAlert = false;
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Hides the prompt, both fields and Cancel, and puts the status text in the error view; OK
	 * stays visible so the user can go on to the form.
	 */
	private void showError(String text) {
		try {
			findViewById(R.id.AuthenticationPrompt).setVisibility(View.GONE);
			findViewById(R.id.authenticationUserNameEditText).setVisibility(View.GONE);
			findViewById(R.id.authenticationUserPasswordEditText).setVisibility(View.GONE);
			findViewById(R.id.authenticationCancelButton).setVisibility(View.GONE);
			TextView errorView = (TextView) findViewById(R.id.AuthenticationError); 
			if (errorView != null)
			{ 
				errorView.setVisibility(View.VISIBLE); 
				errorView.setText(text); 
			}
		} catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Undoes showError by showing the form controls again and hiding the error text.
	 */
	private void hideError() {
		try {
			findViewById(R.id.AuthenticationPrompt).setVisibility(View.VISIBLE);
			findViewById(R.id.authenticationUserNameEditText).setVisibility(View.VISIBLE);
			findViewById(R.id.authenticationUserPasswordEditText).setVisibility(View.VISIBLE);
			findViewById(R.id.authenticationCancelButton).setVisibility(View.VISIBLE);
			findViewById(R.id.AuthenticationError).setVisibility(View.GONE);
		} catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Checks only that the user name is not empty; an empty password is accepted.
	 */
	private boolean validInput() {
		boolean retval = true;
		//validate user input
        String sTmpUsername = mUsernameEditText.getText().toString();
        if (sTmpUsername == null || sTmpUsername.length() <= 0) {
        	retval = false;
        }
		return retval;
	}
	
	/**
	 * OK and Cancel share this listener, which tells them apart by comparing the clicked view with
	 * each button.
	 */
	private View.OnClickListener mButtonListener = new View.OnClickListener() {
        public void onClick(View bClicked) {
            if (bClicked == findViewById(R.id.authenticationOkButton)) {
                
            	// While an error other than 27 is still showing, OK does not submit; it dismisses
            	// the error and builds the form.
            	if (showErrorAlert && mStatusCode != -1 && mStatusCode != 27) {
            		showErrorAlert = false;
            		hideError();
            		buildUsernamePasswordUI();
        		} else if (validInput()) {
            		// Must run before the extras are filled, because it sets mUsername, mDomain
            		// and mUpdateUsername from the field.
            		ParseUsername();
            		mPassword = mPasswordEditText.getText().toString();
    				// The password is trimmed, so leading and trailing spaces are never returned.
    				mPassword = mPassword.trim();
    				
            		Intent resultIntent = new Intent();
                    // AuthenticationUIActivity reads these four extra names in its session
                    // handlers.
                    resultIntent.putExtra("USERNAME", mUsername);
                    resultIntent.putExtra("DOMAIN", mDomain);
                    resultIntent.putExtra("PASSWORD", mPassword);
                    resultIntent.putExtra("UpdateUsername", mUpdateUsername);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
            	}
            } else if (bClicked == findViewById(R.id.authenticationCancelButton)) {
            	mUsername = null;
            	mPassword = null;
            	mDomain = null;
            	// A cancel returns no data, so the caller receives a null intent.
            	setResult(Activity.RESULT_CANCELED, null);
                finish();
            }
        }
    };

    /**
     * Maps status codes 26 to 30 to their string resources, for example 28 to
     * IDS_SESS_USER_AUTH_ERROR; any other code, including -1, gets a fixed English message.
     */
    private static String getStatusString(Context ctx, int statusCode) {
		String statusMessage = new String();
        switch (statusCode) {
        	case 26:
        		statusMessage = ctx.getString(R.string.IDS_SESS_AUTHENTICATION_REQD);
        		break;
        	case 27:
        		statusMessage = ctx.getString(R.string.IDS_SESS_UNAUTHENTICATED_USER);
        		break;
        	case 28:
        		statusMessage = ctx.getString(R.string.IDS_SESS_USER_AUTH_ERROR);
        		break;
        	case 29:
        		statusMessage = ctx.getString(R.string.IDS_SESS_USER_NOT_ASSIGNED);
        		break;
        	case 30:
        		statusMessage = ctx.getString(R.string.IDS_SESS_USER_ASN_ERROR);
        		break;
        	default:
        		statusMessage = "Unknown status code."; // default error string
        		break;
        }
        return statusMessage;
	}
    
    /**
     * Splits the trimmed field at the first backslash. "CORP\jo" gives domain "CORP" and user
     * "jo", "jo" gives domain "" and user "jo", and "a\b\c" gives domain "a" and user "b\c".
     */
    private void ParseUsername() {
    	String fullUsername = mUsernameEditText.getText().toString().trim();
    	int dIndex = fullUsername.indexOf('\\');
    	if (-1 != dIndex) {
    		mDomain = fullUsername.substring(0, dIndex);
    		mUsername = fullUsername.substring(dIndex + 1);
    	} else {
    		mDomain = "";
    		mUsername = fullUsername;
    	}
    	// For example, a prefilled "Jo" with "jo" entered gives false, so the user prompts are not
    	// rewritten.
    	mUpdateUsername = mUsernameOld == null || !mUsernameOld.equalsIgnoreCase(mUsername);
    }
    
    /**
     * Posts a notification built from a custom layout. Tapping it opens AuthenticationUIActivity
     * with session type "BGType", so the result is handled as a background session.
     */
    public static void notifyAuthenticationRequired(Context ctx, int statusCode, int channelID, String transmitterID, String serverType) {
    	RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.wraptext_notification);
    	
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        int statusIcon = R.drawable.jalmelio24x24;
		int contentIcon = R.drawable.jalmelio64x64;

        // The ticker says authentication failed when credentials are already stored, and that it
        // is required when they are not.
        String ticker = checkForAuthenticationCredentials(ctx) ?
        				ctx.getString(R.string.authentication_failed_notify_ticker) : ctx.getString(R.string.authentication_required_notify_ticker);
        CharSequence contentTitle = ctx.getString(R.string.authentication_notify_title);
        CharSequence contentText = getStatusString(ctx, statusCode);
        long when = System.currentTimeMillis();

        Notification notification = new Notification(statusIcon, ticker, when);
        contentView.setImageViewResource(R.id.image, contentIcon);
        contentView.setTextViewText(R.id.title, contentTitle);
        contentView.setTextViewText(R.id.text, contentText);
        notification.contentView = contentView;
		
        Intent notificationIntent = new Intent(ctx, AuthenticationUIActivity.class);
        notificationIntent.putExtra(ctx.getString(R.string.authentication_status_code),statusCode);
        notificationIntent.putExtra(ctx.getString(R.string.authentication_session_type), "BGType");
        notificationIntent.putExtra(ctx.getString(R.string.authentication_server_type), serverType);
        // Channel and transmitter are added only when present; the activity reads them back as -1
        // and null otherwise.
        if (channelID != -1) {
        	notificationIntent.putExtra(ctx.getString(R.string.statusui_channelid), channelID);
        }
        if (transmitterID != null) {
        	notificationIntent.putExtra(ctx.getString(R.string.statusui_transid), transmitterID);
        }
		// FLAG_CANCEL_CURRENT drops any earlier pending intent, so a tap always carries the newest
		// status code and extras.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);
	
        notification.contentIntent = contentIntent;
       
        // 17 = FLAG_SHOW_LIGHTS | FLAG_AUTO_CANCEL
        notification.flags = 0x00000011;
		
		// A fixed ID, so each new notification replaces the one before it.
		int authenticationNotificationID = 28644;
        mNotificationManager.notify(authenticationNotificationID, notification);
    }
    
    /**
     * Returns true only when the stored user name, unmasked if needed, and the decrypted password
     * are both non-empty. Any exception is logged and gives false.
     */
    private static boolean checkForAuthenticationCredentials(Context ctx) {
    	boolean credentialsProvided = false;
    	try {
    		ClientProperties.Initialize(ctx);
    		String username = ClientProperties.get(ctx.getString(R.string.server_username_pref), "");    		
        	if (username.lastIndexOf("(MASKED)") != -1) {
        		username = SrvrToken.decryptPasswordWithKST(Jalmelio.getAppContext(), username.substring(0,username.length()-"(MASKED)".length()));        		
        	}
        	String password = ClientProperties.get(ctx.getString(R.string.server_password_pref), "");
			if (password.length() != 0) {
				password = SrvrToken.decryptPassword(ctx, password);
			}
			if (username.length() != 0 && password.length() != 0) {
				credentialsProvided = true;
			}
    	} catch (Exception e) {
    		ALog.e(TAG, "Exception: " + e.getMessage());
    	}
    	return credentialsProvided;
    }
}
