package com.jalmelio.client.samsung2client.LG;

import android.content.ComponentName;
import android.content.Context;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.lge.mdm.LGMDMManager;

public class LGDevicePolicy extends LGPolicyBase {
	private final static String TAG = "LG";
	
	private LGMDMManager mLGMDMManager = null; 
	private ComponentName mCompName = null;
	
	public LGDevicePolicy() {
		super();
		bSupported = false;
		// On devices without the LG MDM library, class loading fails with NoClassDefFoundError.
		// Catching it leaves bSupported false, so every method below does nothing or returns its
		// sentinel. The narrower catches must stay ahead of Exception and Throwable, or the code
		// won't compile.
		try {
			mLGMDMManager = LGMDMManager.getInstance();
			if(mLGMDMManager != null) {
				bSupported = true;
			}
		} catch (NullPointerException npe) {
			ALog.e(TAG, "NullPointerException: " + npe.getMessage());
		} catch (NoClassDefFoundError ncdfe) {
			ALog.e(TAG, "NoClassDefFoundError: " + ncdfe.getMessage());
		} catch (Exception ex) {
			ALog.e(TAG, "Exception: " + ex.getMessage());
		} catch (Throwable t) {
			ALog.e(TAG, "Throwable: ", t);
		}
	}
	
	/**
	 * Only this constructor sets the admin component. After the no-argument constructor, mCompName
	 * stays null and is passed as-is to the LG calls.
	 */
	public LGDevicePolicy(Context context) {
		this();
		mCompName = new ComponentName(context, DeviceAdminController.class);
	}

	/**
	 * Returns the string ID that may be used by a helper application to access the ActiveSync  Account  Information.
	 */
	public String getActiveSyncID() {
		String id = null;
		if(isSupported()) {
			// Returns null when unsupported.
			id = mLGMDMManager.getActiveSyncID(mCompName, 0);
			ALog.i(TAG, "getActiveSyncID: " + id);
		}
		return id;
	}
	
	/**
	 * Allows or disallows data usage in roaming mode without decision from the user.
	 * @param enabled true to allow data roaming
	 */
	public void setAllowDataRoaming(boolean enabled) {
		if(isSupported()) {
			mLGMDMManager.setAllowDataRoaming(mCompName, enabled);
			ALog.i(TAG, "setAllowDataRoaming, enabled:" + enabled);
		}
	}

	/**
	 * Gets data usage roaming mode is allowed without decision from the user.
	 * @return 1 allowed, 0 not allowed, or sentinel -9000
	 */
	public int getAllowDataRoaming() {
		// -9000 marks the unsupported case so callers can tell it apart from 0 and 1.
		int ret = -9000;
		
		if(isSupported()) {
			if(mLGMDMManager.getAllowDataRoaming(mCompName)){
				ret=1;
			} else {
				ret=0;
			}
		}
		return ret;
	}
	
	/**
	 * Gets the current storage encryption status.
	 * @return the encryption status, or sentinel -9000
	 */
	public int getStorageEncryptionStatus() {
		int ret = -9000;

		if(isSupported()) {
			ret = mLGMDMManager.getStorageEncryptionStatus(0);
		}

		return ret;
	}
	
	/**
	 * Generates a new recovery key.
	 * @return the recovery key, or null if unsupported or not enabled in the client properties
	 */
	public String generatePasswordRecoveryKey() {
		String recoveryKey = null;
		
		// Besides returning a key, this turns password recovery on. It runs only when the client
		// property LG_GEN_TRP_FLAG is true, and it defaults to false.
		if(isSupported() && ClientProperties.get("LG_GEN_TRP_FLAG", false)) {
			recoveryKey = mLGMDMManager.setPasswordRecoveryEnabled(mCompName, true);
		}
		
		return recoveryKey;
	}
	
	public void lockDevice() {
		if(isSupported()) {
			mLGMDMManager.setLockoutNow(mCompName, 1, "Lockout");
		}
	}
	public void unlockDevice() {
		if(isSupported()) {
			mLGMDMManager.setUnlockoutNow(mCompName);
		}
	}

	/**
	 * Allows or disallows simple passwords.
	 * @param enabled value passed to the LG MDM setting
	 */
	public void setAllowSimplePassword(boolean enabled) {
		if(isSupported()) {
			mLGMDMManager.setAllowSimplePassword(mCompName, enabled);
			ALog.i(TAG, "setAllowSimplePassword, enabled:" + enabled);
		}
	}
	
	/**
	 * Forces the user to change the password
	 * @param b
	 * (true to enable, and false to disable).
	 */
	public void setEnforcePasswordChange(boolean b) {
		if(isSupported()) {
			mLGMDMManager.setEnforcePasswordChange(b);
			ALog.i(TAG, "setEnforcePasswordChange: " + b);
		}
	}

	/**
	 * To get enforcePasswordChange
	 * @return 1 enabled, 0 disabled, or sentinel -9000
	 */
	public int getEnforcePasswordChange() {
		int ret = -9000;
		
		if(isSupported()) {
			if(mLGMDMManager.getEnforcePasswordChange()) {
				ret = 1;
			} else {
				ret = 0;
			}
		}
		
		return ret;
	}
	
	/**
	 * To check whether simple password is allowed.
	 * @return 1 allowed, 0 not allowed, or sentinel -9000
	 */
	public int getAllowSimplePassword() {
		int ret = -9000;
		if(isSupported()) {
			if(mLGMDMManager.getAllowSimplePassword(mCompName)){
				ret=1;
			} else{
				ret=0;
			}
		}
		
		return ret;
	}
	
	/**
	 * To do full card wipe
	 */
	public void fullStorageCardWipe() {
		if(isSupported()) {
			ALog.i(TAG, "wipeData");
			// This always passes 1, while wipeDevice forwards whatever type its caller gives.
			mLGMDMManager.wipeData(1);
		}
	}
	
	/**
	 * Sets the storage encryption policy and logs the resulting policy.
	 * @param value the encryption policy value
	 */
	public void setEncryptionPolicy(int value) {
		if(isSupported()) {
			ALog.i(TAG, "setEncryptionPolicy: " + value);
			mLGMDMManager.setEncryptionPolicy(mCompName, value);
			// The policy is read back only for the log.
			ALog.i(TAG, "getEncryptionPolicy: " + mLGMDMManager.getEncryptionPolicy(mCompName));
		}
	}

	/**
	 * Controls permission to get password recovery key and recover password on the device.
	 * @param b
	 * (true) : Allow password recovery.
	 * (false) : Disallow password recovery.
	 */
	public void setPasswordRecoveryEnabled(boolean b) {
		if(isSupported()) {
			mLGMDMManager.setPasswordRecoveryEnabled(mCompName, b);
			// Reads the setting back only to log what the device holds after the call.
			boolean val = mLGMDMManager.getPasswordRecoveryEnabled(mCompName);
			ALog.i(TAG, "getPasswordRecoveryEnabled: " + val);
		}
	}
	
	/**
	 * To get PasswordRecoveryEnabled
	 */
	public boolean getPasswordRecoveryEnabled() {
		boolean ret = false;
		
		if(isSupported()) {
			ret = mLGMDMManager.getPasswordRecoveryEnabled(mCompName);
		}
		
		return ret;
	}
	
	/**
	 * Device wipe of the given type.
	 */
	public void wipeDevice(int wipeType) {
		if(isSupported()) {
			ALog.i(TAG, "LG wipeData: " + wipeType);
			mLGMDMManager.wipeData(wipeType);
		}
	}
}
