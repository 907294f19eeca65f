/*
 * Runs the session status screen: it starts, shows and cancels a background session thread and
 * lists the status messages it produces. onCreate reads the launching intent and the stored
 * connection settings, builds the action bar and buttons, restores the message list after a
 * rotation and registers a receiver that feeds messages into that list. onResume then chooses
 * between three paths: re-entering a thread that is still alive, starting a requested session, or
 * resetting the buttons. The thread reports status through the static Handler, which rebroadcasts
 * it to mUpdateUIReceiver. That receiver is registered only between onResume and onPause. The
 * static thread and SessionRequested flag outlive each activity instance, so a rotation does not
 * start a second session.
 */
package com.jalmelio.client.samsung2client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.actionbar.ActionBar;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.xecInfo;
import com.jalmelio.client.samsung2client.security.EncryptStorageActivity;
import com.jalmelio.client.samsung2client.security.SrvrToken;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ServerParser;
import com.jalmelio.client.samsung2client.tools.SessionLog;

import java.util.ArrayList;

public class StatusUI extends JalmelioBaseActivity implements View.OnClickListener {
	static final String TAG = "StatusUI";
	/**
	 * SessionMessageReceiver listens for this action from onCreate until onDestroy.
	 */
	static final String sBroadcastAction = "com.jalmelio.client.samsung2client.STATUS_MESSAGE_BROADCAST";
	/**
	 * mHandle broadcasts this action, and mUpdateUIReceiver consumes it only while the activity is
	 * resumed.
	 */
	static final String sBroadcastUIAction = "com.jalmelio.client.samsung2client.STATUS_UI_UPDATE_BROADCAST";

	private Button mConnectButton = null;
	private Button mCancelButton = null;
	private Button mClearLVButton = null;

	private ProgressBar mProgressBar = null;
	private ProgressBar mPBar = null;
	private ArrayList<IconTextItem> mIconTextItemArray = null;
	private ListView mMessageListView = null;
	private IconTextAdapter aa = null;
	private SessionMessageReceiver mSessionMessageReceiver = null;
	/**
	 * createActionBar recomputes this as the scaled 32 plus twice the action bar's vertical
	 * padding, and the back and app icons use it as their maximum height. For example, a scale of
	 * 48 with padding 4 gives 56.
	 */
	private static int actionbar_icon_height = 32;
	private static final int ACTIONBAR_ICON_HEIGHT = 32;
	/**
	 * Static so that a running session survives the activity being recreated on rotation; onResume
	 * checks isAlive on it.
	 */
	private static JalmelioSessionThread jalmelioSessionThread = null;
	/**
	 * Set to true for a fresh launch and restored from saved state after a rotation. onResume
	 * starts a session while it is true and then clears it.
	 */
	private static boolean SessionRequested = false;
	
	private MenuCommon mMenuCommon;
	private ActionBar mActionBar;

	private xecInfo mXecData = null;
	private String msConnectionIp = "";
	private int mnConnectionPort = 0;
	private String msConnectionChannel = "";
	private String msConnectionRSfarmID = "";
	private String msConnectionRSprefix = "";
	private String msUsername = "";
	private String msPassword = "";
	/**
	 * -1 means the intent carried no channel ID; startSession then builds an xecInfo from the
	 * stored settings instead.
	 */
	private int mnConnectionChannelID = -1;
	private String msConnectionTransmitterID = null;

	// This handler is given to the session thread; it rebroadcasts the
	// session status so the UI can be updated
	static private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// With no application context the status is dropped. Otherwise msg.what becomes the
			// "message" extra that mUpdateUIReceiver reads.
			Context context = Jalmelio.getAppContext();
			if (context != null) {
				Intent intent = new Intent(sBroadcastUIAction);
				intent.putExtra("message", msg.what);
				context.sendBroadcast(intent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ALog.i("StatusUI", "onCreate()");
		super.onCreate(savedInstanceState);
		// This must precede setContentView. It enables the title-bar spinner that sessionEntryUI
		// and sessionExitUI toggle.
		requestWindowFeature( Window.FEATURE_INDETERMINATE_PROGRESS );
		setContentView(R.layout.status);

		this.mMenuCommon = new MenuCommon(this);
		createActionBar();

		setOutboundData();
	
		mMessageListView = (ListView) findViewById(R.id.sessionStatusListView);

		mProgressBar = (ProgressBar) findViewById(R.id.sessionProgressBar);
		
		mCancelButton = (Button) findViewById(R.id.sessionCancelButton);
		mCancelButton.setOnClickListener(this);
		// Cancel stays disabled until sessionEntryUI enables it.
		mCancelButton.setEnabled(false);
		mCancelButton.setTextColor(getResources().getColor(R.color.darkblue));

		mClearLVButton = (Button) findViewById(R.id.sessionTestButton);
		mClearLVButton.setOnClickListener(this);

		mConnectButton = (Button) findViewById(R.id.sessionPushPinImageButton);
		mConnectButton.setOnClickListener(this);
		mConnectButton.requestFocus();
		
		// Saves list between rotations
		if (savedInstanceState != null) {
			// This one list instance is shared by the adapter and the message receiver, so rows
			// the receiver adds appear in the ListView.
			mIconTextItemArray = savedInstanceState.getParcelableArrayList("mIconTextItemArray");
		}
		else {
			mIconTextItemArray = new ArrayList<IconTextItem>();
		}
		aa = new IconTextAdapter(this, R.layout.icontextrow, mIconTextItemArray);
		mMessageListView.setAdapter(aa);

		// create and register dynamic broadcast receiver
		mSessionMessageReceiver = new SessionMessageReceiver(mIconTextItemArray, aa, mProgressBar);
		IntentFilter filter = new IntentFilter(sBroadcastAction);
		registerReceiver(mSessionMessageReceiver, filter);

		// read the stored connection settings
		initConnectionProperties();
		
		// Check if a session was requested - use for rotations during the session
		if (savedInstanceState != null) {			
			SessionRequested = savedInstanceState.getBoolean("SessionRequested");
		}
		// New session
		else {
			SessionRequested = true;
		}
	} // end onCreate()

	
	private void createActionBar() {
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.status_root);
		mActionBar = new ActionBar(this);
		// This must run before the items below are created, because the back icon reads the height
		// when it is built.
		actionbar_icon_height = mActionBar.scale(ACTIONBAR_ICON_HEIGHT) + (mActionBar.vpadding_size * 2);
		// Order that these were added is important!!!
    	mActionBar.addActionBarItemToLeft(createBackActionBarItem());
    	mActionBar.addActionBarItemToLeft(createTitleActionBarItem());
    	mActionBar.addActionBarItemToRight(createProgressBarItem());
		// Index 0 puts the action bar above the layout's existing children.
		rootLayout.addView(mActionBar, 0);
	}
	
	private View createBackActionBarItem () {
		ImageView back_icon = new ImageView(this);
		ImageView app_icon = new ImageView(this);
		back_icon.setImageResource(R.drawable.back);
		app_icon.setImageResource(R.drawable.icon);
		
		LinearLayout resultView = new LinearLayout(this);
		LinearLayout.LayoutParams lprm = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, actionbar_icon_height);
		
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
		
		resultView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		return resultView;
	}
	
	private View createTitleActionBarItem () {
		TextView titleActionBarItemView = new TextView(this);
		titleActionBarItemView.setText(getString(R.string.session_status_title));
		titleActionBarItemView.setTextColor(Color.rgb(253, 185, 19));
		titleActionBarItemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		return titleActionBarItemView;
	}
	
	private View createProgressBarItem () {
		mPBar = (ProgressBar) getLayoutInflater().inflate(R.layout.progress_bar,
				null);
		// Hidden until sessionEntryUI shows it during a session.
		mPBar.setVisibility(View.GONE);
		mPBar.setClickable(false);
		return mPBar;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	mMenuCommon.createOptionsMenu(menu);
		return true;
    }
    
 	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
 		super.onPrepareOptionsMenu(menu);
		return mMenuCommon.prepareOptionsMenu(menu);
    }
 	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ret = false; 
   		ret = mMenuCommon.optionsItemSelected(item);
		return ret;
    }
	
	private void setOutboundData(){
		Intent intent = getIntent();
		
		// Defaults to -1 when there is no channel extra. The transmitter ID is read only when a
		// channel ID is present, and otherwise stays null.
		mnConnectionChannelID = intent.getIntExtra(getString(R.string.statusui_channelid), (int) -1);
		
	    if(mnConnectionChannelID != -1){
	    	CharSequence cTransID = intent.getCharSequenceExtra(getString(R.string.statusui_transid));
	    	msConnectionTransmitterID = (cTransID != null )? cTransID.toString() : null;
	    }

	}
	
	// Prepare to save lists on rotation
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    // After a session has started, onResume has already cleared this flag. Rotating
	    // mid-session therefore saves false, and the alive-thread check in onResume covers that
	    // case.
	    outState.putBoolean("SessionRequested", SessionRequested);			
 	    outState.putParcelableArrayList("mIconTextItemArray", mIconTextItemArray);
	    super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    // Always call the superclass so it can restore the view hierarchy
	    super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		ALog.i(TAG, "onDestroy()");
		// Paired with the registration in onCreate.
		unregisterReceiver(mSessionMessageReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		ALog.i(TAG, "onResume()");

		// Receive session status updates
		IntentFilter uiFilter = new IntentFilter(sBroadcastUIAction);	
		// Unregistered in onPause, so status broadcasts sent while paused do not reach this
		// receiver.
		registerReceiver(mUpdateUIReceiver, uiFilter);

		// The alive-thread check comes first so that returning after a rotation never starts a
		// second thread.
		if ( ( jalmelioSessionThread != null ) && ( jalmelioSessionThread.isAlive() == true ) ) {
			// Session is running in the background and was re-entered after a rotate
			ALog.i(TAG, "onResume() Session thread is alive!");
			sessionEntryUI();
		}
		else if (SessionRequested == true) {
			ALog.i(TAG, "onResume() A session is requested and none is running");
			// Start session in a background thread
			startSession();
			// Cleared after starting so that a later resume, for example returning from another
			// screen, does not start another session.
			SessionRequested = false;
		}
		else {
			ALog.i(TAG, "onResume() Session authentication was cancelled");
			// re-init UI settings
			sessionExitUI(6);
		}

		// Does no background work. It only defers resizeButtons to onPostExecute on the UI thread,
		// after onResume has returned.
		new ResizeButtonsAsyncTask().execute();

		// storage encryption check
		EncryptStorageActivity.checkStorageEncryption(getApplicationContext());

		// When this returns true, the screen closes instead of staying on the status view.
		if(Jalmelio.promptForTemEnrollment(this)) {
			finish();
		}
	}
	
	@Override
	public void onPause() {
		ALog.i(TAG, "onPause()");		
		unregisterReceiver(mUpdateUIReceiver);
		super.onPause();
	}
	
	// If the makekit is still enabled here - go to the confirmation UI
	private boolean checkMakekitActivationStatus () {
		// Any failure reading the property is logged and treated as no GUID. A non-empty GUID that
		// differs from the literal below opens the activation screen and returns true, which makes
		// onClick skip starting a session.
		String GUID;
		StringBuilder sbTmp = new StringBuilder();
		boolean retval = false;
		
		try {
			ClientProperties.Initialize(this);
			ClientProperties.get("makekitGUID", sbTmp, "");
			GUID = sbTmp.toString();
		}
		catch (Exception ex) {
			ALog.e(TAG, ex.getMessage());
			GUID = null;
		}
		
		if ( (GUID != null) && (GUID.length() != 0) && (GUID.equals("{00000000-0000-0000-0000-000000000000}") == false) ) {
            Intent intent = new Intent(this, MakekitActivationUIActivity.class);
            startActivity(intent);
            retval = true;
        }
		
		return retval;
	}

	public void onClick(View vc) {
		// Buttons are told apart by identity against the stored fields.
		if(vc == mConnectButton) {
			// If the makekit is still enabled here - go to the confirmation UI
			// Otherwise - start a session
			if (checkMakekitActivationStatus() == false) {
				startSession();
			}
		} else if(vc == mCancelButton) {
			cancelSession();
		} else if(vc == mClearLVButton) {
			clearListView();
		}
	}

	// Read connection properties from ClientProperties storage
	// Default param strings are used in the event that no settings are found
	private void initConnectionProperties() {
		String sTmp;
		
		ClientProperties.Initialize(this);
		
		// IP address
		sTmp = ClientProperties.get(getString(R.string.server_ip_pref), getString(R.string.default_server_ip));
		// Lowercased before parsing. The port comes from the same string, and the whole string is
		// later passed to xecInfo as the address.
		this.msConnectionIp = sTmp.toLowerCase();
		ALog.i(TAG, "IP: " + this.msConnectionIp);
		
		// Port, parsed out of the address
		ServerParser svp = new ServerParser();
		svp.Parse(msConnectionIp);
		mnConnectionPort = svp.getPort();
		ALog.i(TAG, "Port: " + this.mnConnectionPort );
		
		// Channel
		msConnectionChannel = ClientProperties.get(getString(R.string.server_channel_pref), getString(R.string.default_server_channel));
		ALog.i(TAG, "Channel: " + msConnectionChannel);
		
		// RelayServer farm ID
		msConnectionRSfarmID = ClientProperties.get(getString(R.string.relay_server_farmid_pref), getString(R.string.default_relay_server_farmid));
		ALog.i(TAG, "RSfarmID: " + msConnectionRSfarmID);
		
		// RelayServer prefix
		msConnectionRSprefix = ClientProperties.get(getString(R.string.relay_server_prefix_pref), getString(R.string.default_relay_server_prefix));
		ALog.i(TAG, "RSprefix: " + msConnectionRSprefix);
		
		// Username
		msUsername = ClientProperties.get(getString(R.string.server_username_pref), getString(R.string.default_server_username));

		// A masked username is stored encrypted
		String tmpMaskedValue = "(MASKED)";
		// A username containing the marker has its last eight characters dropped and the rest
		// decrypted. For example, "abc(MASKED)" has length 11, which leaves "abc". The marker is
		// therefore expected at the very end.
		int tmpMaskedValueIndex = msUsername.lastIndexOf(tmpMaskedValue);
		if (tmpMaskedValueIndex != -1){
			msUsername = SrvrToken.decryptPasswordWithKST(this,  msUsername.substring(0, msUsername.length() - (tmpMaskedValue.length()))); 
		}
		// Password
		msPassword = SrvrToken.decryptPassword(this, ClientProperties.get(getString(R.string.server_password_pref), null));
	}
	
	// Fill the xecInfo data structure with current configuration properties
	// Note: a nChannelID of 0 means use the channel name
	private void fillXecInfoWithCurrentConfg(xecInfo xecData, int nChannelID) {
		if (xecData != null) {
			try {
				xecData.setAddress(this.msConnectionIp, this.mnConnectionPort);
			}
			catch (IllegalArgumentException myException) {
				// An invalid address is recorded as a session stop, but the rest of the fields are
				// still filled.
				SessionLog.Initialize(Jalmelio.getAppContext());
				SessionLog.SessionStop(myException.getMessage(), false, 0);
			}

			// Slot 0 holds the channel ID, or 0 to use the channel name; slot 1 stays 0. The count
			// passed to setChannelIDs is 1.
			int[] cIds = new int[2];
			if (nChannelID == 0) {
				cIds[0] = 0;
				xecData.setChannelName(this.msConnectionChannel);
			}
			else {
				cIds[0] = nChannelID;
			}
			
			// Now set the remaining necessary data
			cIds[1] = 0;
			xecData.setChannelIDs(cIds, 1);
			xecData.setFarmID(this.msConnectionRSfarmID);
			xecData.setRSPrefix(this.msConnectionRSprefix);
			xecData.setUserName(this.msUsername);
			xecData.setPassword(this.msPassword);
		}
	}
	
	private BroadcastReceiver mUpdateUIReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Defaults to 0 if the extra is missing. Every status received puts the buttons back
			// into the idle state.
			int sessionStatus = intent.getIntExtra("message", 0);
			sessionExitUI(sessionStatus);
		}
	};

	// Puts the UI into the "session running" state
	private void sessionEntryUI() {
		// Progress is reset here and again on exit, so each session starts from zero.
		mProgressBar.setProgress(0);
		
		setProgressBarIndeterminateVisibility(true);
		mPBar.setVisibility(View.VISIBLE);

		mConnectButton.setTextColor(getResources().getColor(R.color.darkblue));
		mConnectButton.setEnabled(false);
		mCancelButton.setEnabled(true);
		mCancelButton.setTextColor(Color.BLACK);

	}
	
	// Puts the UI back into the "no session" state
	private void sessionExitUI(int sessionStatus) {
		mCancelButton.setTextColor(getResources().getColor(R.color.darkblue));
		mCancelButton.setEnabled(false);

		setProgressBarIndeterminateVisibility(false);
		mPBar.setVisibility(View.GONE);

		mProgressBar.setProgress(0);

		// Re-enable the push-pin button
		mConnectButton.setEnabled(true);
		mConnectButton.setTextColor(Color.BLACK);
	}
	
	private void clearListView() {
		// Empties the list through the adapter and then refreshes the ListView.
		aa.clear();
		aa.notifyDataSetChanged();
	}
	
	private void startSession() {
		ALog.i(TAG, "startSession()");
		clearListView();
		
		// The session thread reports its status through mHandle so that the UI can be updated
        Context ctx = Jalmelio.getAppContext();
         // There are three ways to start. One uses a channel plus transmitter, one uses the
         // channel only, and the last builds an xecInfo from the stored settings. mXecData is
         // reused across sessions.
         if(mnConnectionChannelID != -1){
        	 if (msConnectionTransmitterID != null ){
        		 jalmelioSessionThread = new JalmelioSessionThread( ctx, mHandle, mnConnectionChannelID, msConnectionTransmitterID );
        	 } else {
        		 jalmelioSessionThread = new JalmelioSessionThread( ctx, mHandle, mnConnectionChannelID );
        	 }
         } else{
        	if (mXecData == null) {
        		mXecData = new xecInfo();
        	}
 			// Re-read here so that settings changed since onCreate take effect.
 			initConnectionProperties();			// re-read the stored settings here
 			fillXecInfoWithCurrentConfg(mXecData, 0);
        	jalmelioSessionThread = new JalmelioSessionThread( ctx, mHandle, mXecData);
         }
	
        // The UI enters the running state before the thread starts.
        sessionEntryUI();
		jalmelioSessionThread.start();
	}
	
	private void cancelSession() {
		ALog.i(TAG, "cancelSession()");
		// The buttons are not reset here. They change when a status broadcast reaches
		// mUpdateUIReceiver.
		Core.cancelSession();
	}

	// Gives all three buttons the height of the tallest one
	private void resizeButtons() {
		// Before layout getHeight returns 0. If all three are still 0, nothing is resized.
		int btnHeight = mCancelButton.getHeight();
		int h = mConnectButton.getHeight();
		if (h > btnHeight) {
			btnHeight = h;
		}
		h = mClearLVButton.getHeight();
		if (h > btnHeight) {
			btnHeight = h;
		}
		
		if (btnHeight > 0) {
			mCancelButton.setHeight(btnHeight);
			mClearLVButton.setHeight(btnHeight);
			mConnectButton.setHeight(btnHeight);
		}
	}
	
	private class ResizeButtonsAsyncTask extends AsyncTask<Void, Void, Long> {
		protected Long doInBackground(Void... params) {
			return 0L;
		}
		
		protected void onPostExecute(Long result){
			resizeButtons();
		}
	}
}
