/*
 * Walks the user through a list of prompts two at a time, then writes the answers into
 * ClientProperties. onCreate takes the prompt list from the launching intent or from the saved
 * bundle, and BuildUI pre-fills stored user names and lays out the screen. setOverlay then fills
 * the two edit fields for the pair starting at idIndex. The Done/Next button validates both fields
 * and copies them into mPromptValues before advancing, while Back copies them without validation
 * and steps two prompts back. On the last pair, SaveUserSettings stores every value and may start
 * a connection before the activity finishes.
 */
package com.jalmelio.client.samsung2client;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.security.SrvrToken;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.util.ArrayList;

public class UserPromptActivity extends JalmelioBaseActivity {

	static final private String TAG = "UserPrompts";
	
	Context mContext = null;

	/**
	 * One answer per prompt, in the same order as mPrompts; entries stay null until they are
	 * pre-filled or entered.
	 */
	String mPromptValues[] = null;
	
	ArrayList<UserPrompt> mPrompts = null;
	
	String errorMsg = null;
	
	/**
	 * Index of the prompt shown in the first field; the second field shows idIndex+1, so paging
	 * moves by two.
	 */
	private int idIndex = 0;
	/**
	 * Top margin taken from the layout file before adjustLayout replaces the layout params; narrow
	 * portrait screens reuse it.
	 */
	private int defaultTopMargin = 0;
	private String genericDialogMessage = null;
	/**
	 * Set once the final save starts, so a second tap cannot save twice or call finish again.
	 */
	private boolean processedDoneButton = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;

		// Make sure the ClientProperties is initialized
		ClientProperties.Initialize(mContext);

		boolean restoringState = false;
		
		if (savedInstanceState != null) {
			idIndex = savedInstanceState.getInt("idIndex");
			mPrompts = savedInstanceState.getParcelableArrayList("UserPrompts");
			mPromptValues = savedInstanceState.getStringArray("mPromptValues");
			genericDialogMessage = savedInstanceState.getString("genericDialogMessage");
			restoringState = true;
		}
		else {
			// Get all User Prompts that need to be shown to the user
			mPrompts = getIntent().getParcelableArrayListExtra("UserPrompts");
			// A fresh start requires the "UserPrompts" extra; the values array starts with every
			// entry null.
			mPromptValues = new String[mPrompts.size()];
		}

		BuildUI(restoringState);
	}

    protected void onSaveInstanceState(Bundle outState) {
    	
    	outState.putInt("idIndex", idIndex);
    	outState.putParcelableArrayList("UserPrompts", mPrompts);
    	outState.putStringArray("mPromptValues", mPromptValues);
    	outState.putString("genericDialogMessage", genericDialogMessage);

    	super.onSaveInstanceState(outState);
    }
    
	// The back key steps back through the prompts instead of leaving the activity.
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Passing a different key code to super keeps the superclass from treating this as a
			// back press, so only userPromptBack reacts to it.
			keyCode = KeyEvent.KEYCODE_D;
			
			userPromptBack(null);
		}

		return super.onKeyUp(keyCode, msg);
	}
	
	private void BuildUI(boolean restoringState) {
		try {
			// Gather current settings from System
			if (!restoringState) {
 				// Pre-fill is skipped on restore so that values the user already typed are not
 				// overwritten.
 				for (int i=0; i < mPrompts.size();i++){
					UserPrompt upPrompt = mPrompts.get(i);			
					if (upPrompt.Variable.equals("ExchangeUser")) {
						mPromptValues[i] = ClientProperties.get(getString(R.string.exchange_user_name_pref),"");
						// A stored name ends in "(MASKED)" when SaveUserSettings encrypted it; the
						// suffix is cut off and the rest decrypted so the field shows plain text.
						if (mPromptValues[i].lastIndexOf("(MASKED)") != -1){
							mPromptValues[i] = SrvrToken.decryptPasswordWithKST(Jalmelio.getAppContext(),mPromptValues[i].substring(0, mPromptValues[i].length() - "(MASKED)".length()));
						}
					}
					else if (upPrompt.Variable.equals("UserName")) {
						mPromptValues[i] = ClientProperties.get(getString(R.string.server_username_pref),"");
						if (mPromptValues[i].lastIndexOf("(MASKED)") != -1){
							mPromptValues[i] = SrvrToken.decryptPasswordWithKST(Jalmelio.getAppContext(),mPromptValues[i].substring(0, mPromptValues[i].length() - "(MASKED)".length()));
						}
					}
				}
			}
			
			setContentView(R.layout.user_prompts);
			
	        LinearLayout layout = (LinearLayout) findViewById(R.id.ControlLayout);
	        LinearLayout.LayoutParams lprm = (LinearLayout.LayoutParams) layout.getLayoutParams();
	        // Must be read before adjustLayout, which swaps in new params and would lose the
	        // layout file's margin.
	        defaultTopMargin = lprm.topMargin;

	        adjustLayout();

			setOverlay();

			// A dialog that was open before recreation is shown again with the same message.
			if (restoringState && genericDialogMessage != null) {
				showGenericDialog(genericDialogMessage);
			}
		}
		catch(Exception e) {
			ALog.e(TAG,"Exception: " + e.getMessage());
		}
	}

	private void adjustLayout() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        float density = getResources().getDisplayMetrics().density;
        // The width in dp decides the tablet case, e.g. 1200 px at density 2.0 gives 600 dp and
        // takes the sw600dp branch.
        float dpWidth = dm.widthPixels / density;

        int orientation = getResources().getConfiguration().orientation;

        LinearLayout.LayoutParams lprm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (orientation ==  Configuration.ORIENTATION_PORTRAIT) {
			if (dpWidth >= 600) {
				// sw600dp
				int pxHeight = dm.heightPixels;
				// Pushes the controls a third of the way down, e.g. a 1920 px tall screen gets a
				// 640 px top margin.
				lprm.setMargins(0, (pxHeight/3), 0, 0);
			}
			else {
				// sw240dp and all the rest
				lprm.setMargins(0, defaultTopMargin, 0, 0);
			}
		}
		else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// sw240dp and all the rest
			int pxHeight = dm.heightPixels;
			// Landscape uses a quarter of the height whatever the width, e.g. 1080 px gives 270
			// px; any other orientation leaves all margins at zero.
			lprm.setMargins(0, (pxHeight/4), 0, 0);
		}

		LinearLayout layout = (LinearLayout) findViewById(R.id.ControlLayout);
		layout.setLayoutParams(lprm);
	}

	private void SaveUserSettings() {
		String promptVal;
		int iNonClientVariableCount = 0;
		
		try {
			for (int i=0; i < mPrompts.size();i++){
				UserPrompt upPrompt = mPrompts.get(i);
				
				// Client-defined prompts get a value slot keyed by their variable name. All other
				// prompts get numbered slots 0, 1, 2… counted separately, and the matching key
				// slot records which variable that number holds.
				if (upPrompt.getType() == UserPrompt.UserPromptType.ClientDefined) {
					
					promptVal = String.format(getString(R.string.client_prompt_val), upPrompt.Variable);
				}
				else {
					String promptKey = String.format(getString(R.string.user_prompt_key), Integer.valueOf(iNonClientVariableCount));
					promptVal = String.format(getString(R.string.user_prompt_val), Integer.valueOf(iNonClientVariableCount));
					iNonClientVariableCount++;
					
	         		// Save the default type
	        		ClientProperties.set(promptKey, upPrompt.Variable);
				}
			
				// Masked answers are stored encrypted with the "(MASKED)" suffix, the same form
				// BuildUI strips when pre-filling.
				if (upPrompt.getMasked()) {
					// Prompt Value
	        		ClientProperties.set(promptVal, SrvrToken.encryptPasswordWithKST(mContext,mPromptValues[i]) + "(MASKED)");
			    }
				else {
					// Prompt Value
			        ClientProperties.set(promptVal, mPromptValues[i]);
				}
				
				// The following items are values that need to be saved in their respective
				// system settings property values.
				if (upPrompt.getType() == UserPrompt.UserPromptType.System) {
					if (upPrompt.Variable.equals("ExchangeUser")) {
		        		ClientProperties.set(getString(R.string.exchange_user_name_pref), SrvrToken.encryptPasswordWithKST(mContext,mPromptValues[i]) + "(MASKED)");
					}
					else if (upPrompt.Variable.equals("UserName")) {
						// Save the Domain if not ""
						int dIndex = mPromptValues[i].indexOf('\\');
						String mServerDomainString = "";
						String mServerUsernameString =  mPromptValues[i];
						
						if (-1 != dIndex){
							mServerDomainString = mPromptValues[i].substring(0,dIndex);
							mServerUsernameString = mPromptValues[i].substring(dIndex + 1);
						}
						
						// always clear the portal credentials
						ClientProperties.set(getString(R.string.app_server_username_pref), 	getString(R.string.default_app_server_username));
						ClientProperties.set(getString(R.string.app_server_domain_pref), 	getString(R.string.default_app_server_domain));
						ClientProperties.set(getString(R.string.app_server_password_pref), 	getString(R.string.default_app_server_password));
					    
						// Overwrites the value written above with the user part alone, dropping
						// the domain prefix.
						if (upPrompt.getMasked()) {
							// Prompt Value
			        		ClientProperties.set(promptVal, SrvrToken.encryptPasswordWithKST(mContext,mServerUsernameString) + "(MASKED)");
					    }
						else {
							// Prompt Value
	        				ClientProperties.set(promptVal, mServerUsernameString);
						}
						
						ClientProperties.set(getString(R.string.server_domain_pref), mServerDomainString);
						// The server user name is always stored encrypted, whether or not the
						// prompt is masked, which matches the decrypt path in BuildUI.
						ClientProperties.set(getString(R.string.server_username_pref), SrvrToken.encryptPasswordWithKST(mContext,mServerUsernameString) + "(MASKED)");
					}
				}
		   }
			
		   // Set the flag so we know there are user prompts to display
		   ClientProperties.set("NeedUserPrompts", true);
		   // Number of numbered slots written above; client-defined prompts are not counted.
		   ClientProperties.set("userPromptCount", iNonClientVariableCount);
		   ClientProperties.set(getString(R.string.user_prompts_complete), "1");
		   
		   String autoConnect = ClientProperties.get(mContext.getString(R.string.connect_after_install_pref),"0");
   		
		   // Make sure we are device admin
		   DevicePolicyManager mDPM = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);

		   // Auto-connect runs only when it was requested and this app is an active device admin;
		   // the flag is cleared first so the connection starts once.
		   if (autoConnect.equals("1") && mDPM.isAdminActive(new ComponentName(mContext, DeviceAdminController.class))){
				// reset the flag to false
        		ClientProperties.set(mContext.getString(R.string.connect_after_install_pref),"0");
	       
				// In the foreground the status screen is opened; otherwise a session thread is
				// started in the background.
				if (Jalmelio.InForeground()){
				   Intent intent = new Intent(mContext,StatusUI.class);
				   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				   mContext.startActivity(intent);
				}
				else {
				   new JalmelioSessionThread(mContext,0).start();
				}
		   }		   
	    }		
		catch(Exception e) {
			ALog.e(TAG,"Exception: " + e.getMessage());
		}
	}
	
	private void setOverlay() {
		
		Button done = (Button) findViewById(R.id.UserPromptDone);
		
		// Shows the Done label when this pair reaches the end, e.g. with 3 prompts idIndex 0 shows
		// Next and idIndex 2 shows Done.
		if ((idIndex+2) >= mPrompts.size()) {
			done.setText(R.string.ID_DONE);
		}
		else {
			done.setText(R.string.ID_NEXT);
		}
		
		Button back = (Button) findViewById(R.id.UserPromptBack);

		// Back is hidden on the first pair, since there is nothing before it.
		if (idIndex >= 2) {
			back.setVisibility(Button.VISIBLE);
		}
		else {
			back.setVisibility(Button.INVISIBLE);
		}
		
		// Display the prompts
		if (idIndex < mPrompts.size()) 
			setOverlayEditText(idIndex);
		
		if (idIndex+1 < mPrompts.size())
			setOverlayEditText(idIndex+1);
		else // No More
		{
			// An odd prompt count leaves the second field unused on the last pair, so it is
			// hidden; userPromptBack makes it visible again.
			EditText ed = (EditText)findViewById(R.id.UserPrompt2);
			ed.setVisibility(EditText.GONE);
		}
	}
	
	private void setOverlayEditText(int idx) {
		UserPrompt upPrompt = mPrompts.get(idx);
		EditText ed = null;
		
		// Even indices go to the first field and odd indices to the second, matching the pair that
		// starts at an even idIndex.
		if ((idx % 2) == 0)
			ed = (EditText)findViewById(R.id.UserPrompt1);
		else
			ed = (EditText)findViewById(R.id.UserPrompt2);
		
		// Cleared first so the previous pair's text does not remain when this prompt has no stored
		// value.
		ed.setText("");
		
		int inputType = InputType.TYPE_CLASS_TEXT;
		
		if (upPrompt.getMasked()) {
			inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
			ed.setTransformationMethod(new PasswordTransformationMethod());
		}
		else {
			inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		}
			
		ed.setInputType(inputType);
		
		ed.setHint(upPrompt.Display);
		
		if (mPromptValues[idx] != null)
			ed.setText(mPromptValues[idx]);
		
		// Only the first field takes focus and raises the soft keyboard.
		if ((idx % 2) == 0) {
			ed.requestFocus();
		    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
	/**
	 * Returns false and sets errorMsg for a visible empty field, while a hidden field counts as
	 * valid. Each accepted value is written at idIndex and advances it by one, so calling this for
	 * field 1 and then field 2 fills idIndex and idIndex+1 and moves on by two.
	 */
	private boolean validateAndSave(int editTextId) {
		EditText ed = (EditText)findViewById(editTextId);
		
		if ((ed != null) && (ed.getVisibility() == EditText.VISIBLE)) {
			String value = ed.getText().toString();
			if (value != null && value.length() > 0){
				if (idIndex < mPromptValues.length) {
					mPromptValues[idIndex] = value;
					idIndex++;
				}
			}
			else {
				errorMsg = getString(R.string.userprompts_alert);
				ed.requestFocus();
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Used when going back: it keeps even empty text, writes at an explicit index and never moves
	 * idIndex.
	 */
	private void saveWithoutValidation(int editTextId, int idx) {
		EditText ed = (EditText)findViewById(editTextId);
		
		if ((ed != null) && (ed.getVisibility() == EditText.VISIBLE)) {
			String value = ed.getText().toString();
			mPromptValues[idx] = value;
		}
	}
	
	public void userPromptBack(View view) {
		if (idIndex >= 2) {
			saveWithoutValidation(R.id.UserPrompt1, idIndex);
			// Skipped when the second field is hidden on an odd last pair.
			saveWithoutValidation(R.id.UserPrompt2, idIndex+1);
		
			EditText ed2 = (EditText)findViewById(R.id.UserPrompt2);
			if (ed2.getVisibility() != EditText.VISIBLE)
				ed2.setVisibility(EditText.VISIBLE);
			
			idIndex-=2;
			setOverlay();
		}
	}

	public void userPromptDone(View view) {
		
		// Don't process this button if it already has been pressed
		if (processedDoneButton) {
			return;
		}

        if (!validateAndSave(R.id.UserPrompt1)) {
        	showGenericDialog(errorMsg);
        }
        else if (!validateAndSave(R.id.UserPrompt2)) {
        	// Field 1 was already accepted and advanced idIndex, so stepping back one keeps the
        	// same pair on screen.
        	idIndex--;
        	showGenericDialog(errorMsg);
        }
		else {
        
	        Button b = (Button)findViewById(R.id.UserPromptDone);
		
	        // Compares the label against the Done string that setOverlay sets for the last pair.
	        if (b.getText() == getResources().getText(R.string.ID_DONE)) {

	        	// Set a flag to make sure we don't process this a second time
	        	processedDoneButton = true;
	        	
		        // Here we need to write the values to system settings
	            SaveUserSettings();
		
	            finish();
	        }
	        else {
	        	// idIndex has already advanced by two, so this shows the following pair.
	        	setOverlay();
	        }
		}
	}
	
    private void showGenericDialog(String text) {

    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    	alertDialog.setMessage(text);

        // Kept until the dialog is closed, so onSaveInstanceState can carry it across recreation.
        genericDialogMessage = text;

        alertDialog.setButton(getString(R.string.ID_CAP_OK), new DialogInterface.OnClickListener() {
    		public void onClick(final DialogInterface dialog, final int which) {
        		
				// The dialog is dismissed, so it is not restored again
				genericDialogMessage = null;

				dialog.cancel();
			}
    		
    	});
        // Cancelling the dialog without pressing OK also clears the saved message.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    		public void onCancel(DialogInterface dialog) {
				genericDialogMessage = null;
			}
    	});
    	
    	alertDialog.show();
    }
}
