/*
 * Lets the user view and edit the client's server address, relay fields, login, a second set of
 * app-server fields and the Google push (C2DM/GCM) send account, and stores them again when the
 * screen pauses. UpdateUI resets the member strings, fills them through readServerPreferences from
 * ClientProperties and JalmelioSettings, and then binds them to the views. getFieldData copies the
 * views back into the same members, and saveServerPreferences writes them out. The
 * mCreatingAccount flag links addC2dmSyncAccount, onPause, onResume and checkForC2dmAccount so the
 * account check runs once around the trip to the add-account screen. A broadcast makes the screen
 * reload its fields from stored settings.
 */
package com.jalmelio.client.samsung2client;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.client.samsung2client.core.xecInfo;
import com.jalmelio.client.samsung2client.actionbar.ActionBar;
import com.jalmelio.client.samsung2client.applist.AppList;
import com.jalmelio.client.samsung2client.applist.AppListRequest;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.gcm.GCMAccounts;
import com.jalmelio.client.samsung2client.security.SrvrToken;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ServerParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigUI extends JalmelioBaseActivity{

	/**
	 * Unscaled icon height; createActionBar turns it into the pixel height kept in the static
	 * field below.
	 */
	private static final int ACTIONBAR_ICON_HEIGHT = 32;
	/**
	 * Static, so it holds the value from the latest createActionBar call; createBackActionBarItem
	 * reads it, so it has to be computed before that item is built.
	 */
	private static int actionbar_icon_height = ACTIONBAR_ICON_HEIGHT;
	private ActionBar mActionBar;
	private MenuCommon mMenuCommon;
	
	/** server channel text box  */
	private EditText mServerChannelEditText = null;
	/** server channel  */
	protected String mServerChannelString = null;
	/** server ip or dns text box  */
	private EditText mServerIPEditText = null;
	/** server ip or dns  */
	protected String mServerIPString = null;
	
	/** server relay farm id edit text */
	private EditText mRSFarmIDEditText = null;
	/** relay server farm id String*/
	protected String mRSFarmIDString = null;
	/** relay server prefix edit text */
	private EditText mRSPrefixEditText = null;
	/** relay server prefix String*/
	protected String mRSPrefixString = null;

	/**
	 * The Old copy keeps the value as it was read, so saveUserPromptRelatedFields can tell whether
	 * the user changed it.
	 */
	private EditText mExchangeUserNameEditText = null;
	private String mExchangeUserNameString = null;
	private String mExchangeUserNameStringOld = null;

	/**Text label for server reset */
	private TextView mResetServerLabel = null;
	/** Checkbox indicating reset of the server */
	private CheckBox mResetServerCheckBox = null;
	
	/** Checkbox to ignore the Day Of Week for heartbeat push */
    private TextView mHeartbeatIgnoreDayLabel = null;
    private CheckBox mHeartbeatIgnoreDayCheckBox = null;
	/**
	 * Mirrors the checkbox; it is written to ClientProperties in saveServerPreferences, and the
	 * checkbox listener also writes the flag at once.
	 */
	private boolean  mHeartbeatIgnoreDay = false;
	
	/** Button to force a heartbeat kick off */
	private TextView mHeartbeatKickOffLabel = null;
	/**
	 * Same view the click listener compares against by id to start a heartbeat.
	 */
	private Button mHeartbeatKickOffButton = null;

	/** Boolean value indicating reset of the server */
	private boolean mResetServer = false;

	/**
	 * Set to this activity in onCreate; toasts, dialogs, GCMAccounts calls and the Activity cast
	 * in addC2dmSyncAccount all use it.
	 */
	private Context mContext = null;

	/** Login username text box */
	private EditText	mServerUsernameEditText = null;
	/** Login username */
	protected String	mServerUsernameString = null;
	/** Login old username */
	protected String	mServerUsernameStringOld = null;
	/** Login domain */
	protected String	mServerDomainString = null;
	/** Login password text box */
	private EditText	mServerPasswordEditText = null;
	/** Login password */
	protected String	mServerPasswordString = null;
	
	/** Whether C2DM debug logging is enabled */
	private boolean mC2DMDebugEnabled = false;
	/** Google account name to be used for the send account */
	private String mC2dmSendAccountNameString = null;
	/** Whether to display the C2DM nag message */
	private boolean mC2dmNagScreen = true;
	/** Used in onResume and onPause to prevent a C2DM registration or unregistration
	 *  from occurring twice when creating an account.
	 */
	private boolean mCreatingAccount = false;
	
	/** User indication that a Google account is needed to support the data connection */
	private TextView mC2dmSyncAccountLabel = null;
	/** Pushbutton to add a Google account */
	private Button mC2dmAddButton = null;
	/** User indication that a Google account should be provided for the send account */
	private TextView mC2dmSendAccountLabel = null;
	/** Field to contain the Google account information for the send account */
	private EditText mC2dmSendAccountEditText = null;
	
	/** Indicates whether the connection settings are user-editable */
	protected boolean mEditAppServerSettings = false;
	/** Sever ip or dns */
	private String mPkgServerIPString = null;
	/** Server relay farm ID */
	private String mPkgRSFarmIDString = null;
	/** Server relay prefix */
	private String mPkgRSPrefixString = null;
	/** Server channel */
	private String mPkgServerChannelString = null;
	/** Server username */
	private String mPkgServerUsernameString = null;
	/** Server domain */
	private String mPkgServerDomainString = null;
	/** Server password */
	private String mPkgServerPasswordString = null;
	
	/** Server ip or dns */
	private EditText mPkgServerIPEditText = null;
	/** Server relay farm id */
	private EditText mPkgRSFarmIDEditText = null;
	/** Server relay prefix */
	private EditText mPkgRSPrefixEditText = null;
	/** Server channel */
	private EditText mPkgServerChannelEditText = null;
	/** Server username */
	private EditText mPkgServerUsernameEditText = null;
	/** Server password */
	private EditText mPkgServerPasswordEditText = null;

	/**
	 * Shows a notice and reloads every field from stored settings, which replaces any unsaved text
	 * in the views.
	 */
	private BroadcastReceiver UpdateUIReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			Toast.makeText(context,context.getString(R.string.xml_seed_data_processed), Toast.LENGTH_SHORT).show();
			UpdateUI();
		}
	};	

	/**
	 * Shared by both buttons of the nag dialog in checkForC2dmAccount: the positive button starts
	 * adding a Google account, and any other button only shows the cancel notice.
	 */
	DialogInterface.OnClickListener addAccountDlgClickListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {	
			switch(which) {
			case DialogInterface.BUTTON_POSITIVE:
	            addC2dmSyncAccount();
	    		break;
			default:
				// Let them know that they cannot perform an XML Seeding without a google account
				Toast.makeText(mContext,
					getString(R.string.ID_CFG_C2DM_CREATE_CANCELED),
					Toast.LENGTH_LONG).show();
			}

		}
	};	

	@Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // Density turns pixels into dp for the width test: 1200 px at density 2.0 is 600 dp and picks
    // the wide layout, while 1080 px at 2.0 is 540 dp and picks the normal one.
    float density = getResources().getDisplayMetrics().density;
    
    /* Check Screen Width */
    if ((metrics.widthPixels) / density >= 600)
    	setContentView(R.layout.config_600dp);
    else
    	setContentView(R.layout.config);
    
	// createActionBar finds the root layout by id, so it has to run after setContentView.
	mMenuCommon = new MenuCommon(this);
    createActionBar();
    
    mContext = this;
    // UpdateUI is what looks up the C2DM add button, sync label and send-account field, so it has
    // to run before the code below uses them.
    UpdateUI();
    
    // Google account setup
    Button b = (Button) findViewById(R.id.configC2dmAddButton);
    // Both buttons share mButtonListener, which tells them apart by comparing view identity.
    b.setOnClickListener(mButtonListener);	

    //heartbeat debug kickoff button
    Button b1 = ((Button) findViewById(R.id.heartbeatKickoffDebugButton));
    b1.setOnClickListener(mButtonListener);

    mServerUsernameEditText = (EditText) findViewById(R.id.configUsernameEditText);
	mServerPasswordEditText = (EditText) findViewById(R.id.configPasswordEditText);
    mResetServerLabel = (TextView) findViewById(R.id.resetConfigLabel);
	mResetServerCheckBox = (CheckBox) findViewById(R.id.resetServerConfiguration);

	// The reset option is hidden and disabled when the settings are editable, and shown and
	// enabled otherwise.
	if (mEditAppServerSettings) {
		mResetServerLabel.setVisibility(View.GONE);
		mResetServerCheckBox.setEnabled(false);
		mResetServerCheckBox.setVisibility(View.GONE);
	} else   {
		mResetServerLabel.setVisibility(View.VISIBLE);
		mResetServerCheckBox.setEnabled(true);
		mResetServerCheckBox.setVisibility(View.VISIBLE);
	}
	
	mHeartbeatIgnoreDayLabel = (TextView) findViewById(R.id.heartbeatIgnoreDayLabel);
	mHeartbeatIgnoreDayCheckBox = (CheckBox) findViewById(R.id.heartbeatIgnoreDay);
	mHeartbeatKickOffLabel = (TextView) findViewById(R.id.heartbeatKickoffDebugLabel);
    mHeartbeatKickOffButton = (Button) findViewById(R.id.heartbeatKickoffDebugButton);
	
	// The heartbeat debug controls are shown only while heartbeat logging is on in ALog.
	boolean heartbeatDebugEnabled = ALog.On("Heartbeat");
	mHeartbeatIgnoreDayLabel.setVisibility(heartbeatDebugEnabled ? View.VISIBLE :View.GONE);
	mHeartbeatIgnoreDayCheckBox.setVisibility(heartbeatDebugEnabled ? View.VISIBLE :View.GONE);
	mHeartbeatKickOffLabel.setVisibility(heartbeatDebugEnabled ? View.VISIBLE :View.GONE);
    mHeartbeatKickOffButton.setVisibility(heartbeatDebugEnabled ? View.VISIBLE :View.GONE);
	
	// Hide the add button since we are adding code to look for the DMS GCM account, if it doesn't
	// exist we will want to display the button again
	mC2dmAddButton.setVisibility(View.GONE);
	mC2dmAddButton.setEnabled(false);
	mC2dmSyncAccountLabel.setVisibility(View.GONE);
	mC2dmSendAccountEditText.setEnabled(true);
	// When the settings are editable or the device is not C2DM-capable, the send-account controls
	// are hidden; otherwise checkForC2dmAccount may show the add button and the nag dialog.
	if(mEditAppServerSettings || !GCMAccounts.isC2dmCapable(mContext))
	{
		// We third-party connections should not have a send account configurable from the UI
		mC2dmSendAccountLabel.setVisibility(View.GONE);
		mC2dmSendAccountEditText.setVisibility(View.GONE);
	}
	else {
		
		checkForC2dmAccount();
	}

	// Lets the UpdateUI broadcast refresh this screen while it is open.
	registerReceiver(UpdateUIReceiver, new IntentFilter(
			"com.jalmelio.client.samsung2client.UpdateUI"));

  }

  public void onResume()
  {
		super.onResume();
		// Reloads from stored settings on every resume, so the views show what the last onPause
		// saved.
		UpdateUI();

		// check for C2DM account here to help ensure we can perform the XML seeding, but only
		// when returning from creating a Google Account
		if(!mEditAppServerSettings && GCMAccounts.isC2dmCapable(mContext))
		{
			// The flag is true only after addC2dmSyncAccount, so here the check runs just on
			// return from the add-account screen; checkForC2dmAccount clears the flag again.
			if(mCreatingAccount)
				checkForC2dmAccount();
		}

		registerReceiver(UpdateUIReceiver, new IntentFilter(
				"com.jalmelio.client.samsung2client.UpdateUI"));
  }
  
  public void onPause()
  {
	    super.onPause();
		if(!mEditAppServerSettings && GCMAccounts.isC2dmCapable(mContext))
		{
			// only perform if we aren't presently creating an account to avoid performing C2DM account
			// registrations more than once.  Note that other requests will be allowed during pause, but
			// not upon continuation of the Activity.
			if(!mCreatingAccount)
				checkForC2dmAccount();
		}
		// Saves only when the server address passes validateIPAddress; otherwise validInput shows
		// the error dialog and nothing is stored.
		if( validInput() )
		{
				saveConfigSettings();
		}
		// Pairs with the registration done in onResume.
		unregisterReceiver(UpdateUIReceiver);
  }

  
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		// MenuCommon fills the menu; returning true lets it show.
		mMenuCommon.createOptionsMenu(menu);
		return true;
	}
   
  @Override    
  public boolean onPrepareOptionsMenu(Menu menu) 
  {
		super.onPrepareOptionsMenu(menu);
		// MenuCommon decides which items are shown each time the menu opens.
		return mMenuCommon.prepareOptionsMenu(menu);
  }
  
  public boolean onOptionsItemSelected(MenuItem item)
  {
	  // Item handling is left entirely to MenuCommon.
	  boolean ret = mMenuCommon.optionsItemSelected(item);
	  return ret;
  }
  
  private void UpdateUI()
  {
	  // Each member string is set empty before readServerPreferences assigns it again from stored
	  // settings.
	  mServerChannelString = new String();
	  mServerIPString = new String();
	  mRSFarmIDString = new String();
	  mRSPrefixString = new String();
	  mExchangeUserNameString = new String();
	  mServerUsernameString = new String();
	  mServerPasswordString = new String();
	  mPkgServerIPString = new String();
	  mPkgRSFarmIDString = new String();
	  mPkgRSPrefixString = new String();
	  mPkgServerChannelString = new String();
	  mPkgServerUsernameString = new String();
	  mPkgServerPasswordString = new String();

    readServerPreferences();
 
    mServerIPEditText = (EditText) findViewById(R.id.serverIPEditText);
    mServerIPEditText.setText(mServerIPString);
    // Checks the address when the field loses focus; a value with a blank or without an
    // xnet/http(s) scheme opens the error dialog, whose OK restores the stored address. Each
    // UpdateUI call sets a new listener, which replaces the previous one.
    mServerIPEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
				{
					String input = mServerIPEditText.getText().toString();
					if (!validateIPAddress(input))
					{
						showIPAddressErrorMessage();
					}
				}
			}
		}); 
    mPkgServerIPEditText = (EditText) findViewById(R.id.pkgServerIPEditText);
    mPkgServerIPEditText.setText(mPkgServerIPString);

    mServerChannelEditText = (EditText) findViewById(R.id.serverChannelEditText);
    mServerChannelEditText.setText(mServerChannelString);
    mPkgServerChannelEditText = (EditText) findViewById(R.id.pkgServerChannelEditText);
    mPkgServerChannelEditText.setText(mPkgServerChannelString);

    mRSFarmIDEditText = (EditText) findViewById(R.id.relayServerFarmIdEditText);
    mRSFarmIDEditText.setText(mRSFarmIDString);
    mPkgRSFarmIDEditText = (EditText) findViewById(R.id.pkgRelayServerFarmIdEditText);
    mPkgRSFarmIDEditText.setText(mPkgRSFarmIDString);

    mRSPrefixEditText = (EditText) findViewById(R.id.relayServerPrefixEditText);
    mRSPrefixEditText.setText(mRSPrefixString);
    mPkgRSPrefixEditText = (EditText) findViewById(R.id.pkgRelayServerPrefixEditText);
    mPkgRSPrefixEditText.setText(mPkgRSPrefixString);


    mExchangeUserNameEditText = (EditText) findViewById(R.id.exchangeUserNameEditText);
    mExchangeUserNameEditText.setText(mExchangeUserNameString);

    mResetServerCheckBox = (CheckBox) findViewById(R.id.resetServerConfiguration);
    mResetServerCheckBox.setChecked(mResetServer);
    // Only a change to checked opens the confirmation; unchecking does nothing here. The reset
    // itself happens only when getFieldData copies the box into mResetServer and
    // saveServerPreferences runs.
    mResetServerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if (mResetServerCheckBox.isChecked())
			{
				checkResetSettings();
			}
		}
		
	});
    
    mHeartbeatIgnoreDayCheckBox = (CheckBox) findViewById(R.id.heartbeatIgnoreDay);
    mHeartbeatIgnoreDayCheckBox.setChecked(mHeartbeatIgnoreDay);
    mHeartbeatIgnoreDayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {

		public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) 
		{
			// Writes the ignore-day flag to ClientProperties on every toggle, without waiting for
			// onPause.
			ClientProperties.set(getString(R.string.cron_heartbeat_ignoreday),mHeartbeatIgnoreDayCheckBox.isChecked());
		}
    });


    mServerUsernameEditText = (EditText) findViewById(R.id.configUsernameEditText);
    String usernameText = null;
    // Shows domain and user as one string: domain "DOM" and user "alex" become DOM\alex.
    // ParseUsername splits it back when the fields are read.
    if( mServerDomainString!=null && mServerDomainString.length()>0)
    	usernameText = mServerDomainString + "\\" + mServerUsernameString;
    else
    	usernameText = mServerUsernameString;
    mServerUsernameEditText.setText(usernameText);

    mPkgServerUsernameEditText = (EditText) findViewById(R.id.pkgConfigUsernameEditText);
    if( mPkgServerDomainString!=null && mPkgServerDomainString.length()>0)
    	usernameText = mPkgServerDomainString + "\\" + mPkgServerUsernameString;
    else
    	usernameText = mPkgServerUsernameString;
    mPkgServerUsernameEditText.setText(usernameText);

    mServerPasswordEditText = (EditText) findViewById(R.id.configPasswordEditText);
	mServerPasswordEditText.setText(mServerPasswordString);
    mPkgServerPasswordEditText = (EditText) findViewById(R.id.pkgConfigPasswordEditText);
	mPkgServerPasswordEditText.setText(mPkgServerPasswordString);

	
    // Google account linking
    mC2dmSyncAccountLabel = (TextView) findViewById(R.id.configC2dmSyncAcctLabel);	
    mC2dmAddButton = (Button) findViewById(R.id.configC2dmAddButton);
    mC2dmSendAccountLabel = (TextView) findViewById(R.id.configC2dmSendAcctLabel);
	mC2dmSendAccountEditText = (EditText) findViewById(R.id.configC2dmSendAcctEditText);
	mC2dmSendAccountEditText.setText(mC2dmSendAccountNameString);
	// The send-account field is editable only while C2DM logging is on. onCreate enables it
	// afterwards, but onResume calls this method again and applies the rule once more.
	mC2dmSendAccountEditText.setEnabled(mC2DMDebugEnabled);

  }
  

  /** Checks to see if we have a registration ID stored, and if not then we will
   *  register with Google
   */
  private void checkForC2dmAccount()
  {
  	int numAccounts = 0;
	// Takes the send account from the field rather than from stored settings, so an on-screen edit
	// takes effect here.
	mC2dmSendAccountNameString = mC2dmSendAccountEditText.getText().toString();
	
	// see if there are any Google accounts (these will be used for C2DM sync)
	GCMAccounts.createAccountList(mContext);
	// The count is taken after createAccountList has rebuilt the account list.
	numAccounts = GCMAccounts.getNumAccounts();
	
	// we might need to hide and disable the add button and notification text
	// if the account is already added
	if(numAccounts > 0)
	{
		ALog.i("C2DM", "Google accounts exist");
		// With no registration ID, it registers only when a send account is given and no account
		// is being created; during account creation the log says registration is left to the
		// broadcast receiver.
		if( GCMAccounts.getRegistrationID(mContext).equals(getString(R.string.empty)))
		{
			ALog.i("C2DM", "No registration ID exists");
			if(!mC2dmSendAccountNameString.equals(getString(R.string.empty)))
			{
				if(!mCreatingAccount)
				{
					ALog.i("C2DM", "Registering with Google server");
					GCMAccounts.register(mContext, mC2dmSendAccountNameString);
				}
				else
					ALog.i("C2DM", "Registration should occur in the broadcast receiver");	
			}
			else
				ALog.i("C2DM", "No send account specified");	
		}
		else
		{
			ALog.i("C2DM", "Registration ID exists: " + GCMAccounts.getRegistrationID(mContext));	
			if(mC2dmSendAccountNameString.equals(getString(R.string.empty)))
			{
				// we want to unregister the user from the server if they clear the text
				// (this will put them back to square 1)
				ALog.i("C2DM", "No send account specified, unresgistering");
				GCMAccounts.clearRegistrationId(mContext, true);
			}
		}
		// When any Google account exists, the prompt to add one is hidden.
		mC2dmSyncAccountLabel.setVisibility(View.GONE);
		mC2dmAddButton.setVisibility(View.GONE);
		mC2dmAddButton.setEnabled(false);
	}
	else if(mCreatingAccount)
	{
		// Let them know that they cannot perform an XML Seeding without a google account
		Toast.makeText(mContext,
			getString(R.string.ID_CFG_C2DM_CREATE_CANCELED),
			Toast.LENGTH_LONG).show();
	}
	else
	{
		// With no Google account, the add button is shown only when a send account is given; the
		// dialog appears only while mC2dmNagScreen is true.
		if(!mC2dmSendAccountNameString.equals(getString(R.string.empty)))
		{
			mC2dmSyncAccountLabel.setVisibility(View.VISIBLE);
			mC2dmAddButton.setEnabled(true);
    		mC2dmAddButton.setVisibility(View.VISIBLE);
    		if(mC2dmNagScreen)
    		{
    			// prevent further nagging and save this to the local properties
    			mC2dmNagScreen = false;
    			// Stores the cleared nag flag at once so the dialog does not return in later
    			// sessions; saveServerPreferences writes every member field, so whatever they hold
    			// now is stored too.
    			saveServerPreferences();
    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			builder.setMessage(getString(R.string.ID_CFG_C2DM_CREATE_MSG))
    			.setPositiveButton(getString(R.string.ID_CAP_OK), addAccountDlgClickListener)
    			.setNegativeButton(getString(R.string.ID_CAP_CANCEL), addAccountDlgClickListener).show();
    		}
		}
	}
	// Cleared on every path, so the flag set by addC2dmSyncAccount lasts for exactly one check.
	mCreatingAccount = false;
  }

  /** Saves the current settings and starts adding a Google account */
  private void addC2dmSyncAccount()
  {
	  // Copies the on-screen edits and stores them before leaving, since the add-account screen
	  // sends this activity through onPause.
	  getFieldData();
	  saveServerPreferences();
	  // Set after saving so onPause skips its account check and onResume runs it on return.
	  mCreatingAccount = true;
	  AccountManager accountMgr = AccountManager.get(mContext);
	  // Asks the platform AccountManager to add an account of type com.google, passing this
	  // activity so the add-account screen can be started; no callback or handler is given.
	  accountMgr.addAccount("com.google", null, null, null, (Activity) mContext, null, null);
  }
  
  private View.OnClickListener mButtonListener = new View.OnClickListener() {
		public void onClick(View bClicked) {
			// Tells the buttons apart by comparing the clicked view with the view found by id.
			if( bClicked == (Button)findViewById(R.id.configC2dmAddButton) )
			{
	            addC2dmSyncAccount();
        	}
			else if ( bClicked == (Button)findViewById(R.id.heartbeatKickoffDebugButton))
			{
				// The heartbeat debug button starts a heartbeat through JalmelioCronService.
				JalmelioCronService.kickOffHB(mContext);
			}
		}
  }; 
  /** Asks the user to confirm resetting the server settings.
   */
  public void checkResetSettings()
  {
	  // The dialog cannot be cancelled, so the user must choose. OK keeps the box checked
	  // (setChecked(true) on a box that is already checked fires no change). Cancel unchecks it,
	  // which fires the listener with the box unchecked and so opens no second dialog.
	  AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
	  alt_bld.setCancelable(false).setMessage(R.string.ID_CFG_SETTINGS_RESET)
	           .setPositiveButton("OK", new DialogInterface.OnClickListener() 
	        		   {
		   					public void onClick(DialogInterface dialog, int which) 
		   					{
		   						mResetServerCheckBox.setChecked(true);
				              }
		   					})
	           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) 
	               {
	            	   mResetServerCheckBox.setChecked(false);
	                }
	           });
	  AlertDialog ad = alt_bld.create();
	  ad.show();
  }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// keep the activity open while the server address is invalid
		if ((KeyEvent.KEYCODE_BACK == keyCode) && !validInput()){
			// When the address is invalid, a key code other than KEYCODE_BACK is passed on, so the
			// superclass does not get a back key-up; validInput has already shown the error
			// dialog.
			keyCode = 32;
		}
		return super.onKeyUp(keyCode, event);
	}


	private boolean validateIPAddress(String address)
	{
		boolean	bValidIP = true;
		
		if( address.contains(" ") )
		{
			// address can't contain blanks
			bValidIP = false;
		}
		else
		{
			Pattern protocolPattern = Pattern.compile("^(xnet[s]?|http[s]?)://",Pattern.CASE_INSENSITIVE);
		    Matcher protocolMatcher = protocolPattern.matcher(address);
			if( protocolMatcher.find() == true )
			{
				bValidIP = true;
			}
			else {
				bValidIP = false;
			}
		}
		return bValidIP;
	}

	private void showIPAddressErrorMessage()
	{
		String sTitle;
		String sError;
		String sButton;
		AlertDialog.Builder ad;			

		// invalid IP address found
		sTitle = getString(R.string.config_invalid_input_title);
		// Message text plus a trailing newline.
		sError = getString(R.string.config_invalid_input_ip) + "\n";
		sButton = getString(R.string.ID_CAP_OK);

			ad = new AlertDialog.Builder(mContext);
		
		ad.setTitle(sTitle);
		ad.setMessage(sError);                
		ad.setPositiveButton(sButton,
			new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dlg, int nArg1) {
					  mServerIPEditText.requestFocus();
					  // OK moves focus back to the server field and puts mServerIPString back,
					  // dropping the rejected entry.
					  mServerIPEditText.setText(mServerIPString);
				}
			});
		ad.setIcon(R.drawable.jalmelio64x64);
		// Cancelling the dialog leaves the rejected text in the field.
		ad.setCancelable(true); 
		ad.show();					

	}
  
	protected boolean validInput()
	{
		// Shows the error dialog on failure as a side effect, so onPause and onKeyUp both tell the
		// user why nothing happened.
		boolean ret = false;
		String sTmp = mServerIPEditText.getText().toString();
		boolean bValidIP = validateIPAddress(sTmp);

		if (bValidIP)
		{
			ret = true;
		}
		else
		{
			showIPAddressErrorMessage();
		}
		return ret;
	}
  private void getFieldData()
  {
	  // Overwrites the members with the view contents; the reset flag comes from the checkbox, so
	  // a confirmed reset takes effect in the next saveServerPreferences.
	  mServerIPString = mServerIPEditText.getText().toString();
	  mRSFarmIDString = mRSFarmIDEditText.getText().toString();
	  mRSPrefixString = mRSPrefixEditText.getText().toString();
	  mServerChannelString = mServerChannelEditText.getText().toString();
	  mExchangeUserNameString = mExchangeUserNameEditText.getText().toString();
	  mResetServer = mResetServerCheckBox.isChecked();
	  mHeartbeatIgnoreDay = mHeartbeatIgnoreDayCheckBox.isChecked();

	  ParseUsername(mServerUsernameEditText.getText().toString());
	  mServerPasswordString = mServerPasswordEditText.getText().toString();
	  mC2dmSendAccountNameString = mC2dmSendAccountEditText.getText().toString();
	  
	  mPkgServerIPString = mPkgServerIPEditText.getText().toString();
	  mPkgRSFarmIDString = mPkgRSFarmIDEditText.getText().toString();
	  mPkgRSPrefixString = mPkgRSPrefixEditText.getText().toString();
	  mPkgServerChannelString = mPkgServerChannelEditText.getText().toString();
	  ParsePkgUsername(mPkgServerUsernameEditText.getText().toString());
	  mPkgServerPasswordString = mPkgServerPasswordEditText.getText().toString();
  }
  
  private void saveConfigSettings()
  {
	  
	  // The stored address has to be captured before getFieldData overwrites mServerIPString, or
	  // the change test below would compare the new value with itself.
	  String currServerIPString = mServerIPString;
	  getFieldData();
	  if (!mEditAppServerSettings && ServerParser.isServerIpPrefModified(currServerIPString, mServerIPString)) {
		Toast.makeText(getApplicationContext(),
				getString(R.string.ID_CFG_APP_SERVER_SETTINGS_CHANGED),
				Toast.LENGTH_SHORT).show();
		// finish() does not end this method, so the settings below are still saved after the
		// screen is asked to close.
		finish();
	  }
	  
	  saveServerPreferences();	  
	  saveUserPromptRelatedFields();
	  // Tells AppListRequest that the settings changed, after they are stored.
	  AppListRequest.onSettingsChanged();
  }

  
  protected boolean readServerPreferences()
  {
	  // Initialize runs before any get.
	  ClientProperties.Initialize(this);
	  mServerChannelString = ClientProperties.get(getString(R.string.server_channel_pref), getString(R.string.default_server_channel));
	  mServerIPString = ClientProperties.get(getString(R.string.server_ip_pref), getString(R.string.default_server_ip));
	  mRSFarmIDString = ClientProperties.get(getString(R.string.relay_server_farmid_pref), getString(R.string.default_relay_server_farmid));
	  mRSPrefixString = ClientProperties.get(getString(R.string.relay_server_prefix_pref), getString(R.string.default_relay_server_prefix));
	  mExchangeUserNameString = ClientProperties.get(getString(R.string.exchange_user_name_pref), getString(R.string.default_exchange_user_name));

	  // A value saved by saveServerPreferences ends in "(MASKED)"; the suffix is cut off before
	  // decrypting, so "ABC(MASKED)" hands "ABC" to SrvrToken.
	  if(mExchangeUserNameString.lastIndexOf("(MASKED)")!=-1)
	  {
			mExchangeUserNameString = SrvrToken.decryptPasswordWithKST(Jalmelio.getAppContext(),mExchangeUserNameString.substring(0,mExchangeUserNameString.length()-"(MASKED)".length()));
	  }
	  // Baseline for the change test in saveUserPromptRelatedFields.
	  mExchangeUserNameStringOld = mExchangeUserNameString;
	  mC2dmSendAccountNameString = ClientProperties.get(getString(R.string.c2dm_role_account_name_pref), getString(R.string.empty));
	  mC2dmNagScreen = ClientProperties.get(getString(R.string.c2dm_nag_screen_pref), true);

      // Stays null when no username is stored; the null check below guards the unmasking.
      mServerUsernameString = ClientProperties.get(getString(R.string.server_username_pref), null);
	  if(mServerUsernameString!=null && mServerUsernameString.lastIndexOf("(MASKED)")!=-1)
	  {
		  mServerUsernameString = SrvrToken.decryptPasswordWithKST(Jalmelio.getAppContext(),mServerUsernameString.substring(0,mServerUsernameString.length()-"(MASKED)".length()));
	  }
	  mServerUsernameStringOld = mServerUsernameString;
	  mServerDomainString = ClientProperties.get(getString(R.string.server_domain_pref), null);
	  mServerPasswordString = SrvrToken.decryptPassword(this,ClientProperties.get(getString(R.string.server_password_pref), null));	  
        
	  // The reset always starts false, so each refresh shows the box unchecked.
	  mResetServer = false;
	  
	  mHeartbeatIgnoreDay = ClientProperties.get(getString(R.string.cron_heartbeat_ignoreday), false);
	  
	  // C2DM logging decides whether the send-account field is editable in UpdateUI.
	  mC2DMDebugEnabled = ALog.On("C2DM");


	  // Loads the app-server settings into JalmelioSettings' static fields, which are then copied
	  // into the members.
	  JalmelioSettings.LoadAppServerSettings(this);
      mPkgServerIPString = JalmelioSettings.mAppServerIPString;
	  mPkgRSFarmIDString = JalmelioSettings.mAppRSFarmIDString;
	  mPkgRSPrefixString = JalmelioSettings.mAppRSPrefixString;
      mPkgServerChannelString = JalmelioSettings.mAppDirectoryString;
      mPkgServerUsernameString = JalmelioSettings.mAppUsernameString;
      mPkgServerDomainString = JalmelioSettings.mAppDomainString;
      mPkgServerPasswordString = JalmelioSettings.mAppPasswordString;



	  return true;
  }
  
  /**
   * Writes the member strings to JalmelioSettings and ClientProperties, applying a reset first when
   * one was confirmed. It always returns true.
   */
  protected boolean saveServerPreferences()
  {
      // Initialize runs before any get or set.
      ClientProperties.Initialize(this);

	  if (mResetServer)
	  {
		// A reset empties the app-server address fields and sets the other app-server fields to
		// their resource defaults before they are written below.
		mPkgServerIPString="";
		mPkgRSFarmIDString="";
		mPkgRSPrefixString="";
		mPkgServerChannelString= getString(R.string.default_virtual_directory);
		mPkgServerUsernameString= getString(R.string.default_app_server_username);
		mPkgServerDomainString= getString(R.string.default_app_server_domain);
		mPkgServerPasswordString= getString(R.string.default_app_server_password);
		
		// Tells AppList that the server changed.
		AppList.ServerChanged();

		mServerIPString=getString(R.string.default_server_ip);			
        mRSFarmIDString=getString(R.string.default_relay_server_farmid);
        mRSPrefixString=getString(R.string.default_relay_server_prefix);
		mServerChannelString="";
		// Old and new values are both empty after a reset, so saveUserPromptRelatedFields sees no
		// user-name change from it.
		mExchangeUserNameStringOld = "";
		mExchangeUserNameString = "";

		mServerUsernameStringOld="";
		mServerUsernameString="";
		mServerDomainString="";
        mServerPasswordString="";

		//Clear any C2DM account options
		mC2dmSendAccountNameString = "";
		
		// Sets the listing revision to "0" and clears the stored NTLM login and the MMEP flag.
		ClientProperties.set("platform_listing_rev", Integer.toString(0));
		ClientProperties.set("ServerSupportMMEP", 0);
		ClientProperties.set("NTLMUsername", "");
		ClientProperties.set("NTLMPassword", "");
		ClientProperties.set("NTLMDomain", "");
		

		// The count has to be read before the remove below deletes userPromptCount. For each index
		// both formatted keys are removed: a count of 2 clears the key and value entries for
		// indexes 0 and 1.
		int userPromptCount = ClientProperties.get("userPromptCount", 0);
		for (int i = 0; i < userPromptCount; i++) {
			String promptKey = String.format(getString(R.string.user_prompt_key), i);
			String promptVal = String.format(getString(R.string.user_prompt_val), i);
			ClientProperties.remove(promptKey, promptVal);
		}
		
		ClientProperties.set(mContext.getString(R.string.connect_after_install_pref), "0");
		ClientProperties.remove("seed_data_flag",
				"userPromptCount",
				"NeedUserPrompts",
				"SentUserPrompts",
				"Remediation_Policy_Processed",
				"Wiped_Nitro_Via_Remediation",
				"Password_Prompt_Count",
				"PolicyRestriction",
				"PolicyRestrictionReason",
				"PasswordSecurity.PolicyRestriction");
	  }
	  
	  
	  // The members go to JalmelioSettings' static fields, which SaveAppServerSettings then
	  // stores.
	  JalmelioSettings.mAppServerIPString = mPkgServerIPString;
	  JalmelioSettings.mAppRSFarmIDString = mPkgRSFarmIDString;
	  JalmelioSettings.mAppRSPrefixString = mPkgRSPrefixString;
      JalmelioSettings.mAppDirectoryString = mPkgServerChannelString;
      JalmelioSettings.mAppUsernameString = mPkgServerUsernameString;
      JalmelioSettings.mAppDomainString = mPkgServerDomainString;
      JalmelioSettings.mAppPasswordString = mPkgServerPasswordString;

      JalmelioSettings.SaveAppServerSettings(this);

	  ClientProperties.set(getString(R.string.server_ip_pref), mServerIPString);
	  ClientProperties.set(getString(R.string.relay_server_farmid_pref), mRSFarmIDString);
	  ClientProperties.set(getString(R.string.relay_server_prefix_pref), mRSPrefixString);
	  ClientProperties.set(getString(R.string.server_channel_pref),mServerChannelString);
	  // Stored encrypted with the "(MASKED)" suffix that readServerPreferences looks for and
	  // strips.
	  ClientProperties.set(getString(R.string.exchange_user_name_pref),SrvrToken.encryptPasswordWithKST(this,mExchangeUserNameString) + "(MASKED)");
	  ClientProperties.set(getString(R.string.c2dm_nag_screen_pref), mC2dmNagScreen);    
      ClientProperties.set(getString(R.string.server_username_pref),SrvrToken.encryptPasswordWithKST(this,mServerUsernameString) + "(MASKED)");
      ClientProperties.set(getString(R.string.server_domain_pref),mServerDomainString);
      // The password uses encryptPassword, matching the decryptPassword call in
      // readServerPreferences.
      ClientProperties.set(getString(R.string.server_password_pref),SrvrToken.encryptPassword(mServerPasswordString) );
      
      ClientProperties.set(getString(R.string.cron_heartbeat_ignoreday), mHeartbeatIgnoreDay);
      
      // look for a existing account name that is different than the new account name
      String previousAccount = ClientProperties.get(getString(R.string.c2dm_role_account_name_pref), getString(R.string.empty));
      if( previousAccount.length() > 0 && !mC2dmSendAccountNameString.equals(previousAccount))
      {
    	GCMAccounts.unregister(mContext);
    	if( !mC2dmSendAccountNameString.equals(getString(R.string.empty)) )
    		GCMAccounts.register(mContext,mC2dmSendAccountNameString);
      }
      ClientProperties.set(getString(R.string.c2dm_role_account_name_pref), mC2dmSendAccountNameString);

	  return true;
  }
  
  /* Stores changed user names in the user prompt values (masked if they were masked) and posts a session */
  private void saveUserPromptRelatedFields()
  {
	  // Set when a stored prompt value is rewritten, or when the login name changed and no prompts
	  // exist.
	  boolean needToRunSession = false;
	  int userPromptCount = ClientProperties.get("userPromptCount", 0);
	  if(userPromptCount > 0){
			for (int i = 0; i < userPromptCount; i++) {
				String actualKey = ClientProperties.get(String.format(mContext.getString(R.string.user_prompt_key), i), "");
				// Each index's key entry names the prompt; "UserName" matches in any letter case
				// and is rewritten only when the login name changed since it was read.
				if (actualKey.equalsIgnoreCase("UserName")) {
					if(!mServerUsernameString.equals(mServerUsernameStringOld)){
						needToRunSession = true;
						String promptVal = String.format(mContext.getString(R.string.user_prompt_val), i);
						// Keeps the stored format: a masked value is stored masked again, and a
						// plain one is stored plain.
						if (ClientProperties.get(promptVal, "").lastIndexOf("(MASKED)") != -1){
							ClientProperties.set(promptVal, SrvrToken.encryptPasswordWithKST(mContext,mServerUsernameString) + "(MASKED)");
						}else{
							ClientProperties.set(promptVal, mServerUsernameString);
						}
					}
				}else if(actualKey.equalsIgnoreCase("ExchangeUser") && !mExchangeUserNameString.equals(mExchangeUserNameStringOld)){
						needToRunSession = true;
						String promptVal = String.format(mContext.getString(R.string.user_prompt_val), i);
						if (ClientProperties.get(promptVal, "").lastIndexOf("(MASKED)") != -1)
							ClientProperties.set(promptVal, SrvrToken.encryptPasswordWithKST(mContext,mExchangeUserNameString) + "(MASKED)");
						else
							ClientProperties.set(promptVal, mExchangeUserNameString);
				}
			}
			if(needToRunSession){
				// In friendly-name mode the listing revision is set to "0" before the session
				// starts.
				if(isUserPromptFriendlyName())
					ClientProperties.set("platform_listing_rev", Integer.toString(0));
				
				// One session thread on the listings channel is started, however many prompt
				// values changed.
				JalmelioSessionThread jalmelioSessionThread = new JalmelioSessionThread(mContext,xecInfo.CHANNEL_LISTINGSID_VALUE);
	    		jalmelioSessionThread.start();
			}
	  }else{
		  // With no prompts stored, only a login-name change matters; it sets the listing revision
		  // to "0" and starts a session.
		  if(!mServerUsernameString.equals(mServerUsernameStringOld))
		  {
				ClientProperties.set("platform_listing_rev", Integer.toString(0));
				
				JalmelioSessionThread jalmelioSessionThread = new JalmelioSessionThread(mContext,xecInfo.CHANNEL_LISTINGSID_VALUE);
	    		jalmelioSessionThread.start();
		  }
	  }
  }
  
  private boolean isUserPromptFriendlyName()
  {
      // Returns true only when the stored type parses to -1: "-1" gives true, "3" gives false, and
      // "x" logs the parse error and gives false; a null or empty value gives false.
      int mbd = -1;
      String msMbdType = ClientProperties.get(mContext.getString(R.string.mbd_type_pref), mContext.getString(R.string.default_mbd_type));
      if(msMbdType != null && msMbdType.length() != 0)
      {
      	try
      	{
              mbd = Integer.parseInt(msMbdType);
              if (mbd == -1)
                  return true;
      	}catch(NumberFormatException ex)
      	{
      		ALog.e("Inventory","getFriendlyNamePrefs NumberFormatException\n" + ex.getMessage());
      	}
      }
      
      return false;
  }
  private void ParseUsername(String fullUsername)
  {
		// Splits at the first backslash: "DOM\alex" gives domain "DOM" and user "alex", "a\b\c"
		// gives "a" and "b\c", and text without a backslash gives an empty domain and the whole
		// text as the user.
		int dIndex = fullUsername.indexOf('\\');
		
		if (-1 != dIndex)
		{
			mServerDomainString = fullUsername.substring(0, dIndex);
			mServerUsernameString = fullUsername.substring(dIndex+1);
		}
  		else
  		{
  			mServerDomainString = "";
  			mServerUsernameString = fullUsername;
  		}
  }

    private void ParsePkgUsername(String fullUsername)
    {
        // The same split as ParseUsername, written to the app-server domain and user fields.
        int dIndex = fullUsername.indexOf('\\');

        if (-1 != dIndex)
        {
            mPkgServerDomainString = fullUsername.substring(0, dIndex);
            mPkgServerUsernameString = fullUsername.substring(dIndex+1);
        }
        else
        {
            mPkgServerDomainString = "";
            mPkgServerUsernameString = fullUsername;
        }
    }

  private void createActionBar()
  {
	  LinearLayout rootLayout = (LinearLayout) findViewById(R.id.config_root);
	  mActionBar = new ActionBar(this);
	  
	  // Icon height plus padding above and below: if scale(32) returned 64 and vpadding_size were
	  // 8, the height would be 80.
	  actionbar_icon_height = mActionBar.scale(ACTIONBAR_ICON_HEIGHT) + mActionBar.vpadding_size * 2;
	  mActionBar.addActionBarItemToLeft(createBackActionBarItem());
	  mActionBar.addActionBarItemToLeft(createTitleActionBarItem());
	  // Index 0 puts the bar above the rest of the layout.
	  rootLayout.addView(mActionBar,0);
  }
  
  private View createBackActionBarItem()
  {
	  ImageView back_icon = new ImageView(this);
	  ImageView app_icon = new ImageView(this);
	  back_icon.setImageResource(R.drawable.back);
	  app_icon.setImageResource(R.drawable.icon);
	  
	  LinearLayout resultView = new LinearLayout(this);
	  // Fixed height from actionbar_icon_height, with the width wrapping the two icons, which are
	  // scaled to fit inside it.
	  LinearLayout.LayoutParams lprm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, actionbar_icon_height);
	  back_icon.setAdjustViewBounds(true);
	  back_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
	  back_icon.setMaxHeight(actionbar_icon_height);
	  app_icon.setAdjustViewBounds(true);
	  app_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
	  app_icon.setMaxHeight(actionbar_icon_height);
	  
	  
	  resultView.setLayoutParams(lprm);
	  resultView.addView(back_icon);
	  resultView.addView(app_icon);
	  resultView.setClickable(true);
	  // The back and app icons together form one click target that closes the screen; onPause
	  // still runs and saves valid input.
	  resultView.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	});

	  return resultView;
  }
  
  private View createTitleActionBarItem()
  {
	  TextView titleActionBarItemView = new TextView(this); 
	  titleActionBarItemView.setText(getString(R.string.ID_CFG_CONFIGURATION));
	  // Title size is given in dp, so it scales with screen density.
	  titleActionBarItemView.setTextColor(Color.rgb(253,185,19));
	  titleActionBarItemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
	  return titleActionBarItemView;
  }
  
}
