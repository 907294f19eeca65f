/*
 * Applies a parsed Samsung device configuration by turning key/value entries in the inherited
 * hashCombo map into calls on Samsung policy objects. The constructor fetches each policy handle
 * from the device policy manager once. setConfiguration first runs the base class's handling, then
 * checks a fixed list of keys, applying most of them at once. Some inputs (app icon, ringer and
 * wallpaper media, certificate removal, Wi-Fi SSID and keys) are only stored in fields, and
 * postParseProcessing applies them later, so postParseProcessing must run after setConfiguration.
 * VPN entries are looked up by ID in a DAO-style store to choose between updating an existing
 * profile and creating a new one.
 */
package com.jalmelio.client.samsung2client.samsung;

import android.content.Context;
import android.location.LocationManager;

import com.jalmelio.client.samsung2client.DAL.SamsungVpnDAL;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.util.ArrayList;

/**
 * Revision-specific configuration: it extends the base handlers and adds keys for the Bluetooth,
 * browser, firewall, location, restriction, security, VPN and Wi-Fi policies held in the fields
 * below.
 */
public class SamsungConfigRevision2 extends SamsungConfig {

	/**
	 * Deferred icon change. postParseProcessing sends the icon only when both the package name and
	 * the icon bytes are set, then clears both.
	 */
	private String mPackageIconToChange;
	private byte[] mAppIcon;
	/**
	 * Bytes read from the configured paths in setConfiguration. postParseProcessing applies each
	 * non-null buffer and then nulls it, so the next pass does not apply it again.
	 */
	private byte[] mRingerMedia;
	private byte[] mWallpaperMedia;
	/**
	 * Both the key and the type are needed. postParseProcessing removes a certificate only when
	 * neither is null.
	 */
	private String mCertToRemoveKey;
	private String mCertToRemoveType;

	/**
	 * Wi-Fi values are collected during setConfiguration and applied in setNetworkSSIDProperties.
	 * Every other network field is sent keyed by this SSID, so none of them is applied while the
	 * SSID is null.
	 */
	private String mNetworkSSID;
	private String mNetworkPSK;
	/**
	 * Kept as text and parsed with Integer.parseInt only when it is applied, so a non-numeric ID
	 * fails in postParseProcessing rather than during parsing.
	 */
	private String mNetworkWEPKeyId;
	private String mNetworkWEPKey1;
	private String mNetworkWEPKey2;
	private String mNetworkWEPKey3;
	private String mNetworkWEPKey4;	
	
	/**
	 * Policy handles fetched once in the constructor and reused by every handler in this class.
	 */
	private SamsungApnSettingsPolicy mApnP;
	private SamsungBluetoothPolicy mBTP;
	private SamsungBrowserPolicy mBP;
	private SamsungSecurityPolicy mSP;
	private SamsungRestrictionPolicy mResP;
	private SamsungVpnPolicy mVP;
	private SamsungWifiPolicy mWFP;
	private SamsungFirewallPolicy mFP;
	private SamsungLocationPolicy mLP;

	public enum VPNEncryptionForPPTP {
		ENABLED, DISABLED, NOTSET
	}

	/**
	 * The policy getters are called on the inherited mDPM after super returns, so the base
	 * constructor must have left mDPM usable by then.
	 */
	public SamsungConfigRevision2(String file, Context context,
			SamsungDevicePolicyManager dpManager) {
		super(file, context, dpManager);
		mAppIcon = null;
		mPackageIconToChange = null;
		mRingerMedia = null;
		mWallpaperMedia = null;

		// Each getter is called once here. Later handlers use these cached references and do not
		// call mDPM again for them.
		mApnP = mDPM.getApnSettingsPolicy();
		mBTP = mDPM.getBluetoothPolicy();
		mBP = mDPM.getBrowserPolicy();
		mSP = mDPM.getSecurityPolicy();
		mResP = mDPM.getRestrictionPolicy();
		mVP = mDPM.getVpnPolicy();
		mWFP = mDPM.getWifiPolicy();
		mFP = mDPM.getFirewallPolicy();
		mLP = mDPM.getLocationPolicy();
	}

	/**
	 * Parses "ID,APN,username,password". Only the whole string is trimmed, so spaces around inner
	 * commas stay in the fields. Trailing empty fields are kept, so an entry ending in an empty
	 * password passes an empty password. A non-numeric ID throws NumberFormatException.
	 */
	private void updateApnSettings(String combo) {
		// ID, APN, username, password
		combo = combo.trim();
		String[] comboSplit = combo.split(",", -1);
		long id = Long.parseLong(comboSplit[0]);
		// Only the whole string is trimmed and split, so an entry needs at least four fields. For
		// example, "5,apn" gives only two elements, and reading comboSplit[2] throws
		// ArrayIndexOutOfBoundsException.
		String apn = comboSplit[1];
		String username = comboSplit[2];
		String password = comboSplit[3];

		// The current settings are fetched first, so the write-back below keeps any fields this
		// method does not touch.
		SamsungApnSettings current = mApnP.getApnSettings(id);
		// An id of -1 in the returned object marks an ID with no stored APN. That entry is skipped
		// without any log, so only existing APNs are updated.
		if (current.id != -1) {
			current.setApn(apn);
			current.setUser(username);
			current.setPassword(password);

			// The modified object is written back in one call after all three fields are changed
			// on the local copy.
			mApnP.updateApnSettings(current);
		}
	}

	@Override
	protected void UpdateExchangeAccount(SamsungEAS data, String host,
			String domain, String email, String username, String password,
			String activeSyncAlias, boolean ignoreCertWarnings,
			boolean enableSSL, String clientAuthCert, String certPassword,
			int maxDaysToSync, int defaultSyncInterval,
			boolean defaultVibrateForNotification,
			boolean defaultVibrateOnSilent, String signature,
			int peakTimeStart, int peakTimeStop, int peakDays,
			int defaultOffPeakInterval, int defaultRoamingInterval,
			int maxEmailRetrieval, int periodCalendar,
			boolean shouldBeNotified, int syncContacts, int syncCalendar,
			boolean enableDefault, int facility) {
		// An account ID of 0 stops the whole update, including the base class update. No error is
		// logged in that case.
		long id = data.getAccountID();

		if (id != 0) {
			// These Samsung-specific sync settings are applied before the base update, and all of
			// them are keyed by the account ID.
			mEAP.setSyncPeakTimings(peakDays, peakTimeStart, peakTimeStop, id);
			mEAP.setSyncSchedules(defaultSyncInterval, defaultOffPeakInterval,
					defaultRoamingInterval, id);
			// Calendar and contacts sync are on when their int flags are non-zero, for example
			// syncCalendar 2 gives true. The other two flags are always passed as true.
			mEAP.setDataSyncs(syncCalendar != 0, syncContacts != 0, true, true,
					id);
			// The account is made default whatever enableDefault holds. That flag is only passed
			// on to the base method.
			mEAP.setAsDefaultAccount(id);

			super.UpdateExchangeAccount(data, host, domain, email, username,
					password, activeSyncAlias, ignoreCertWarnings, enableSSL,
					clientAuthCert, certPassword, maxDaysToSync,
					defaultSyncInterval, defaultVibrateForNotification,
					defaultVibrateOnSilent, signature, peakTimeStart,
					peakTimeStop, peakDays, defaultOffPeakInterval,
					defaultRoamingInterval, maxEmailRetrieval, periodCalendar,
					shouldBeNotified, syncContacts, syncCalendar,
					enableDefault, facility);
		}
	}

	@Override
	public void setConfiguration() {
		// The base class handles its own keys first, so everything below runs after the shared
		// configuration has been applied.
		super.setConfiguration();

		ArrayList<String> values;

		// Both keys must be present. The Enable key's value is never read; its presence alone
		// gates the mode.
		if (hashCombo
				.containsKey("Samsung.SamsungApplicationPolicy.EnableApplicationInstallationMode")
				&& hashCombo
						.containsKey("Samsung.SamsungApplicationPolicy.ApplicationInstallationMode")) {
			values = pullFromCombo("Samsung.SamsungApplicationPolicy.ApplicationInstallationMode");
			// Only the last value counts: with ["BLOCK","ALLOW"] the mode is ALLOW. A value other
			// than ALLOW or BLOCK changes nothing, and an empty list would throw here.
			String mode = values.get(values.size() - 1);

			// installation mode: 1 allows all, 0 blocks all
			if (mode.equals("ALLOW")) {
				mAP.setApplicationInstallationMode(1);
			} else if (mode.equals("BLOCK")) {
				mAP.setApplicationInstallationMode(0);
			}
		}

		// "KEY", "value split by commas"
		if (hashCombo
				.containsKey("Samsung.SamsungApplicationPolicy.AppPermissionBlackList")) {
			values = pullFromCombo("Samsung.SamsungApplicationPolicy.AppPermissionBlackList");
			for (int i = 0; i < values.size(); i++) {
				// Each entry is "policy,permission". Without a negative limit a trailing empty
				// field is dropped, so "add," gives one element and reading index 1 throws. Fields
				// after the second are ignored, and policies other than add or delete are skipped
				// silently.
				String[] permissionblackList = values.get(i).split(",");
				String policy = permissionblackList[0];
				String permissionName = permissionblackList[1];

				if (policy.equalsIgnoreCase("add")) {
					boolean res = mAP
							.addAppPermissionToBlackList(permissionName);
					ALog.i("Samsung", "addAppPermissionToBlackList: "
							+ permissionName + " result: " + res);
				} else if (policy.equalsIgnoreCase("delete")) {
					boolean res = mAP
							.removeAppPermissionFromBlackList(permissionName);
					ALog.i("Samsung", "removeAppPermissionFromBlackList: "
							+ permissionName + " result: " + res);
				}
			}
		}

		// "KEY", "value split by commas"
		if (hashCombo
				.containsKey("Samsung.SamsungApplicationPolicy.AppSignatureBlackList")) {
			values = pullFromCombo("Samsung.SamsungApplicationPolicy.AppSignatureBlackList");
			for (int i = 0; i < values.size(); i++) {
				// Same "policy,name" format and edge cases as the permission blacklist above, but
				// for app signatures.
				String[] signatureblackList = values.get(i).split(",");
				String policy = signatureblackList[0];
				String signatureName = signatureblackList[1];

				if (policy.equalsIgnoreCase("add")) {
					boolean res = mAP
							.addAppSignatureToBlackList(signatureName);
					ALog.i("Samsung", "addAppSignatureToBlackList: "
							+ signatureName + " result: " + res);
				} else if (policy.equalsIgnoreCase("delete")) {
					boolean res = mAP
							.removeAppSignatureFromBlackList(signatureName);
					ALog.i("Samsung", "removeAppSignatureFromBlackList: "
							+ signatureName + " result: " + res);
				}
			}
		}

		// "KEY", "value" - value is updated locally(icon package name)
		if (hashCombo
				.containsKey("Samsung.SamsungApplicationPolicy.PackageIconToChange")) {
			values = pullFromCombo("Samsung.SamsungApplicationPolicy.PackageIconToChange");
			// Each value overwrites the field, so only the last one is kept. For example,
			// ["a","b"] leaves "b".
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);

				mPackageIconToChange = value;
			}
		}

		// "KEY", "value" - value is the icon path
		if (hashCombo
				.containsKey("Samsung.SamsungApplicationPolicy.PathToIcon")) {
			values = pullFromCombo("Samsung.SamsungApplicationPolicy.PathToIcon");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);

				// Every path is read, but only the bytes from the last path are kept for
				// postParseProcessing.
				mAppIcon = getBinaryData(value);
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungApplicationPolicy.EnableAndroidBrowser")) {
			values = pullFromCombo("Samsung.SamsungApplicationPolicy.EnableAndroidBrowser");
			for (int i = 0; i < values.size(); i++) {
				// Only an exact "0" disables. Any other value, including "false" or an empty
				// string, enables. This is the opposite of the Bluetooth keys below, which enable
				// only on "1".
				if (values.get(i).equals("0")) {
					mAP.disableAndroidBrowser();
					ALog.i("Samsung", "Disabled Android Browser");
				} else {
					mAP.enableAndroidBrowser();
					ALog.i("Samsung", "Enabled Android Browser");
				}
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungApplicationPolicy.EnableYouTube")) {
			values = pullFromCombo("Samsung.SamsungApplicationPolicy.EnableYouTube");
			for (int i = 0; i < values.size(); i++) {
				if (values.get(i).equals("0")) {
					mAP.disableYouTube();
					ALog.i("Samsung", "Disabled YouTube");
				} else {
					mAP.enableYouTube();
					ALog.i("Samsung", "Enabled YouTube");
				}
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungApplicationPolicy.EnableVoiceDialer")) {
			values = pullFromCombo("Samsung.SamsungApplicationPolicy.EnableVoiceDialer");
			for (int i = 0; i < values.size(); i++) {
				if (values.get(i).equals("0")) {
					mAP.disableVoiceDialer();
					ALog.i("Samsung", "Disabled voice dialer");
				} else {
					mAP.enableVoiceDialer();
					ALog.i("Samsung", "Enabled voice dialer");
				}
			}
		}

		// "KEY", "value is the package to be set as managed app"
		if (hashCombo
				.containsKey("Samsung.SamsungApplicationPolicy.SetAsManagedApp")) {
			values = pullFromCombo("Samsung.SamsungApplicationPolicy.SetAsManagedApp");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				// Each value in the list is marked as a managed app, so several packages can be
				// set in one pass.
				mAP.setAsManagedApp(value);
				ALog.i("Samsung", "App set as managed app: " + value);
			}
		}

		// "KEY", "value is ID, APN, username, password split by commas"
		if (hashCombo.containsKey("Samsung.SamsungApnPolicy.SamsungApn")) {
			values = pullFromCombo("Samsung.SamsungApnPolicy.SamsungApn");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				// An entry that throws here, such as a non-numeric ID, stops the rest of
				// setConfiguration, because the exception is not caught in this method.
				updateApnSettings(value);
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungBluetoothPolicy.AllowOutgoingCalls")) {
			values = pullFromCombo("Samsung.SamsungBluetoothPolicy.AllowOutgoingCalls");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);

				// Only an exact "1" allows calls. "0", "true" and an empty value all disallow
				// them.
				mBTP.allowOutgoingCalls(value.equals("1") ? true : false);
				ALog.i("Samsung", "Bluetooth allow outgoing calls set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungBluetoothPolicy.DisableAddressBookTransfer")) {
			values = pullFromCombo("Samsung.SamsungBluetoothPolicy.DisableAddressBookTransfer");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);

				// The first argument is inverted: "1" passes false to setProfileState and any
				// other value passes true. The profile number is passed as written.
				boolean result = mBTP.setProfileState(!value.equals("1"), 4);
				if (value.equals("1"))
					ALog.i("Samsung", "Disable Address Book Transfer: "
							+ result);
				else
					ALog.i("Samsung", "Enable Address Book Transfer: " + result);
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungBluetoothPolicy.SetDesktopConnectivityState")) {
			values = pullFromCombo("Samsung.SamsungBluetoothPolicy.SetDesktopConnectivityState");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				// The call's result is logged rather than checked, so a failure does not stop
				// later keys.
				boolean result = mBTP
						.setDesktopConnectivityState(value.equals("1"));
				ALog.i("Samsung", "Set desktop connectivity state: " + result);
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungBluetoothPolicy.PairingState")) {
			values = pullFromCombo("Samsung.SamsungBluetoothPolicy.PairingState");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mBTP.setPairingState(value.equals("1"));
				ALog.i("Samsung", "Pairing state set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungBluetoothPolicy.LimitedDiscoverableState")) {
			values = pullFromCombo("Samsung.SamsungBluetoothPolicy.LimitedDiscoverableState");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mBTP.setLimitedDiscoverableState(value.equals("1"));
				ALog.i("Samsung", "Limited discoverable state set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungBluetoothPolicy.RequiredPasswordForDiscovery")) {
			values = pullFromCombo("Samsung.SamsungBluetoothPolicy.RequiredPasswordForDiscovery");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mBTP.setRequiredPasswordForDiscovery(value.equals("1"));
				ALog.i("Samsung", "Required password for discovery set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungBluetoothPolicy.RequiredPasswordForEnable")) {
			values = pullFromCombo("Samsung.SamsungBluetoothPolicy.RequiredPasswordForEnable");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mBTP.setRequiredPasswordForEnable(value.equals("1"));
				ALog.i("Samsung", "Required password for enable set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungBrowserPolicy.AutoFillEnabled")) {
			values = pullFromCombo("Samsung.SamsungBrowserPolicy.AutoFillEnabled");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mBP.setAutoFillSetting(value.equals("1"));
				ALog.i("Samsung", "Browser auto fill set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo.containsKey("Samsung.SamsungBrowserPolicy.CookiesEnabled")) {
			values = pullFromCombo("Samsung.SamsungBrowserPolicy.CookiesEnabled");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mBP.setCookiesSetting(value.equals("1"));
				ALog.i("Samsung", "Browser cookies set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungBrowserPolicy.ForceFraudWarningEnabled")) {
			values = pullFromCombo("Samsung.SamsungBrowserPolicy.ForceFraudWarningEnabled");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mBP.setForceFraudWarningSetting(value.equals("1"));
				ALog.i("Samsung", "Browser force fraud warning set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungBrowserPolicy.JavaScriptEnabled")) {
			values = pullFromCombo("Samsung.SamsungBrowserPolicy.JavaScriptEnabled");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mBP.setJavaScriptSetting(value.equals("1"));
				ALog.i("Samsung", "Browser javascript set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo.containsKey("Samsung.SamsungBrowserPolicy.PopupsEnabled")) {
			values = pullFromCombo("Samsung.SamsungBrowserPolicy.PopupsEnabled");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mBP.setPopupsSetting(value.equals("1"));
				ALog.i("Samsung", "Browser popups set");
			}
		}

		// Only the last option value is read. "1" installs the proxy rules and then enables the
		// option. "0" disables the option before clearing the rules. Any other value leaves the
		// firewall unchanged.
		if (hashCombo
				.containsKey("Samsung.SamsungFirewallPolicy.IPTablesProxyOption")) {
			// These default to empty strings, so a missing IPAddress or Port key still calls
			// setIptablesProxyRules, with an empty value for that part.
			String ipAddress = "";
			String port = "";
			values = pullFromCombo("Samsung.SamsungFirewallPolicy.IPTablesProxyOption");
			String value = values.get(values.size() - 1);

			if (value.equals("1")) {
				if (hashCombo
						.containsKey("Samsung.SamsungFirewallPolicy.IPAddress")) {
					// Like the option key, only the last listed address and port are used.
					values = pullFromCombo("Samsung.SamsungFirewallPolicy.IPAddress");
					ipAddress = values.get(values.size() - 1);
				}
				if (hashCombo
						.containsKey("Samsung.SamsungFirewallPolicy.Port")) {
					values = pullFromCombo("Samsung.SamsungFirewallPolicy.Port");
					port = values.get(values.size() - 1);
				}
				mFP.setIptablesProxyRules(ipAddress, port);
				mFP.setIptablesProxyOption(true);
			} else if (value.equals("0")) {
				mFP.setIptablesProxyOption(false);
				mFP.cleanIptablesProxyRules();
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo.containsKey("Samsung.SamsungLocationPolicy.EnableGPS")) {
			values = pullFromCombo("Samsung.SamsungLocationPolicy.EnableGPS");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				// Uses the standard LocationManager provider names, so each of the three keys
				// below controls exactly one provider.
				mLP.setLocationProviderState(LocationManager.GPS_PROVIDER,
						value.equals("1"));
				ALog.i("Samsung", "GPS location provider state set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungLocationPolicy.EnableNetwork")) {
			values = pullFromCombo("Samsung.SamsungLocationPolicy.EnableNetwork");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mLP.setLocationProviderState(
						LocationManager.NETWORK_PROVIDER, value.equals("1"));
				ALog.i("Samsung", "Network location provider state set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungLocationPolicy.EnablePassive")) {
			values = pullFromCombo("Samsung.SamsungLocationPolicy.EnablePassive");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mLP.setLocationProviderState(
						LocationManager.PASSIVE_PROVIDER, value.equals("1"));
				ALog.i("Samsung", "Passive location provider state set");
			}
		}

		// "KEY", "value - local path for the mp3"
		if (hashCombo
				.containsKey("Samsung.SamsungMiscPolicy.PathToRingerMedia")) {
			values = pullFromCombo("Samsung.SamsungMiscPolicy.PathToRingerMedia");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);

				mRingerMedia = getBinaryData(value);
			}
		}

		// "KEY", "value - local path for the binary"
		if (hashCombo
				.containsKey("Samsung.SamsungMiscPolicy.PathToWallpaperMedia")) {
			values = pullFromCombo("Samsung.SamsungMiscPolicy.PathToWallpaperMedia");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);

				mWallpaperMedia = getBinaryData(value);
			}
		}

		// "KEY", "value is the timeout in seconds"
		if (hashCombo
				.containsKey("Samsung.SamsungPasswordPolicy.PasswordChangeTimeout")) {
			values = pullFromCombo("Samsung.SamsungPasswordPolicy.PasswordChangeTimeout");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);

				// Seconds are converted to milliseconds, for example "30" becomes 30000. A
				// non-numeric value throws NumberFormatException. Values above 2147483 overflow
				// int and wrap to a negative number.
				int milliSeconds = Integer.parseInt(value) * 1000;

				mPP.setPasswordChangeTimeout(milliSeconds);
				ALog.i("Samsung", "Password change timeout set");
			}
		}

		// "KEY", "value is anything. This is just a tag to say we simply want
		// to remove the active admin"
		if (hashCombo
				.containsKey("Samsung.SamsungProvisioning.RemoveActiveAdmin")) {
			values = pullFromCombo("Samsung.SamsungProvisioning.RemoveActiveAdmin");
			for (int i = 0; i < values.size(); i++) {
				// The value is never read. removeActiveAdmin runs once per listed value, and later
				// keys are still processed after it.
				mDPM.removeActiveAdmin(mAdmin);
				ALog.i("Samsung", "Active admin removed");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungProvisioning.AdminRemovable")) {
			values = pullFromCombo("Samsung.SamsungProvisioning.AdminRemovable");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				// Only "1" makes the admin removable. Any other value passes false.
				mDPM.setAdminRemovable(value.equals("1"));
				ALog.i("Samsung", "Admin removable set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungRestrictionPolicy.ScreenCapture")) {
			values = pullFromCombo("Samsung.SamsungRestrictionPolicy.ScreenCapture");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mResP.setScreenCapture(value.equals("1"));
				ALog.i("Samsung", "Screen capture set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungRestrictionPolicy.UsbTethering")) {
			values = pullFromCombo("Samsung.SamsungRestrictionPolicy.UsbTethering");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mResP.setUsbTethering(value.equals("1"));
				ALog.i("Samsung", "USB tethering set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungRestrictionPolicy.WiFiTethering")) {
			values = pullFromCombo("Samsung.SamsungRestrictionPolicy.WiFiTethering");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mResP.setWifiTethering(value.equals("1"));
				ALog.i("Samsung", "WiFi tethering set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungRestrictionPolicy.EnableNFC")) {
			values = pullFromCombo("Samsung.SamsungRestrictionPolicy.EnableNFC");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mResP.setEnableNFC(value.equals("1"));
				ALog.i("Samsung", "NFC State set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungRestrictionPolicy.EnableBackup")) {
			values = pullFromCombo("Samsung.SamsungRestrictionPolicy.EnableBackup");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mResP.setBackup(value.equals("1"));
				ALog.i("Samsung", "Backup State set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungRestrictionPolicy.ClipboardEnabled")) {
			values = pullFromCombo("Samsung.SamsungRestrictionPolicy.ClipboardEnabled");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mResP.setClipboardEnabled(value.equals("1"));
				ALog.i("Samsung", "Clipboard State set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungRestrictionPolicy.AllowNonMarketApps")) {
			values = pullFromCombo("Samsung.SamsungRestrictionPolicy.AllowNonMarketApps");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mResP.setAllowNonMarketApps(value.equals("1"));
				ALog.i("Samsung", "Allow Non-Market apps State set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungRestrictionPolicy.AllowSettingsChanges")) {
			values = pullFromCombo("Samsung.SamsungRestrictionPolicy.AllowSettingsChanges");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mResP.allowSettingsChanges(value.equals("1"));
				ALog.i("Samsung", "Allow settings changes State set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungRestrictionPolicy.BackgroundData")) {
			values = pullFromCombo("Samsung.SamsungRestrictionPolicy.BackgroundData");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mResP.setBackgroundData(value.equals("1"));
				ALog.i("Samsung", "Background data State set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungRestrictionPolicy.UsbDebuggingEnabled")) {
			values = pullFromCombo("Samsung.SamsungRestrictionPolicy.UsbDebuggingEnabled");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mResP.setUsbDebuggingEnabled(value.equals("1"));
				ALog.i("Samsung", "Usb Debugging State set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungRestrictionPolicy.UsbMassStorage")) {
			values = pullFromCombo("Samsung.SamsungRestrictionPolicy.UsbMassStorage");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mResP.setUsbMassStorage(value.equals("1"));
				ALog.i("Samsung", "Usb mass storage State set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungRestrictionPolicy.UsbMediaPlayerAvailability")) {
			values = pullFromCombo("Samsung.SamsungRestrictionPolicy.UsbMediaPlayerAvailability");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mResP.setUsbMediaPlayerAvailability(value.equals("1"));
				ALog.i("Samsung", "Usb Media Player Availability State set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungRestrictionPolicy.BluetoothTethering")) {
			values = pullFromCombo("Samsung.SamsungRestrictionPolicy.BluetoothTethering");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mResP.setBluetoothTethering(value.equals("1"));
				ALog.i("Samsung", "Bluetooth Tethering State set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungRestrictionPolicy.SDCardState")) {
			values = pullFromCombo("Samsung.SamsungRestrictionPolicy.SDCardState");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mResP.setSdCardState(value.equals("1"));
				ALog.i("Samsung", "SD Card State set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungRestrictionPolicy.BluetoothState")) {
			values = pullFromCombo("Samsung.SamsungRestrictionPolicy.BluetoothState");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				// prepareBluetooth runs only when Bluetooth is being turned off, and always before
				// the state change.
				if (!value.equals("1"))
					prepareBluetooth();
				mResP.setBluetoothState(value.equals("1"));
				ALog.i("Samsung", "Blue Tooth State set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungRestrictionPolicy.WiFiState")) {
			values = pullFromCombo("Samsung.SamsungRestrictionPolicy.WiFiState");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mResP.setWiFiState(value.equals("1"));
				ALog.i("Samsung", "WiFi State set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo.containsKey("Samsung.SamsungMiscPolicy.CameraState")) {
			values = pullFromCombo("Samsung.SamsungMiscPolicy.CameraState");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				// Although the key is in the MiscPolicy namespace, it is applied through the
				// restriction policy.
				mResP.setCameraState(value.equals("1"));
				ALog.i("Samsung", "Camera state set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungRestrictionPolicy.MicrophoneState")) {
			values = pullFromCombo("Samsung.SamsungRestrictionPolicy.MicrophoneState");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mResP.setMicrophoneState(value.equals("1"));
				ALog.i("Samsung", "Microphone state set");
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungRestrictionPolicy.UsbKiesAvailability")) {
			values = pullFromCombo("Samsung.SamsungRestrictionPolicy.UsbKiesAvailability");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mResP.setUsbKiesAvailability(value.equals("1"));
				ALog.i("Samsung", "USB Kies state set");
			}
		}

		// "KEY", "value is type to wipe"
		if (hashCombo.containsKey("Samsung.SamsungSecurityPolicy.WipeDevice")) {
			values = pullFromCombo("Samsung.SamsungSecurityPolicy.WipeDevice");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				// The value is parsed as an int wipe type. A non-numeric value throws before the
				// wipe call, and each listed value triggers its own wipe.
				mSP.wipeDevice(Integer.parseInt(value));
				ALog.i("Samsung", "Device wipe type: "+value);
			}
		}

		// "KEY", "value is the account type to remove"
		if (hashCombo.containsKey("Samsung.SamsungSecurityPolicy.RemoveAccountsByType")) {
			values = pullFromCombo("Samsung.SamsungSecurityPolicy.RemoveAccountsByType");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				// Removes accounts of each listed type in turn and logs the type after each call.
				mSP.removeAccountsByType(value);
				ALog.i("Samsung", "Accounts removed.  Type: "+value);
			}
		}

		// "KEY", "value is key to remove"
		if (hashCombo.containsKey("Samsung.SamsungSecurityPolicy.RemoveCertificateKey")) {
			values = pullFromCombo("Samsung.SamsungSecurityPolicy.RemoveCertificateKey");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				// Only stored here. The removal happens in postParseProcessing, and only if a type
				// is also set.
				mCertToRemoveKey = value;
			}
		}

		// "KEY", "value is type to remove"
		if (hashCombo.containsKey("Samsung.SamsungSecurityPolicy.RemoveCertificateType")) {
			values = pullFromCombo("Samsung.SamsungSecurityPolicy.RemoveCertificateType");
			for (int i = 0; i < values.size(); i++) {
				// Only an exact "CACERT_" keeps the CA type. Any other value, including "cacert_",
				// becomes "USRCERT_", and the last value in the list wins.
				if (values.get(i).equals("CACERT_"))
					mCertToRemoveType = "CACERT_";
				else
					mCertToRemoveType = "USRCERT_";
			}
		}

		// The key's value is never pulled or read. The key's presence alone clears the
		// certificates.
		if (hashCombo.containsKey("Samsung.SamsungSecurityPolicy.ClearInstalledCertificates")) {
			mSP.clearInstalledCertificates();
			ALog.i("Samsung", "Cleared installed certificates");
		}

		// "KEY", "value is the password to set"
		if (hashCombo.containsKey("Samsung.SamsungSecurityPolicy.CredentialStoragePassword")) {
			// The storage password is set, the storage is unlocked and then reset, in the order
			// written, whenever the keys are present in the same pass.
			values = pullFromCombo("Samsung.SamsungSecurityPolicy.CredentialStoragePassword");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mSP.setCredentialStoragePassword(value);
				ALog.i("Samsung", "Credential storage password");
			}
		}
		// "KEY", "value is the password to unlock credential storage with"
		if (hashCombo.containsKey("Samsung.SamsungSecurityPolicy.UnlockCredentialStorage")) {
			values = pullFromCombo("Samsung.SamsungSecurityPolicy.UnlockCredentialStorage");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mSP.unlockCredentialStorage(value);
				ALog.i("Samsung", "Credential storage unlocked");
			}
		}
		// "KEY", "value not used"
		if (hashCombo.containsKey("Samsung.SamsungSecurityPolicy.ResetCredentialStorage")) {
			// As with clearing certificates, the key's presence alone triggers the reset. It runs
			// after any set or unlock above.
			mSP.resetCredentialStorage();
			ALog.i("Samsung", "Credential storage reset");
		}

		// "KEY", "split profile info"
		if (hashCombo.containsKey("Samsung.SamsungVpnPolicy.SamsungL2TPVPN")) {
			values = pullFromCombo("Samsung.SamsungVpnPolicy.SamsungL2TPVPN");
			for (int i = 0; i < values.size(); i++) {
				String combo = values.get(i);

				// Format is "ID,name,server,user,password,secretEnabled,secret". The -1 limit
				// keeps a trailing empty secret, so "1,n,s,u,p,No," still gives seven fields, but
				// fewer than seven throws.
				String[] configs = combo.split(",", -1);
				SamsungVpnAdminProfile p = new SamsungVpnAdminProfile();
				p.setProfileName(configs[1]);
				p.setServerName(configs[2]);
				p.setUserName(configs[3]);
				p.setUserPassword(configs[4]);
				// "Yes" in any letter case enables the secret. Every other value disables it.
				p.setL2TPSecretEnable(configs[5].equalsIgnoreCase("Yes") ? true : false);
				p.setL2TPSecret(configs[6]);
				p.setVpnType(SamsungVpnAdminProfile.Type.VPN_TYPE_L2TP);

				SamsungVpnDAL dal = SamsungVpnPolicy.getDALInstance();
				// configs[0] is the caller's own ID for the store, separate from the profile name.
				// A known ID is updated in place, and an unknown one is created.
				boolean exist = dal.isExist(configs[0]);

				if (exist) {
					ALog.i("Samsung", "Updating L2TP VPN: " + configs[1]);
					updateVPN(configs[0], p);
				} else {
					ALog.i("Samsung", "Configuring L2TP VPN: " + configs[1]);
					configureVPN(configs[0], p);
				}
			}
		}

		// "KEY", "split profile info"
		if (hashCombo.containsKey("Samsung.SamsungVpnPolicy.SamsungL2TPIPSecCRTVPN")) {
			values = pullFromCombo("Samsung.SamsungVpnPolicy.SamsungL2TPIPSecCRTVPN");
			for (int i = 0; i < values.size(); i++) {
				String combo = values.get(i);
				// Format is "ID,name,server,user,password,userCert,caCert". With the -1 limit,
				// empty certificate fields at the end are kept as empty strings.
				String[] configs = combo.split(",", -1);
				
				SamsungVpnAdminProfile p = new SamsungVpnAdminProfile();
				p.setProfileName(configs[1]);
				p.setServerName(configs[2]);
				p.setUserName(configs[3]);
				p.setUserPassword(configs[4]);
				p.setIPSecUserCertificate(configs[5]);
				p.setIPSecCaCertificate(configs[6]);
				p.setVpnType(SamsungVpnAdminProfile.Type.VPN_TYPE_L2TP_IPSEC_CRT);
				
				SamsungVpnDAL dal = SamsungVpnPolicy.getDALInstance();
				boolean exist = dal.isExist(configs[0]);

				if (exist) {
					ALog.i("Samsung", "Updating L2TP IPSec CRT VPN: " + configs[1]);
					updateVPN(configs[0], p);
				} else {
					ALog.i("Samsung", "Configuring L2TP IPSec CRT VPN: " + configs[1]);
					configureVPN(configs[0], p);
				}
			}
		}

		// "KEY", "split profile info"
		if (hashCombo.containsKey("Samsung.SamsungVpnPolicy.SamsungL2TPIPSecPSKVPN")) {
			values = pullFromCombo("Samsung.SamsungVpnPolicy.SamsungL2TPIPSecPSKVPN");
			for (int i = 0; i < values.size(); i++) {
				String combo = values.get(i);
				// This split has no limit, so trailing empty fields are dropped. Every field up to
				// the PSK must be present and the PSK non-empty, or configs[5] throws.
				String[] configs = combo.split(",");
				// ID, name, server, username, password, PSK
				SamsungVpnAdminProfile p = new SamsungVpnAdminProfile();
				p.setProfileName(configs[1]);
				p.setServerName(configs[2]);
				p.setUserName(configs[3]);
				p.setUserPassword(configs[4]);
				p.setIPSecPreSharedKey(configs[5]);
				p.setVpnType(SamsungVpnAdminProfile.Type.VPN_TYPE_L2TP_IPSEC_PSK);
				
				SamsungVpnDAL dal = SamsungVpnPolicy.getDALInstance();
				boolean exist = dal.isExist(configs[0]);

				if (exist) {
					ALog.i("Samsung", "Updating L2TP IPSec PSK VPN: " + configs[1]);
					updateVPN(configs[0], p);
				} else {
					ALog.i("Samsung", "Configuring L2TP IPSec PSK VPN: " + configs[1]);
					configureVPN(configs[0], p);
				}
			}
		}

		// "KEY", "split profile info"
		if (hashCombo.containsKey("Samsung.SamsungVpnPolicy.SamsungPPTPVPN")) {
			values = pullFromCombo("Samsung.SamsungVpnPolicy.SamsungPPTPVPN");
			for (int i = 0; i < values.size(); i++) {
				String combo = values.get(i);
				// As with PSK, there is no split limit, so the encryption field must be non-empty.
				// Only "Yes", in any letter case, enables PPTP encryption.
				String[] configs = combo.split(",");
				// ID, name, server, username, password, encryption
				SamsungVpnAdminProfile p = new SamsungVpnAdminProfile();
				p.setProfileName(configs[1]);
				p.setServerName(configs[2]);
				p.setUserName(configs[3]);
				p.setUserPassword(configs[4]);
				p.setPPTPEncryptionEnable(configs[5].equalsIgnoreCase("Yes") ? true : false);
				p.setVpnType(SamsungVpnAdminProfile.Type.VPN_TYPE_PPTP);
				
				SamsungVpnDAL dal = SamsungVpnPolicy.getDALInstance();
				boolean exist = dal.isExist(configs[0]);

				if (exist) {
					ALog.i("Samsung", "Updating PPTP VPN: " + configs[1]);
					updateVPN(configs[0], p);
				} else {
					ALog.i("Samsung", "Configuring PPTP VPN: " + configs[1]);
					configureVPN(configs[0], p);
				}
			}
		}

		// "KEY", "value is ID"
		if (hashCombo
				.containsKey("Samsung.SamsungEnterpriseVpnPolicy.SamsungEnterpriseVPNConnection")) {
			values = pullFromCombo("Samsung.SamsungEnterpriseVpnPolicy.SamsungEnterpriseVPNConnection");
			for (int i = 0; i < values.size(); i++) {
			}
		}

		// "KEY", "value is SSID name"
		if (hashCombo.containsKey("Samsung.SamsungWifiPolicy.AddBlockedNetwork")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.AddBlockedNetwork");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				// Each listed SSID is added to the blocked list. Removal is handled by
				// RemoveBlockedNetwork further down.
				mWFP.addBlockedNetwork(value);
				ALog.i("Samsung", "Added blocked network: " + value);
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungWifiPolicy.AllowUserPolicyChanges")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.AllowUserPolicyChanges");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mWFP.setAllowUserPolicyChanges(value.equals("1"));
				ALog.i("Samsung", "Allow user policy changes set: " + value);
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungWifiPolicy.AllowUserProfiles")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.AllowUserProfiles");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mWFP.setAllowUserProfiles(value.equals("1"));
				ALog.i("Samsung", "Allow user profiles set: " + value);
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo.containsKey("Samsung.SamsungWifiPolicy.DHCPEnabled")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.DHCPEnabled");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mWFP.setDHCPEnabled(value.equals("1"));
				ALog.i("Samsung", "DHCP enabled set: " + value);
			}
		}

		// "KEY", "value is default gateway"
		if (hashCombo.containsKey("Samsung.SamsungWifiPolicy.DefaultGateway")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.DefaultGateway");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mWFP.setDefaultGateway(value);
				ALog.i("Samsung", "Default gateway set: " + value);
			}
		}

		// "KEY", "value is default ip"
		if (hashCombo.containsKey("Samsung.SamsungWifiPolicy.DefaultIp")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.DefaultIp");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mWFP.setDefaultIp(value);
				ALog.i("Samsung", "Default IP set: " + value);
			}
		}

		// "KEY", "value is default dns"
		if (hashCombo.containsKey("Samsung.SamsungWifiPolicy.DefaultPrimaryDNS")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.DefaultPrimaryDNS");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mWFP.setDefaultPrimaryDNS(value);
				ALog.i("Samsung", "Default primary DNS set: " + value);
			}
		}

		// "KEY", "value is default dns"
		if (hashCombo.containsKey("Samsung.SamsungWifiPolicy.DefaultSecondaryDNS")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.DefaultSecondaryDNS");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mWFP.setDefaultSecondaryDNS(value);
				ALog.i("Samsung", "Default secondary DNS set: " + value);
			}
		}

		// "KEY", "value is default subnet mask"
		if (hashCombo.containsKey("Samsung.SamsungWifiPolicy.DefaultSubnetMask")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.DefaultSubnetMask");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mWFP.setDefaultSubnetMask(value);
				ALog.i("Samsung", "Default subnet mask set: " + value);
			}
		}

		// "KEY", "value is 0 or 1"
		if (hashCombo.containsKey("Samsung.SamsungWifiPolicy.PasswordHidden")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.PasswordHidden");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mWFP.setPasswordHidden(value.equals("1"));
				ALog.i("Samsung", "Password hidden set: " + value);
			}
		}

		// "KEY", "value is a number representing a security. Will be parsed out
		if (hashCombo
				.containsKey("Samsung.SamsungWifiPolicy.MinimumRequiredSecurity")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.MinimumRequiredSecurity");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				// The level is parsed as an int and passed through unchanged. A non-numeric value
				// throws and stops the remaining keys.
				mWFP.setMinimumRequiredSecurity(Integer.parseInt(value));
				ALog.i("Samsung", "Minimum required security set: " + value);
			}
		}

		// "KEY", "value is the network identity"
		if (hashCombo
				.containsKey("Samsung.SamsungWifiPolicy.NetworkIdentityValue")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.NetworkIdentityValue");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mWFP.setNetworkIdentityValue(value);
				ALog.i("Samsung", "Network identity value set: " + value);
			}
		}

		// "KEY", "value is the network link security"
		if (hashCombo
				.containsKey("Samsung.SamsungWifiPolicy.NetworkLinkSecurity")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.NetworkLinkSecurity");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mWFP.setNetworkLinkSecurity(value);
				ALog.i("Samsung", "Network link security set: " + value);
			}
		}

		// "KEY", "value is the network password"
		if (hashCombo
				.containsKey("Samsung.SamsungWifiPolicy.NetworkPassword")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.NetworkPassword");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mWFP.setNetworkPassword(value);
				ALog.i("Samsung", "Network PSK set");
			}
		}

		// "KEY", "value is the PSK. Defer until later"
		if (hashCombo
				.containsKey("Samsung.SamsungWifiPolicy.NetworkPSK")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.NetworkPSK");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				// Only the last PSK is kept. It is applied in setNetworkSSIDProperties, and only
				// when an SSID is also present.
				mNetworkPSK = value;
			}
		}

		// "KEY", "value is the network SSID. Defer until later
		if (hashCombo
				.containsKey("Samsung.SamsungWifiPolicy.NetworkSSID")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.NetworkSSID");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				// The SSID gates all the deferred Wi-Fi values: without it, postParseProcessing
				// applies none of them.
				mNetworkSSID = value;
			}
		}

		// "KEY", "value is the network WEP key 1. Defer until later
		if (hashCombo
				.containsKey("Samsung.SamsungWifiPolicy.NetworkWEPKey1")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.NetworkWEPKey1");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mNetworkWEPKey1 = value;
			}
		}
		
		// "KEY", "value is the network WEP key 2. Defer until later
		if (hashCombo
				.containsKey("Samsung.SamsungWifiPolicy.NetworkWEPKey2")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.NetworkWEPKey2");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mNetworkWEPKey2 = value;
			}
		}
		
		// "KEY", "value is the network WEP key 3. Defer until later
		if (hashCombo
				.containsKey("Samsung.SamsungWifiPolicy.NetworkWEPKey3")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.NetworkWEPKey3");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mNetworkWEPKey3 = value;
			}
		}
		
		// "KEY", "value is the network WEP key 4. Defer until later
		if (hashCombo
				.containsKey("Samsung.SamsungWifiPolicy.NetworkWEPKey4")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.NetworkWEPKey4");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mNetworkWEPKey4 = value;
			}
		}
		
		// "KEY", "value is the WEP Key ID. Defer until later
		if (hashCombo
				.containsKey("Samsung.SamsungWifiPolicy.NetworkWEPKeyId")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.NetworkWEPKeyId");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				// Kept as a string here and converted with Integer.parseInt when it is applied.
				mNetworkWEPKeyId = value;
			}
		}
		
		// "KEY", "value is 0 or 1"
		if (hashCombo
				.containsKey("Samsung.SamsungWifiPolicy.PromptCredentialsEnabled")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.PromptCredentialsEnabled");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mWFP.setPromptCredentialsEnabled(value.equals("1"));
				ALog.i("Samsung", "Prompt credentials enabled set: " + value);
			}
		}
		
		// "KEY", "value is SSID"
		if (hashCombo
				.containsKey("Samsung.SamsungWifiPolicy.RemoveBlockedNetwork")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.RemoveBlockedNetwork");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mWFP.removeBlockedNetwork(value);
				ALog.i("Samsung", "Blocked network removed: " + value);
			}
		}
		
		// "KEY", "value is anything"
		if (hashCombo
				.containsKey("Samsung.SamsungWifiPolicy.RemoveNetworkConfiguration")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.RemoveNetworkConfiguration");
			for (int i = 0; i < values.size(); i++) {
				// The value is ignored. The removal runs once for each listed value.
				mWFP.removeNetworkConfiguration();
				ALog.i("Samsung", "Network configuration removed");
			}
		}
		
		// "KEY", "value is a number here")
		if (hashCombo
				.containsKey("Samsung.SamsungWifiPolicy.TlsCertificateSecurityLevel")) {
			values = pullFromCombo("Samsung.SamsungWifiPolicy.TlsCertificateSecurityLevel");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				mWFP.setTlsCertificateSecurityLevel(Integer.parseInt(value));
				ALog.i("Samsung", "Tls certificate security level set: "+value);
			}
		}
	}

	/**
	 * The SSID is set first, then each stored field that is not null, each keyed by that SSID. A
	 * non-numeric WEP key ID throws after the SSID and PSK have already been applied, so the four
	 * WEP keys are then skipped.
	 */
	private void setNetworkSSIDProperties() {
		mWFP.setNetworkSSID(mNetworkSSID);
		ALog.i("Samsung", "Network SSID set: "+mNetworkSSID);
		if (mNetworkPSK != null) {
			mWFP.setNetworkPSK(mNetworkSSID, mNetworkPSK);
			ALog.i("Samsung", "Network PSK set");
		}
		if (mNetworkWEPKeyId != null) {
			mWFP.setNetworkWEPKeyId(mNetworkSSID, Integer.parseInt(mNetworkWEPKeyId));
			ALog.i("Samsung", "Network WEP Key ID set: "+mNetworkWEPKeyId);
		}
		
		if (mNetworkWEPKey1 != null) {
			mWFP.setNetworkWEPKey1(mNetworkSSID, mNetworkWEPKey1);
			ALog.i("Samsung", "Network WEP Key 1 set");
		}		
		if (mNetworkWEPKey2 != null) {
			mWFP.setNetworkWEPKey2(mNetworkSSID, mNetworkWEPKey2);
			ALog.i("Samsung", "Network WEP Key 2 set");
		}		
		if (mNetworkWEPKey3 != null) {
			mWFP.setNetworkWEPKey3(mNetworkSSID, mNetworkWEPKey3);
			ALog.i("Samsung", "Network WEP Key 3 set");
		}
		if (mNetworkWEPKey4 != null) {
			mWFP.setNetworkWEPKey4(mNetworkSSID, mNetworkWEPKey4);
			ALog.i("Samsung", "Network WEP Key 4 set");
		}
	}
	
	/**
	 * An empty user name deletes the profile by name and leaves result true, so the store is still
	 * updated. Otherwise getId serves as an existence check: when nothing throws, the old profile
	 * is deleted and then recreated. A NullPointerException from any call in the try leads to a
	 * single createProfile call.
	 */
	private void configureVPN(String id, SamsungVpnAdminProfile info) {
		boolean result = true;

		if (info.getUserName().length() == 0) {
			mVP.deleteProfile(info.getProfileName());
		} else {
			try {
				mVP.getId(info.getProfileName());
				mVP.deleteProfile(info.getProfileName());
				result = mVP.createProfile(info);
			} catch (java.lang.NullPointerException e) {
				result = mVP.createProfile(info);
			}
		}

		// The store is written only after the device profile call succeeds, so a failed create
		// leaves the ID unknown and the next run tries configureVPN again.
		if (result) {
			SamsungVpnDAL dal = SamsungVpnPolicy.getDALInstance();
			dal.upsertVpnProfile(id, info);
			ALog.i("Samsung",
					"Successfully configuring VPN: " + info.getProfileName());
		} else {
			ALog.i("Samsung", "Fail configuring VPN: " + info.getProfileName());
		}
	}

	private void updateVPN(String id, SamsungVpnAdminProfile info) {
		SamsungVpnDAL dal = SamsungVpnPolicy.getDALInstance();
		// The profile is renamed from the name stored for this ID to the new name. Every setter
		// after that call uses the new name.
		String profile = dal.getProfileName(id);
		boolean result = true;

		String newProfile = info.getProfileName();

		// The results of the rename and the server-name change are not combined into result, so
		// only the later setters decide success.
		mVP.setProfileName(profile, newProfile);
		mVP.setServerName(newProfile, info.getServerName());
		// The non-short-circuit & and &= make every setter run even after an earlier one fails.
		// For example, false & true still calls the password setter.
		result &= mVP.setUserName(newProfile, info.getUserName());
		result = result
				& mVP.setUserPassword(newProfile, info.getUserPassword());

		String type = info.getVpnType();

		// The profile's type string is compared case-insensitively with each enum's toString. A
		// type matching none of them gets only the common fields above.
		if (type.equalsIgnoreCase(SamsungVpnAdminProfile.Type.VPN_TYPE_L2TP
				.toString())) {
			result &= mVP.setL2TPSecret(newProfile, info.getL2TPSecretEnable(),
					info.getL2TPSecret());
		} else if (type
				.equalsIgnoreCase(SamsungVpnAdminProfile.Type.VPN_TYPE_L2TP_IPSEC_CRT
						.toString())) {
			result &= mVP.setIPSecUserCertificate(newProfile,
					info.getIPSecUserCertificate());
			result &= mVP.setIPSecCaCertificate(newProfile,
					info.getIPSecCaCertificate());
		} else if (type
				.equalsIgnoreCase(SamsungVpnAdminProfile.Type.VPN_TYPE_L2TP_IPSEC_PSK
						.toString())) {
			result &= mVP.setIPSecPreSharedKey(newProfile,
					info.getIPSecPreSharedKey());
		} else if (type
				.equalsIgnoreCase(SamsungVpnAdminProfile.Type.VPN_TYPE_PPTP
						.toString())) {
			result &= mVP.setPPTPEncryptionEnabled(newProfile,
					info.getPPTPEncryptionEnable());
		}

		if (result) {
			// The store is updated only when every counted setter returned true, so after a
			// partial failure it keeps the earlier profile data.
			dal.upsertVpnProfile(id, info);
			ALog.i("Samsung",
					"Successfully updating VPN: " + info.getProfileName());
		} else {
			ALog.i("Samsung", "Fail updating VPN: " + info.getProfileName());
		}
	}

	@Override
	protected void installCert(String type, byte[] data) {
		// The certificate type and bytes go straight to the security policy, and the result is not
		// checked.
		mSP.installCertificateWithType(type, data);
	}

	@Override
	public void postParseProcessing() {
		// The base class's deferred work runs before the deferred fields in this class.
		super.postParseProcessing();

		// If only one of the two fields is set, nothing happens and that value stays stored for
		// the next call.
		if (mPackageIconToChange != null && mAppIcon != null) {
			mAP.changeApplicationIcon(mPackageIconToChange, mAppIcon);
			ALog.i("Samsung", "Package icon changed for package: " + mPackageIconToChange);
			mPackageIconToChange = null;
			mAppIcon = null;
		}

		if (mRingerMedia != null) {
			// The ringer bytes are always sent with the MIME type audio/mpeg, whatever file the
			// path pointed to.
			mMP.setRingerBytes(mRingerMedia, "audio/mpeg");
			ALog.i("Samsung", "Ring tone changed");
			mRingerMedia = null;
		}

		if (mWallpaperMedia != null) {
			mMP.setDefaultBackgroundBytes(mWallpaperMedia);
			ALog.i("Samsung", "Wallpaper changed");
			mWallpaperMedia = null;
		}
		
		// Unlike the media fields, the key and type are not cleared after removal and stay set on
		// this object.
		if (mCertToRemoveKey != null && mCertToRemoveType != null) {
			mSP.removeCertificate(mCertToRemoveKey, mCertToRemoveType);
			ALog.i("Samsung", "Certificate removed");
		}
		
		if (mNetworkSSID != null)
			setNetworkSSIDProperties();
	}

	@Override
	protected void setInternalStorageEncryption(boolean isEnabled) {
		// Sets both the admin-level requirement and the storage setting from the same flag, in
		// that order.
		mSP.setRequireDeviceEncryption(mAdmin, isEnabled);
		mSP.setInternalStorageEncryption(isEnabled);
	}

	@Override
	protected void setExternalStorageEncryption(boolean isEnabled) {
		// Same pair of calls as internal storage, applied to the storage card.
		mSP.setRequireStorageCardEncryption(mAdmin, isEnabled);
		mSP.setExternalStorageEncryption(isEnabled);
	}

	@Override
	protected void setMinimumPasswordComplexChars(int value) {
		// The return value is not checked, so the log line is written even when the call fails.
		mPP.setMinPasswordComplexChars(mAdmin, value);
		ALog.i("Samsung", "Minimum password complex chars set");
	}

	@Override
	protected void reboot() {
		mPP.reboot(null);
	}

	@Override
	protected void setPasswordHistory(int value) {
		// Passes the value through unchanged, with the admin component held by the base class.
		mPP.setPasswordHistory(mAdmin, value);
		ALog.i("Samsung", "Password history set");
	}

	@Override
	protected void setPasswordExpires(int value) {
		// Passes the expiry value through unchanged. The log line does not reflect the outcome.
		mPP.setPasswordExpires(mAdmin, value);
		ALog.i("Samsung", "Password expiration set");
	}
}
