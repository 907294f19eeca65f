/*
 * Builds a tabbed test screen that reads and flips device-management policies through a set of
 * policy wrapper objects. onCreate runs Initialize to construct the wrappers, then BuildUI, which
 * creates every widget through InitializeUIElements and lays them out in seven tabs, then UpdateUI
 * to load the current policy values into the widgets. UpdateUI must follow BuildUI because it
 * dereferences the widget fields that InitializeUIElements assigns. Each toggle listener reads the
 * policy's current value, writes the opposite, then reads again and sets the button from that
 * second read, so a button shows what the policy reports rather than what the click did. The App
 * and WiFi tab buttons pass text field contents to wipe, list or add-network calls and report
 * through toasts, while exceptions are logged rather than rethrown.
 */
package com.jalmelio.client.samsung2client.LG;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalmelio.client.samsung2client.JalmelioBaseActivity;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.lge.mdm.config.LGMDMWifiConfiguration;

import java.io.File;
import java.io.FileInputStream;

public class LGTestActivity extends JalmelioBaseActivity {
	private static final String TAG = "LG";

	// Used to separate UI code from MDM implementation
	LGEmailPolicy						mEmailPolicy					= null;
	/**
	 * Initialize builds these in one try block in a fixed order, so an exception from one
	 * constructor leaves it and every wrapper after it null; UpdateUI and the listeners test for
	 * null before most uses.
	 */
	LGApplicationPolicy					mAppPolicy						= null;
	LGDevicePolicy						mDevicePolicy					= null;
	LGRestrictionPolicy					mRestrictionPolicy				= null;
	LGVPNPolicy							mVPNPolicy						= null;
	LGWifiPolicy						mWifiPolicy						= null;
	LGCertificatePolicy					mCertPolicy						= null;
	LGLocationPolicy					mLocationPolicy					= null;

	// UI elements
	Context 							mContext 						= null;

	private TabHost						mTabHost;
	private TabWidget					mTabWidget;
	private FrameLayout					mFrameLayout;
	/**
	 * Each tab content factory overwrites this field with its own new scroll view, so it only ever
	 * refers to the content of whichever tab was built most recently.
	 */
	private ScrollView					mView;
	
	/**
	 * Checked when the application policy's unknown-source getter returns 1; disabled when it
	 * returns -9000.
	 */
	private ToggleButton				mAllowUnknownSourceInstallButton;

	/**
	 * One package name field shared by the data, cache and default wipe buttons; an empty field
	 * makes each of them do nothing.
	 */
	private EditText					mAppNameForWipe;
	private Button						mWipeAppDataButton, mWipeAppCacheButton, mWipeAppDefaultButton;
	/**
	 * Shared by all four blacklist and whitelist buttons, which each require both fields to be
	 * non-empty before acting.
	 */
	private EditText					mAppPackageName, mAppPolicyID;
	private Button						mAppAddtoBlackListButton, mAppAddtoWhiteListButton, mAppRemovefromBlackListButton, mAddRemovefromWhiteListButton;

	private ToggleButton				mAllowBrowserButton;

	/**
	 * USB, external memory slot and microphone are read from the restriction policy, while GPS and
	 * wireless location come from the location policy.
	 */
	private ToggleButton				mAllowUSBButton, mAllowEMSButton, mAllowGPSButton, mAllowWirelessButton, mAllowMicrophoneButton;
	/**
	 * Selecting an item only shows a toast with its label; no policy is called.
	 */
	private Spinner						mSetBluetoothSpinner;

	private ToggleButton				mAllowTetheringButton;
	/**
	 * Disabled in InitializeUIElements so it cannot be edited; only the tethering listener writes
	 * its text, so it stays empty until that toggle is clicked.
	 */
	private EditText					mTetheringStatus;

	/**
	 * Its value also drives the enabled state of the six network fields below, both in UpdateUI
	 * and in the wifi listener.
	 */
	private ToggleButton				mAllowWifiButton;
	private EditText					mWifiSSID;
	private ToggleButton				mWifiHiddenSSID;
	/**
	 * The selected item's label text itself is what addNetwork receives as the security type.
	 */
	private Spinner						mWifiSecurity;
	private EditText					mWifiPresharedKey;
	private EditText					mWifiWEPKey;
	private Button						mAddWifiNetworkButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base activity's onCreate runs before anything here touches the view hierarchy.
		super.onCreate(savedInstanceState);

		// Set before Initialize because every policy wrapper and every widget is constructed with
		// this context.
		mContext = this;
		
		// Initialize the MDM policies
		Initialize();

		// Build the UI
		BuildUI();

		// Update the elements in the GUI; must be done after we build the UI
		UpdateUI();

	}

	// Sets up MDM policies
	private void Initialize() {
		// A single try covers every constructor, so the first failure skips the rest and they keep
		// their null defaults.
		try {
			mEmailPolicy		= new LGEmailPolicy(mContext);
			mAppPolicy			= new LGApplicationPolicy(mContext);
			mDevicePolicy		= new LGDevicePolicy(mContext);
			mRestrictionPolicy	= new LGRestrictionPolicy(mContext);
			mVPNPolicy			= new LGVPNPolicy(mContext);
			mWifiPolicy			= new LGWifiPolicy(mContext);
			mLocationPolicy		= new LGLocationPolicy(mContext);
			mRestrictionPolicy	= new LGRestrictionPolicy(mContext);
		}
		catch (Exception e) {
			ALog.e(TAG, "Exception: ", e);
		}
		
	}

	// Initializes all UI elements and adds them to tabs when necessary
	private void BuildUI() {
		try {
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);

			mTabWidget = new TabWidget(this);
			// TabHost.setup looks up its children by the platform ids tabs and tabcontent, so both
			// ids must be assigned before setup is called.
			mTabWidget.setId(android.R.id.tabs);

			mFrameLayout = new FrameLayout(this);
			mFrameLayout.setId(android.R.id.tabcontent);
			// TabHost stacks its children like a FrameLayout, so this 100-pixel top padding keeps
			// tab content from drawing underneath the tab strip.
			mFrameLayout.setPadding(0, 100, 0, 0);

			// Attributes are null because the host is built in code rather than inflated from XML.
			mTabHost = new TabHost(this, null);

			mTabHost.addView(mTabWidget);
			mTabHost.addView(mFrameLayout);
			// Must run after both children are added and before any addTab, or the host has no tab
			// strip or content frame to use.
			mTabHost.setup();

			// Initializes all the UI elements
			InitializeUIElements();

			// Create Email tab
			TabHost.TabSpec emailTab = mTabHost.newTabSpec("TAB_EMAIL");
			// InitializeUIElements has already created every widget at this point, which matters
			// because adding the first tab makes it current and runs its factory at once; other
			// factories run when their tab is first shown.
			emailTab.setIndicator("Email");
			emailTab.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					// The Email tab gets only an empty vertical layout inside its scroll view; no
					// widgets are placed in it.
					mView = new ScrollView ( mContext );
					LinearLayout emailLayout = new LinearLayout(mContext);
					LinearLayout.LayoutParams emailLayoutParam = null;
					emailLayoutParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					emailLayout.setOrientation(LinearLayout.VERTICAL);
					emailLayout.setLayoutParams(emailLayoutParam);

					mView.addView(emailLayout);
					return mView;
				}
			});
			mTabHost.addTab(emailTab);

			// Create App Tab
			TabHost.TabSpec appTab = mTabHost.newTabSpec("TAB_APP");
			appTab.setIndicator("App");
			appTab.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					mView = new ScrollView ( mContext );
					LinearLayout appLayout = new LinearLayout(mContext);
					LinearLayout.LayoutParams appLayoutParam = null;
					appLayoutParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					appLayout.setOrientation(LinearLayout.VERTICAL);
					appLayout.setLayoutParams(appLayoutParam);

					// A view can have only one parent, so each widget field is added to exactly
					// one tab; running this factory a second time would make addView throw because
					// the widgets already have a parent.
					appLayout.addView(mAllowUnknownSourceInstallButton);

					// addTextView appends a centered label, so the order of these calls sets the
					// visual order of label and field.
					addTextView(appLayout, "App Package Name for Wipe");
					appLayout.addView(mAppNameForWipe);
					appLayout.addView(mWipeAppDataButton);
					appLayout.addView(mWipeAppCacheButton);
					appLayout.addView(mWipeAppDefaultButton);

					addTextView(appLayout, "App Package Name for White/Black");
					appLayout.addView(mAppPackageName);
					addTextView(appLayout, "App Policy ID for White/Black");
					appLayout.addView(mAppPolicyID);
					appLayout.addView(mAppAddtoBlackListButton);
					appLayout.addView(mAppAddtoWhiteListButton);
					appLayout.addView(mAppRemovefromBlackListButton);
					appLayout.addView(mAddRemovefromWhiteListButton);

					mView.addView(appLayout);
					return mView;
				}
			});
			mTabHost.addTab(appTab);

			// Create Device
			TabHost.TabSpec deviceTab = mTabHost.newTabSpec("TAB_DEVICE");
			deviceTab.setIndicator("Device");
			deviceTab.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					mView = new ScrollView ( mContext );
					LinearLayout deviceLayout = new LinearLayout(mContext);
					LinearLayout.LayoutParams deviceLayoutParam = null;
					deviceLayoutParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					deviceLayout.setOrientation(LinearLayout.VERTICAL);
					deviceLayout.setLayoutParams(deviceLayoutParam);

					// The Device tab holds only the browser toggle and its label.
					addTextView(deviceLayout, "Allow Browser");
					deviceLayout.addView(mAllowBrowserButton);


					mView.addView(deviceLayout);
					return mView;
				}
			});
			mTabHost.addTab(deviceTab);

			// Create Misc
			TabHost.TabSpec miscTab = mTabHost.newTabSpec("TAB_MISC");
			miscTab.setIndicator("Misc");
			miscTab.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					mView = new ScrollView ( mContext );
					LinearLayout miscLayout = new LinearLayout(mContext);
					LinearLayout.LayoutParams miscLayoutParam = null;
					miscLayoutParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					miscLayout.setOrientation(LinearLayout.VERTICAL);
					miscLayout.setLayoutParams(miscLayoutParam);

					// Each Misc toggle is preceded by its label; the Bluetooth spinner comes last.
					addTextView(miscLayout, "Allow USB");
					miscLayout.addView(mAllowUSBButton);
					addTextView(miscLayout, "Allow EMS");
					miscLayout.addView(mAllowEMSButton);
					addTextView(miscLayout, "Allow GPS");
					miscLayout.addView(mAllowGPSButton);
					addTextView(miscLayout, "Allow Wireless");
					miscLayout.addView(mAllowWirelessButton);
					addTextView(miscLayout, "Allow Microphone");
					miscLayout.addView(mAllowMicrophoneButton);
					addTextView(miscLayout, "Set Bluetooth");
					miscLayout.addView(mSetBluetoothSpinner);


					mView.addView(miscLayout);
					return mView;
				}
			});
			mTabHost.addTab(miscTab);

			// Create Service Tab
			TabHost.TabSpec serviceTab = mTabHost.newTabSpec("TAB_SERVICE");
			serviceTab.setIndicator("Service");
			serviceTab.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					mView = new ScrollView ( mContext );
					LinearLayout serviceLayout = new LinearLayout(mContext);
					LinearLayout.LayoutParams serviceLayoutParam = null;
					serviceLayoutParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					serviceLayout.setOrientation(LinearLayout.VERTICAL);
					serviceLayout.setLayoutParams(serviceLayoutParam);

					// The status field stays blank until the tethering toggle is clicked, because
					// UpdateUI sets the toggle but not this text.
					addTextView(serviceLayout, "Allow Tethering");
					serviceLayout.addView(mAllowTetheringButton);
					addTextView(serviceLayout, "Tethering Status");
					serviceLayout.addView(mTetheringStatus);

					mView.addView(serviceLayout);
					return mView;
				}
			});
			mTabHost.addTab(serviceTab);

			// Create VPN Tab
			TabHost.TabSpec vpnTab = mTabHost.newTabSpec("TAB_VPN");
			vpnTab.setIndicator("VPN");
			vpnTab.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					mView = new ScrollView ( mContext );
					LinearLayout vpnLayout = new LinearLayout(mContext);
					LinearLayout.LayoutParams vpnLayoutParam = null;
					vpnLayoutParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					vpnLayout.setOrientation(LinearLayout.VERTICAL);
					vpnLayout.setLayoutParams(vpnLayoutParam);

					// The VPN tab shows an empty layout; no widget is added to it.
					mView.addView(vpnLayout);

					return mView;
				}
			});
			mTabHost.addTab(vpnTab);

			// Create Wifi Tab
			TabHost.TabSpec wifiTab = mTabHost.newTabSpec("TAB_WIFI");
			wifiTab.setIndicator("WiFi");
			wifiTab.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					mView = new ScrollView ( mContext );
					LinearLayout wifiLayout = new LinearLayout(mContext);
					LinearLayout.LayoutParams wifiLayoutParam = null;
					wifiLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					wifiLayout.setOrientation(LinearLayout.VERTICAL);
					wifiLayout.setLayoutParams(wifiLayoutParam);

					// The network fields follow the wifi toggle and are enabled only while the
					// restriction policy reports wifi as 1.
					addTextView(wifiLayout, "Allow Wifi");
					wifiLayout.addView(mAllowWifiButton);
					addTextView(wifiLayout, "SSID");
					wifiLayout.addView(mWifiSSID);
					addTextView(wifiLayout, "Hidden SSID");
					wifiLayout.addView(mWifiHiddenSSID);
					addTextView(wifiLayout, "Security");
					wifiLayout.addView(mWifiSecurity);
					addTextView(wifiLayout, "Preshared Key");
					wifiLayout.addView(mWifiPresharedKey);
					addTextView(wifiLayout, "WEP Key");
					wifiLayout.addView(mWifiWEPKey);
					wifiLayout.addView(mAddWifiNetworkButton);

					mView.addView(wifiLayout);
					return mView;
				}
			});
			mTabHost.addTab(wifiTab);

			// The tab host is wrapped in a vertical LinearLayout that becomes the activity's
			// content view.
			ll.addView(mTabHost);
			setContentView(ll);

		}
		catch (Exception e) {
			// If anything above throws, the error is logged and setContentView may never have been
			// reached, leaving the activity without this layout.
			ALog.e(TAG, "Exception: ", e);
		}
	}

	// Create all UI elements and attach their listeners
	private void InitializeUIElements() {

		// Unknown App Source Install
		mAllowUnknownSourceInstallButton		= new ToggleButton (mContext);
		// The listener fields are instance field initializers, so they are already assigned when
		// onCreate reaches this method.
		mAllowUnknownSourceInstallButton.setOnClickListener(mAllowUnknownSourceListener);

		mAppNameForWipe = new EditText ( mContext );
		mWipeAppDataButton = new Button ( mContext );
		mWipeAppDataButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					// An empty package name returns early with no policy call and no toast.
					String text = mAppNameForWipe.getText().toString();
					if((null == text) || (text.length() == 0)) {
						return;
					}
					
					// The toast appears only if wipeApplicationData returns without throwing;
					// otherwise the catch below logs the exception and nothing is shown.
					mAppPolicy.wipeApplicationData(text);
					Toast.makeText(LGTestActivity.this, "Wiping application data for: " + text, Toast.LENGTH_LONG).show();
				}
				catch (Exception e) {
					ALog.e(TAG, "Exception: ", e);
				}
			}
		});
		mWipeAppDataButton.setText("Wipe App Data");
		mWipeAppCacheButton = new Button ( mContext );
		mWipeAppCacheButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					String text = mAppNameForWipe.getText().toString();
					if(text == null || text.length() == 0) {
						return;
					}
					
					// Same flow as the data wipe, reading the same shared package name field but
					// calling the cache wipe.
					mAppPolicy.wipeApplicationCache(text);
					Toast.makeText(LGTestActivity.this, "Wiping application cache for: " + text, Toast.LENGTH_LONG).show();				
				}
				catch (Exception e) {
					ALog.e(TAG, "Exception: ", e);
				}
			}
		});
		mWipeAppCacheButton.setText("Wipe App Cache");
		mWipeAppDefaultButton = new Button ( mContext );
		mWipeAppDefaultButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					String text = mAppNameForWipe.getText().toString();
					if((null == text) || (text.length() == 0)) {
						return;
					}

					// Same flow again, calling the default wipe on the shared package name.
					mAppPolicy.wipeApplicationDefault(text);
					Toast.makeText(LGTestActivity.this, "Wiping application default for: " + text, Toast.LENGTH_LONG).show();				
				}
				catch (Exception e) {
					ALog.e(TAG, "Exception: ", e);
				}
			}
		});
		mWipeAppDefaultButton.setText("Wipe Add Default");
		
		mAppPackageName = new EditText ( mContext );
		mAppPolicyID = new EditText ( mContext );
		mAppAddtoBlackListButton = new Button ( mContext );
		mAppAddtoBlackListButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					String appName = mAppPackageName.getText().toString();
					String policyID = mAppPolicyID.getText().toString();
					// Both fields must be non-empty, yet only the package name reaches the policy
					// call; the policy ID appears only in the toast text.
					if((null == appName) || (appName.length() == 0) || (null == policyID) || (policyID.length() == 0)) {
						return;
					}

					// The boolean selects the direction: true adds the package to the blacklist,
					// and the remove button below passes false to the same method.
					mAppPolicy.addOrRemoveFromBlacklist(appName, true);
					Toast.makeText(LGTestActivity.this, "Adding " + appName + " with policy " + policyID + " to blacklist.", Toast.LENGTH_LONG).show();				
				}
				catch (Exception e) {
					ALog.e(TAG, "Exception: ", e);
				}
			}
		});
		mAppAddtoBlackListButton.setText("Add to Blacklist");
		mAppAddtoWhiteListButton = new Button ( mContext );
		mAppAddtoWhiteListButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					String appName = mAppPackageName.getText().toString();
					String policyID = mAppPolicyID.getText().toString();
					if((null == appName) || (appName.length() == 0) || (null == policyID) || (policyID.length() == 0)) {
						return;
					}
					
					// true adds to the whitelist; the last button passes false to the same method
					// to remove.
					mAppPolicy.addOrRemoveFromWhitelist(appName, true);
					Toast.makeText(LGTestActivity.this, "Adding " + appName + " with policy " + policyID + " to whitelist.", Toast.LENGTH_LONG).show();				
				}
				catch (Exception e) {
					ALog.e(TAG, "Exception: ", e);
				}
			}
		});
		mAppAddtoWhiteListButton.setText("Add to Whitelist");
		mAppRemovefromBlackListButton = new Button ( mContext );
		mAppRemovefromBlackListButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					String appName = mAppPackageName.getText().toString();
					String policyID = mAppPolicyID.getText().toString();
					if((null == appName) || (appName.length() == 0) || (null == policyID) || (policyID.length() == 0)) {
						return;
					}

					// Same blacklist method as the add button, with false to remove the package.
					mAppPolicy.addOrRemoveFromBlacklist(appName, false);
					Toast.makeText(LGTestActivity.this, "Removing " + appName + " with policy " + policyID + " from blacklist.", Toast.LENGTH_LONG).show();				
				}
				catch (Exception e) {
					ALog.e(TAG, "Exception: ", e);
				}
			}
		});
		mAppRemovefromBlackListButton.setText("Remove from Blacklist");
		mAddRemovefromWhiteListButton = new Button ( mContext );
		mAddRemovefromWhiteListButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					String appName = mAppPackageName.getText().toString();
					String policyID = mAppPolicyID.getText().toString();
					if((null == appName) || (appName.length() == 0) || (null == policyID) || (policyID.length() == 0))
						return;
					
					// Same whitelist method as the add button, with false to remove the package.
					mAppPolicy.addOrRemoveFromWhitelist(appName, false);
					Toast.makeText(LGTestActivity.this, "Removing " + appName + " with policy " + policyID + " from whitelist.", Toast.LENGTH_LONG).show();				
				}
				catch (Exception e) {
					ALog.e(TAG, "Exception: ", e);
				}
			}
		});
		mAddRemovefromWhiteListButton.setText("Remove from Whitelist");

		// Allow Browser
		mAllowBrowserButton = new ToggleButton(mContext);
		mAllowBrowserButton.setOnClickListener(mAllowBrowserListener);

		// Allow USB
		mAllowUSBButton = new ToggleButton(mContext);
		mAllowUSBButton.setOnClickListener(mAllowUSBListener);

		// Allow EMS
		mAllowEMSButton = new ToggleButton(mContext);
		mAllowEMSButton.setOnClickListener(mAllowEMSListener);

		// Allow GPS
		mAllowGPSButton = new ToggleButton(mContext);
		mAllowGPSButton.setOnClickListener(mAllowGPSListener);

		// Allow Wireless
		mAllowWirelessButton = new ToggleButton(mContext);
		mAllowWirelessButton.setOnClickListener(mAllowWirelessListener);

		// Allow Microphone
		mAllowMicrophoneButton = new ToggleButton(mContext);
		mAllowMicrophoneButton.setOnClickListener(mAllowMicrophoneListener);

		// Set Bluetooth
		mSetBluetoothSpinner = new Spinner(mContext);
		// Three items in the order Enable, Audio Only, Disable; the selection listener only
		// reports the chosen label.
		ArrayAdapter<CharSequence> bluetoothAdapter = new ArrayAdapter<CharSequence> ( mContext, android.R.layout.simple_spinner_item );
		bluetoothAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bluetoothAdapter.add("Enable");
		bluetoothAdapter.add("Audio Only");
		bluetoothAdapter.add("Disable");
		mSetBluetoothSpinner.setAdapter(bluetoothAdapter);
		// A Spinner reports its initial selection when first laid out, so a toast reading Set
		// Bluetooth: Enable can appear as soon as the Misc tab is shown.
		mSetBluetoothSpinner.setOnItemSelectedListener  (new bluetoothOnItemSelectedListener ());

		// Allow Tethering
		mAllowTetheringButton = new ToggleButton(mContext);
		mAllowTetheringButton.setOnClickListener(mAllowTetheringListener);
		mTetheringStatus = new EditText ( mContext );
		// Disabled so the user cannot type into it; the tethering listener fills it with its
		// status text.
		mTetheringStatus.setEnabled ( false );


		// Allow WiFi
		mAllowWifiButton = new ToggleButton ( mContext );
		mAllowWifiButton.setOnClickListener(mAllowWifiListener);
		mWifiSSID = new EditText ( mContext );
		mWifiHiddenSSID = new ToggleButton (mContext);
		mWifiSecurity = new Spinner ( mContext );
		// These labels are passed verbatim as the security string to addNetwork, so renaming one
		// changes what the wifi policy receives.
		ArrayAdapter<CharSequence> wifiSecurityAdapter = new ArrayAdapter<CharSequence> ( mContext, android.R.layout.simple_spinner_item );
		wifiSecurityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		wifiSecurityAdapter.add("None");
		wifiSecurityAdapter.add("WEP");
		wifiSecurityAdapter.add("WPA/WPA2 PSK");
		wifiSecurityAdapter.add("802.1x Enterprise");
		mWifiSecurity.setAdapter(wifiSecurityAdapter);
		mWifiPresharedKey = new EditText ( mContext );
		mWifiWEPKey = new EditText ( mContext );
		mAddWifiNetworkButton = new Button (mContext);
		mAddWifiNetworkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					// A fresh configuration is built on every click from the current field values;
					// nothing is kept between clicks.
					LGMDMWifiConfiguration wifiConfiguration = new LGMDMWifiConfiguration();
					wifiConfiguration.SSID = mWifiSSID.getText().toString();
					wifiConfiguration.hiddenSSID = mWifiHiddenSSID.isChecked();
					// Each key is set only when its field is non-empty, so an empty field leaves
					// that configuration member at its default.
					if(mWifiPresharedKey.getText().toString().length() > 0)
						wifiConfiguration.preSharedKey =  mWifiPresharedKey.getText().toString();
					if(mWifiWEPKey.getText().toString().length() > 0)
						wifiConfiguration.wepKeys = new String[] {mWifiWEPKey.getText().toString()};
					// The spinner selects its first item by default and its adapter has four
					// items, so there is always a selected label to read.
					String security = mWifiSecurity.getSelectedItem().toString();
					// The integer result is shown raw in a short toast without being interpreted.
					int nRet = mWifiPolicy.addNetwork(wifiConfiguration, security, true);
					Toast.makeText(mContext,"addNetwork: " + nRet, Toast.LENGTH_SHORT).show();
				}
				catch (Exception e) {
					ALog.e(TAG, "Exception: ", e);
				}
			}
		});
		mAddWifiNetworkButton.setText("Add Network");

	}

	// Update all UI elements to their actual values
	private void UpdateUI() {
		// Each control follows the same rule: a getter value of 1 checks it, -9000 disables it,
		// and any other value leaves it unchecked but enabled; for example 0 gives unchecked and
		// enabled, -9000 gives unchecked and disabled.
		if(mAppPolicy != null)
		{
			int nVal = mAppPolicy.getUnknownSourceInstallationPolicy();
			mAllowUnknownSourceInstallButton.setChecked(nVal == 1);
			mAllowUnknownSourceInstallButton.setEnabled(nVal != -9000);
		}

		if(mRestrictionPolicy != null)
		{
			int nVal = mRestrictionPolicy.getAllowUSB();
			mAllowUSBButton.setChecked(nVal == 1);
			mAllowUSBButton.setEnabled(nVal != -9000);

			nVal = mRestrictionPolicy.getAllowExternalMemorySlot();
			mAllowEMSButton.setChecked(nVal == 1);
			mAllowEMSButton.setEnabled(nVal != -9000);

			nVal = mRestrictionPolicy.getAllowMicrophone();
			mAllowMicrophoneButton.setChecked(nVal == 1);
			mAllowMicrophoneButton.setEnabled(nVal != -9000);

			// Nested inside the restriction check, so GPS and wireless location are loaded only
			// when both the restriction and location wrappers exist.
			if(mLocationPolicy != null)
			{
				nVal = mLocationPolicy.getAllowGPS();
				mAllowGPSButton.setChecked(nVal == 1);
				mAllowGPSButton.setEnabled(nVal != -9000);

				nVal = mLocationPolicy.getAllowWirelessLocation();
				mAllowWirelessButton.setChecked(nVal == 1);
				mAllowWirelessButton.setEnabled(nVal != -9000);
			}
		}

		if(mRestrictionPolicy != null)
		{
			int nVal = mRestrictionPolicy.getAllowBrowser();
			mAllowBrowserButton.setChecked(nVal == 1);
			mAllowBrowserButton.setEnabled(nVal != -9000);
		}

		if(mRestrictionPolicy != null)
		{
			int nVal = mRestrictionPolicy.getAllowTethering();
			mAllowTetheringButton.setChecked ( nVal == 1 );
			mAllowTetheringButton.setEnabled ( nVal != -9000 );

		}

		if(mWifiPolicy != null)
		{
			// The guard tests the wifi wrapper while the value comes from the restriction policy;
			// because Initialize builds the restriction wrapper before the wifi wrapper, a
			// non-null wifi wrapper implies a non-null restriction wrapper.
			int nVal = mRestrictionPolicy.getAllowWifi();
			boolean bSupported = nVal != -9000;
			boolean bWifi = nVal == 1;
			mAllowWifiButton.setChecked(bWifi);
			mAllowWifiButton.setEnabled(bSupported);

			// The network fields need wifi to read exactly 1: a value of 0 leaves the toggle
			// enabled and unchecked but every network field disabled.
			bSupported = bSupported && bWifi;
			mWifiSSID.setEnabled( bSupported );
			mWifiHiddenSSID.setEnabled( bSupported );
			mWifiSecurity.setEnabled( bSupported );
			mWifiPresharedKey.setEnabled( bSupported );
			mWifiWEPKey.setEnabled( bSupported );
			mAddWifiNetworkButton.setEnabled( bSupported );
		}


	}

	/**
	 * ToggleButton has already flipped its own checked state when onClick runs; the listener
	 * ignores that state and decides the new value from what the policy reports, then overwrites
	 * the button with a fresh read.
	 */
	private View.OnClickListener mAllowUSBListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			if(mRestrictionPolicy != null)
			{
				int nVal = mRestrictionPolicy.getAllowUSB();
				if(nVal != -9000)
				{
					boolean bChecked = nVal == 1;
					if(bChecked)
					{
						mRestrictionPolicy.setAllowUSB(false);
						Toast.makeText(mContext, "setAllowUSB: " + false, Toast.LENGTH_SHORT).show();
						ALog.d(TAG, "Disallow USB T_T");
					}
					else
					{
						mRestrictionPolicy.setAllowUSB(true);
						Toast.makeText(mContext, "setAllowUSB: " + true, Toast.LENGTH_SHORT).show();
						ALog.d(TAG, "Allow USB ^^");
					}

					// If this second read returns -9000, the button keeps the state its own click
					// gave it and only a toast is shown.
					nVal = mRestrictionPolicy.getAllowUSB();
					if(nVal != -9000)
					{
						mAllowUSBButton.setChecked(nVal == 1);
					}
					else
					{
						Toast.makeText(mContext, "getAllowUSB returned -9000", Toast.LENGTH_SHORT).show();
					}

				}
				else
				{
					// Here the first read returned -9000, so nothing is written and the button
					// keeps its self-toggled state.
					Toast.makeText(mContext, "getAllowUSB returned -9000", Toast.LENGTH_SHORT).show();
				}

			} // End Restriction Policy
		} // End onClick
	};

	/**
	 * Same read, invert, re-read pattern as the USB listener, applied to the external memory slot.
	 */
	private View.OnClickListener mAllowEMSListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			if(mRestrictionPolicy != null)
			{
				int nVal = mRestrictionPolicy.getAllowExternalMemorySlot();
				if(nVal != -9000)
				{
					boolean bChecked = nVal == 1;
					if(bChecked)
					{
						mRestrictionPolicy.setAllowExternalMemorySlot(false);

						Toast.makeText(mContext, "setAllowEMS: " + false, Toast.LENGTH_SHORT).show();
						ALog.d(TAG, "Disallow EMS T_T");
					}
					else
					{
						mRestrictionPolicy.setAllowExternalMemorySlot(true);
						Toast.makeText(mContext, "setAllowEMS: " + true, Toast.LENGTH_SHORT).show();
						ALog.d(TAG, "Allow EMS ^^");
					}

					nVal = mRestrictionPolicy.getAllowExternalMemorySlot();
					if(nVal != -9000)
					{
						mAllowEMSButton.setChecked(nVal == 1);
					}
					else
					{
						Toast.makeText(mContext, "getAllowEMS returned -9000", Toast.LENGTH_SHORT).show();
					}

				}
				else
				{
					Toast.makeText(mContext, "getAllowEMS returned -9000", Toast.LENGTH_SHORT).show();
				}

			} // End Restriction Policy
		} // End onClick
	};

	/**
	 * Uses the location policy; when that wrapper is null the click changes only the button's own
	 * checked state.
	 */
	private View.OnClickListener mAllowGPSListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			if(mLocationPolicy != null)
			{
				int nVal = mLocationPolicy.getAllowGPS();
				if(nVal != -9000)
				{
					boolean bChecked = nVal == 1;
					if(bChecked)
					{
						mLocationPolicy.setAllowGPS(false);
						Toast.makeText(mContext, "setAllowGPS: " + false, Toast.LENGTH_SHORT).show();
						ALog.d(TAG, "Disallow GPS T_T");
					}
					else
					{
						mLocationPolicy.setAllowGPS(true);
						Toast.makeText(mContext, "setAllowGPS: " + true, Toast.LENGTH_SHORT).show();
						ALog.d(TAG, "Allow GPS ^^");
					}

					nVal = mLocationPolicy.getAllowGPS();
					if(nVal != -9000)
					{
						mAllowGPSButton.setChecked(nVal == 1);
					}
					else
					{
						Toast.makeText(mContext, "getAllowGPS returned -9000", Toast.LENGTH_SHORT).show();
					}

				}
				else
				{
					Toast.makeText(mContext, "getAllowGPS returned -9000", Toast.LENGTH_SHORT).show();
				}

			} // End Restriction Policy
		} // End onClick
	};

	/**
	 * The getter and setter names differ here: the value is read with getAllowWirelessLocation and
	 * written with setAllowWireless.
	 */
	private View.OnClickListener mAllowWirelessListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			if(mLocationPolicy != null)
			{
				int nVal = mLocationPolicy.getAllowWirelessLocation();
				if(nVal != -9000)
				{
					boolean bChecked = nVal == 1;
					if(bChecked)
					{
						mLocationPolicy.setAllowWireless(false);
						Toast.makeText(mContext, "setAllowWireless: " + false, Toast.LENGTH_SHORT).show();
						ALog.d(TAG, "Disallow Wireless T_T");
					}
					else
					{
						mLocationPolicy.setAllowWireless(true);
						Toast.makeText(mContext, "setAllowWireless: " + true, Toast.LENGTH_SHORT).show();
						ALog.d(TAG, "Allow Wireless ^^");
					}

					nVal = mLocationPolicy.getAllowWirelessLocation();
					if(nVal != -9000)
					{
						mAllowWirelessButton.setChecked(nVal == 1);
					}
					else
					{
						Toast.makeText(mContext, "getAllowWireless returned -9000", Toast.LENGTH_SHORT).show();
					}

				}
				else
				{
					Toast.makeText(mContext, "getAllowWireless returned -9000", Toast.LENGTH_SHORT).show();
				}

			} // End Restriction Policy
		} // End onClick
	};

	/**
	 * Same read, invert, re-read pattern as the USB listener, applied to the microphone.
	 */
	private View.OnClickListener mAllowMicrophoneListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			if(mRestrictionPolicy != null)
			{
				int nVal = mRestrictionPolicy.getAllowMicrophone();
				if(nVal != -9000)
				{
					boolean bChecked = nVal == 1;
					if(bChecked)
					{
						mRestrictionPolicy.setAllowMicrophone(false);
						Toast.makeText(mContext, "setAllowMicrophone: " + false, Toast.LENGTH_SHORT).show();
						ALog.d(TAG, "Disallow Microphone T_T");
					}
					else
					{
						mRestrictionPolicy.setAllowMicrophone(true);
						Toast.makeText(mContext, "setAllowMicrophone: " + true, Toast.LENGTH_SHORT).show();
						ALog.d(TAG, "Allow Microphone ^^");
					}

					nVal = mRestrictionPolicy.getAllowMicrophone();
					if(nVal != -9000)
					{
						mAllowMicrophoneButton.setChecked(nVal == 1);
					}
					else
					{
						Toast.makeText(mContext, "getAllowMicrophone returned -9000", Toast.LENGTH_SHORT).show();
					}

				}
				else
				{
					Toast.makeText(mContext, "getAllowMicrophone returned -9000", Toast.LENGTH_SHORT).show();
				}

			} // End Restriction Policy
		} // End onClick
	};

	/**
	 * Guarded by the wifi wrapper but reads and writes through the restriction policy, matching
	 * how UpdateUI loads this toggle.
	 */
	private View.OnClickListener mAllowWifiListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			if(mWifiPolicy != null)
			{
				int nVal = mRestrictionPolicy.getAllowWifi();
				if(nVal != -9000)
				{
					boolean bChecked = nVal == 1;
					if(bChecked)
					{
						mRestrictionPolicy.setAllowWifi(false);
						Toast.makeText(mContext, "setAllowWifi: " + false, Toast.LENGTH_SHORT).show();
						ALog.d(TAG, "Disallow Wifi T_T");
					}
					else
					{
						mRestrictionPolicy.setAllowWifi(true);
						Toast.makeText(mContext, "setAllowWifi: " + true, Toast.LENGTH_SHORT).show();
						ALog.d(TAG, "Allow Wifi ^^");
					}

					nVal = mRestrictionPolicy.getAllowWifi();
					if(nVal != -9000)
					{
						// After a successful re-read the network fields follow the new wifi value
						// directly, so turning wifi off also disables every field of the Add
						// Network form.
						bChecked = nVal == 1;
						mAllowWifiButton.setChecked(bChecked);
						mWifiSSID.setEnabled(bChecked);
						mWifiHiddenSSID.setEnabled(bChecked);
						mWifiSecurity.setEnabled(bChecked);
						mWifiPresharedKey.setEnabled(bChecked);
						mWifiWEPKey.setEnabled(bChecked);
						mAddWifiNetworkButton.setEnabled(bChecked);
					}
					else
					{
						Toast.makeText(mContext, "getAllowWifi returned -9000", Toast.LENGTH_SHORT).show();
					}

				}
				else
				{
					Toast.makeText(mContext, "getAllowWifi returned -9000", Toast.LENGTH_SHORT).show();
				}

			} // End Wifi Policy
		} // End onClick
	};

	/**
	 * Same read, invert, re-read pattern as the USB listener, applied to the browser.
	 */
	private View.OnClickListener mAllowBrowserListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			if(mRestrictionPolicy != null)
			{
				int nVal = mRestrictionPolicy.getAllowBrowser();
				if(nVal != -9000)
				{
					boolean bChecked = nVal == 1;
					if(bChecked)
					{
						//it turns false
						mRestrictionPolicy.setAllowBrowser(false);
						Toast.makeText(mContext, "setAllowBrowser: " + false, Toast.LENGTH_SHORT).show();
						ALog.d(TAG, "You can not use Browser!!");
					}
					else
					{
						//it turns true
						mRestrictionPolicy.setAllowBrowser(true);
						Toast.makeText(mContext, "setAllowBrowser: " + true, Toast.LENGTH_SHORT).show();
						ALog.d(TAG, "You can use Browser!!");
					}

					nVal = mRestrictionPolicy.getAllowBrowser();
					if(nVal != -9000)
					{
						mAllowBrowserButton.setChecked(nVal == 1);
					}
					else
					{
						Toast.makeText(mContext, "getAllowBrowser returned -9000", Toast.LENGTH_SHORT).show();
					}

				}
				else
				{
					Toast.makeText(mContext, "getAllowBrowser returned -9000", Toast.LENGTH_SHORT).show();
				}

			} // End out if mRestrictionPolicy != null
		} // End onClick
	};

	/**
	 * Same pattern through the application policy's unknown-source getter and setter.
	 */
	private View.OnClickListener mAllowUnknownSourceListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			if(mAppPolicy != null)
			{
				int nVal = mAppPolicy.getUnknownSourceInstallationPolicy();
				if(nVal != -9000)
				{
					boolean bChecked = nVal == 1;
					if(bChecked)
					{
						mAppPolicy.setUnknownSourceInstallationPolicy(false);
						Toast.makeText(mContext, "setUnknownSourceInstallationPolicy: " + false, Toast.LENGTH_SHORT).show();
						ALog.d(TAG, "Disallow unknown source installation");
					}
					else
					{
						mAppPolicy.setUnknownSourceInstallationPolicy(true);
						Toast.makeText(mContext, "setUnknownSourceInstallationPolicy: " + true, Toast.LENGTH_SHORT).show();
						ALog.d(TAG, "Allow unknown source installation");
					}

					nVal = mAppPolicy.getUnknownSourceInstallationPolicy();
					if(nVal != -9000)
					{
						mAllowUnknownSourceInstallButton.setChecked(nVal == 1);
					}
					else
					{
						Toast.makeText(mContext, "getAllowUnknownSource returned -9000", Toast.LENGTH_SHORT).show();
					}

				}
				else
				{
					Toast.makeText(mContext, "getAllowTUnknownSource returned -9000", Toast.LENGTH_SHORT).show();
				}

			} // End out if mAppPolicy != null
		} // End onClick
	};

	/**
	 * Same pattern as the USB listener, but a successful re-read also updates the status field.
	 */
	private View.OnClickListener mAllowTetheringListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			if(mRestrictionPolicy != null)
			{
				int nVal = mRestrictionPolicy.getAllowTethering();
				if(nVal != -9000)
				{
					boolean bChecked = nVal == 1;
					if(bChecked)
					{
						mRestrictionPolicy.setAllowTethering(false);
						Toast.makeText(mContext, "setAllowTethering: " + false, Toast.LENGTH_SHORT).show();
						ALog.d(TAG, "Disallow Tethering T_T");
					}
					else
					{
						mRestrictionPolicy.setAllowTethering(true);
						Toast.makeText(mContext, "setAllowTethering: " + true, Toast.LENGTH_SHORT).show();
						ALog.d(TAG, "Allow Tethering ^^");
					}

					nVal = mRestrictionPolicy.getAllowTethering();
					if(nVal != -9000)
					{
						mAllowTetheringButton.setChecked(nVal == 1);
						String text = "";
						// The getter is called a third time for the text, which is allowed only
						// when it returns 1 and not allowed for any other value.
						if( mRestrictionPolicy.getAllowTethering() == 1 )
							text = "allowed";
						else
							text = "not allowed";
						mTetheringStatus.setText( text );
					}
					else
					{
						Toast.makeText(mContext, "getAllowTethering returned -9000", Toast.LENGTH_SHORT).show();
					}

				}
				else
				{
					Toast.makeText(mContext, "getAllowTethering returned -9000", Toast.LENGTH_SHORT).show();
				}

			} // End Restriction Policy
		} // End onClick
	};

	/**
	 * Creates a new centered label on each call and appends it to the given layout, so repeated
	 * calls add repeated labels.
	 */
	private void addTextView(LinearLayout layout, String text) {
		TextView tv	= new TextView ( mContext );
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		layout.addView(tv);
	}

	/**
	 * Allocates an array of file.length() bytes, cast to int, and fills it with a single read
	 * call; any exception is logged and the method returns null instead of a partial array.
	 */
	private byte[] readFile(File file) {
		byte[] contents = null;
		try {
			contents = new byte[(int)file.length()];
			FileInputStream fis = new FileInputStream(file);
			fis.read(contents);
			fis.close();
		}
		catch (Exception e) {
			ALog.d(TAG, "cert file read error: " + e);
			contents = null;
		}
		return(contents);
	}

	/**
	 * Inner listener class given to the Bluetooth spinner; it holds no state and calls no policy.
	 */
	public class bluetoothOnItemSelectedListener  implements AdapterView.OnItemSelectedListener {
		public void onItemSelected ( AdapterView<?> parent, View view, int pos, long id ) {
			// Shows the selected item's label, taken from the adapter at the reported position, in
			// a short toast.
			Toast.makeText(parent.getContext(),"Set Bluetooth: " + parent.getItemAtPosition(pos).toString(), Toast.LENGTH_SHORT).show();
		}
		/**
		 * Nothing to do when the selection is cleared, so this is left empty.
		 */
		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}
	}
}
