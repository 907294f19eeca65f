/*
 * Starts AuthenticationUI for a result and acts on the credentials it returns. onCreate reads the
 * status code, session type ("BGType" or "FGType"), channel ID, transmitter ID and server type
 * from its intent, and launches the form only on first creation. On OK, both handlers save the
 * credentials to ClientProperties, under the NTLM keys for "Enrollment" and otherwise under the
 * server_* preferences; the background path then goes to the home screen and starts a
 * JalmelioSessionThread, while the foreground path opens StatusUI. On cancel, both start
 * GCMMessageService with a CHECK action. Both handlers end by finishing the activity.
 */
package com.jalmelio.client.samsung2client.security;

import android.content.Intent;
import android.os.Bundle;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.JalmelioBaseActivity;
import com.jalmelio.client.samsung2client.JalmelioSessionThread;
import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.StatusUI;
import com.jalmelio.client.samsung2client.certificates.CertificatesAPI;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.gcm.GCMMessageService;
import com.jalmelio.client.samsung2client.tools.ALog;

public class AuthenticationUIActivity extends JalmelioBaseActivity {
	private static final String TAG = "Authentication";
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult.
	 */
	static final int RESULT_CODE = 1;
	
	private int StatusCode = -1;
	private String SessionType = null;
	private int ChannelID = -1;
	private String TransmitterID = null;
	private String ServerType = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        
        //Get the Status code from intent
        StatusCode = intent.getIntExtra(getString(R.string.authentication_status_code), -1);
        
        //Get the Session type from intent
        CharSequence cSessionType = intent.getCharSequenceExtra(getString(R.string.authentication_session_type));
        SessionType = cSessionType != null? cSessionType.toString() : "";
        
        //Get the ChannelID from intent
        ChannelID = intent.getIntExtra(getString(R.string.statusui_channelid), -1);
        
        //Get the TransmitterID from intent
        CharSequence cTransID = intent.getCharSequenceExtra(getString(R.string.statusui_transid));
        TransmitterID = cTransID != null? cTransID.toString() : null;
      
        // Get the ServerType from intent
        CharSequence cServerType = intent.getCharSequenceExtra(getString(R.string.authentication_server_type));
        // May stay null. AuthenticationUI then treats it as "Jalmelio".
        ServerType = cServerType != null? cServerType.toString() : null;
        
    	// After recreation the form is still open and its result comes back here, so it is not
    	// started again.
    	if (savedInstanceState == null) {
    		startAuthenticationUI();
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case RESULT_CODE:
        	// A missing session type is stored as "", which matches neither branch, so the result
        	// is ignored and the activity stays open.
        	if (SessionType.equalsIgnoreCase("BGType")) {
        		handleBackgroundSession(resultCode, data);
        	}
        	else if (SessionType.equalsIgnoreCase("FGType")) {
        		handleForegroundSession(resultCode, data);
        	}
            break;
        }        
        super.onActivityResult(requestCode, resultCode, data);
    }

	// Called by OnActivityResult to handle background session call back
	private void handleBackgroundSession(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			ALog.i(TAG, "Username/Password entered"); 
			String username = data.getStringExtra("USERNAME");
			String password = data.getStringExtra("PASSWORD");
			String domain = data.getStringExtra("DOMAIN");
			boolean updateUsername = data.getBooleanExtra("UpdateUsername", false);
			
			// The password is always encrypted before storage, whichever server type is used.
			String encryptedPass = SrvrToken.encryptPassword(password);
			
			if (ServerType.equals("Enrollment")) {
				ClientProperties.set("NTLMUsername", username);
				ClientProperties.set("NTLMPassword", encryptedPass);
				ClientProperties.set("NTLMDomain", domain);
				// Enrollment keeps the user name unmasked and sets the shared CertificatesAPI
				// flag.
				CertificatesAPI.authenticated = true;
			} else if (ServerType.equals("Jalmelio")) {
				// The user name is saved KST-encrypted with a "(MASKED)" suffix, the form that
				// AuthenticationUI and checkForAuthenticationCredentials strip and decrypt.
				ClientProperties.set(getString(R.string.server_username_pref), SrvrToken.encryptPasswordWithKST(this, username) + "(MASKED)");
				ClientProperties.set(getString(R.string.server_password_pref), encryptedPass);
				ClientProperties.set(getString(R.string.server_domain_pref), domain);
				handleUsername(username, updateUsername);
			}
			
			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			startActivity(homeIntent);
			
			JalmelioSessionThread sessionThread;
	        // A missing channel (-1) is passed to the session thread as 0.
	        if (ChannelID != -1) {
	        	sessionThread = new JalmelioSessionThread(Jalmelio.getAppContext(), ChannelID, TransmitterID);
	        }
			else {
				sessionThread = new JalmelioSessionThread(Jalmelio.getAppContext(), 0, TransmitterID);
			}
	        sessionThread.start();
			
		} else {
			ALog.i(TAG, "Authentication dialog canceled! Let's go home...");
			
			// On cancel, GCMMessageService is started with a CHECK action, and the user is then
			// taken to the home screen.
			Intent gcmIntent = new Intent(this, GCMMessageService.class);
			gcmIntent.setAction("com.jalmelio.client.samsung2client.c2dm.intent.CHECK");
			startService(gcmIntent);
			
			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			startActivity(homeIntent);
		}
		finish();
	}
	
	// Called by OnActivityResult to handle foreground session call back
	private void handleForegroundSession(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			ALog.i(TAG, "Username/Password entered");
			String username = data.getStringExtra("USERNAME");
			String password = data.getStringExtra("PASSWORD");
			String domain = data.getStringExtra("DOMAIN");
			boolean updateUsername = data.getBooleanExtra("UpdateUsername", false);
			
			String encryptedPass = SrvrToken.encryptPassword(password);
			
			if (ServerType.equals("Enrollment")) {
				ClientProperties.set("NTLMUsername", username);
				ClientProperties.set("NTLMPassword", encryptedPass);
				ClientProperties.set("NTLMDomain", domain);
				CertificatesAPI.authenticated = true;				
			} else {
				ClientProperties.set(getString(R.string.server_username_pref), SrvrToken.encryptPasswordWithKST(this, username) + "(MASKED)");
				ClientProperties.set(getString(R.string.server_password_pref), encryptedPass);
				ClientProperties.set(getString(R.string.server_domain_pref), domain);
				handleUsername(username, updateUsername);
			}
			
			// CLEAR_TOP brings an existing StatusUI to the front, and it receives the channel and
			// transmitter only when they are set.
			Intent sessionIntent = new Intent(this,StatusUI.class);
	    	sessionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	if (ChannelID != -1) {
				sessionIntent.putExtra(getString(R.string.statusui_channelid), ChannelID);
			} 
			if (TransmitterID != null) {
				sessionIntent.putExtra(getString(R.string.statusui_transid), TransmitterID);
			}
			startActivity(sessionIntent);
		} else {
			ALog.i(TAG, "Authentication dialog canceled! Let's go back to Status UI, but not accomplish anything...");
			
			Intent gcmIntent = new Intent(this, GCMMessageService.class);
			gcmIntent.setAction("com.jalmelio.client.samsung2client.c2dm.intent.CHECK");
			startService(gcmIntent);
		}
		finish();
	}
	
	/**
	 * When the user name changed, rewrites every stored user prompt whose key value is "UserName",
	 * keeping its masked or plain form. Each match also resets platform_listing_rev to "0". Keys
	 * are built from a string resource format with the index, from 0 to userPromptCount minus 1.
	 */
	private void handleUsername(String username, boolean updateUsername) {
		if (updateUsername) {
			int userPromptCount = ClientProperties.get("userPromptCount", 0);
			
			if (userPromptCount > 0) {
				for (int i=0; i<userPromptCount; i++)
				{
					String promptKey = String.format(getString(R.string.user_prompt_key), i);
					
					if (ClientProperties.get(promptKey, "").equalsIgnoreCase("UserName"))
					{
						String promptVal = String.format(getString(R.string.user_prompt_val), i);
						
						String theVal = ClientProperties.get(promptVal, "");
		
						if (theVal.lastIndexOf("(MASKED)") != -1)
						{
							ClientProperties.set(promptVal, SrvrToken.encryptPasswordWithKST(this, username) + "(MASKED)");
						} else {
							ClientProperties.set(promptVal, username);
						}
						
						ClientProperties.set("platform_listing_rev", Integer.toString(0));
					}					
				}
			}
		}
	}

	/**
	 * Passes on the status code and the server type, which may be null; AuthenticationUI then
	 * treats it as "Jalmelio".
	 */
	public void startAuthenticationUI() {
		//Create the intent for authentication UI.
		Intent intent = new Intent(this, AuthenticationUI.class);
		intent.putExtra(getString(R.string.authentication_status_code), StatusCode);
    	intent.putExtra(getString(R.string.authentication_server_type), ServerType);
		startActivityForResult(intent, RESULT_CODE);
    }
}
