/*
 * Wraps a platform enterprise device manager object that it builds by reflection with the
 * application context. Because the class is loaded by name, its absence shows up as a caught
 * ClassNotFoundException that is only logged, leaving the manager null, which isSupported reports.
 * The other methods look up methods on the manager's runtime class through AMethod and invoke
 * them, logging or printing an IOException instead of throwing it. The policy getters hand the
 * same manager object to each policy class's getInstance, and getEnterpriseSdkVer maps the
 * manager's reported SDK level onto this class's integer constants.
 */
package com.jalmelio.client.samsung2client.samsung;

import android.content.ComponentName;
import android.content.Context;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SamsungDevicePolicyManager {

	/**
	 * These are ordered codes, not version numbers: ENTERPRISE_SDK_VERSION_2_1 is 3 and
	 * ENTERPRISE_SDK_VERSION_3 is 4, so compare them only as levels, for example ver >=
	 * ENTERPRISE_SDK_VERSION_2.
	 */
	public static final int ENTERPRISE_SDK_VERSION_UNKNOWN = 0;
	public static final int ENTERPRISE_SDK_VERSION_1 = 1;
    public static final int ENTERPRISE_SDK_VERSION_2 = 2;
	public static final int ENTERPRISE_SDK_VERSION_2_1 = 3;
	public static final int ENTERPRISE_SDK_VERSION_3 = 4;
	private static final String TAG = "Samsung";
	/**
	 * Null until the constructor succeeds, and it stays null if construction fails. Methods that
	 * call mEntDeviceManager.getClass() then throw NullPointerException, and the policy getters
	 * pass null on to getInstance.
	 */
	private Object mEntDeviceManager = null;

	/**
	 * Every listed exception is caught and logged under TAG, so construction itself does not fail
	 * on them; success or failure is visible only through isSupported.
	 */
	public SamsungDevicePolicyManager() {
		Context context = Jalmelio.getAppContext();
		try {
			final Class<?> entDevicePolicyManagerClass = Class.forName("android.app.enterprise.EnterpriseDeviceManager");
			// Asks for the public constructor that takes a single Context; if the platform class
			// has none, NoSuchMethodException is caught below.
			final Constructor<?> constructor = entDevicePolicyManagerClass.getConstructor(new Class[] { Context.class });
			mEntDeviceManager = constructor.newInstance(new Object[] { context });
		} catch (ClassNotFoundException e) {
			ALog.e(TAG, "ClassNotFoundException: " + e.getMessage());
		} catch (NullPointerException e) {
			ALog.e(TAG, "NullPointerException: " + e.getMessage());
		} catch (SecurityException e) {
			ALog.e(TAG, "SecurityException: " + e.getMessage());
		} catch (NoSuchMethodException e) {
			ALog.e(TAG, "NoSuchMethodException: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			ALog.e(TAG, "IllegalArgumentException: " + e.getMessage());
		} catch (InstantiationException e) {
			ALog.e(TAG, "InstantiationException: " + e.getMessage());
		} catch (IllegalAccessException e) {
			ALog.e(TAG, "IllegalAccessException: " + e.getMessage());
		} catch (InvocationTargetException e) {
			ALog.e(TAG, "InvocationTargetException: " + e.getMessage());
		}
	}

	/**
	 * Checks for Samsung enterprise class availability.
	 * Must make this check as the first call to any of Samsung policy objects
	 */
	public boolean isSupported() {
		if (mEntDeviceManager != null) {
			return true;
		}

		return false;
	}

	/**
	 * Set the number days for Password expires
	 * @param admin
	 * @param value
	 */
	@Deprecated
	public void setPasswordExpires(ComponentName admin, int value) {
		// The deprecated setters return nothing and report an IOException with printStackTrace
		// rather than ALog, so the caller cannot tell whether the setting took effect.
		Method minMethod = AMethod.getMethod(mEntDeviceManager.getClass(), "setPasswordExpires", 
				new Class[] { ComponentName.class, int.class });
		try {
			AMethod.invokeMethod(mEntDeviceManager, minMethod, admin, value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set the number Special Characters.
	 * @param admin	
	 * @param size 
	 */
	@Deprecated
	public void setMinPasswordComplexChars(ComponentName admin, int size) {		
		Method minMethod = AMethod.getMethod(mEntDeviceManager.getClass(), "setMinPasswordComplexChars",
				new Class[] { ComponentName.class, int.class });
		try {
			AMethod.invokeMethod(mEntDeviceManager, minMethod, admin, size);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set the number Password History.
	 * @param admin
	 * @param value
	 */
	@Deprecated
	public void setPasswordHistory(ComponentName admin, int value) {		
		Method minMethod = AMethod.getMethod(mEntDeviceManager.getClass(), "setPasswordHistory", 
				new Class[] { ComponentName.class, int.class });
		try {
			AMethod.invokeMethod(mEntDeviceManager, minMethod, admin, value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reboot the device
	 * @param reason
	 */
	@Deprecated
	public void reboot(String reason) {
		Method minMethod = AMethod.getMethod(mEntDeviceManager.getClass(), "reboot", 
				new Class[] { String.class });
		try {
			AMethod.invokeMethod(mEntDeviceManager, minMethod, reason);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Allows any admin to be removable by the user
	 * @param removable
	 * @return	true for success
	 */
	public boolean setAdminRemovable(boolean removable) {
        boolean bAdminRemovable = false;
		Method minMethod = AMethod.getMethod(mEntDeviceManager.getClass(), "setAdminRemovable", 
				new Class[] { boolean.class });
		try {
			Object result = AMethod.invokeMethod(mEntDeviceManager, minMethod, removable);
			// The null check comes first so toString is never called on null. Success means the
			// text is true, ignoring case, so a null result and an IOException both read as
			// failure.
			bAdminRemovable = result != null && Boolean.parseBoolean(result.toString());
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		return bAdminRemovable;
	}

	/**
	 * Returns true if admin is removable.
	 * Defaults to true when no result is available.
	 * @return true, if admin is removable.
	 */
	public boolean getAdminRemovable() {
        // The true default holds after an IOException as well as after a null result, so a failed
        // read reports the admin as removable.
        boolean bAdminRemovable = true;
		Method minMethod = AMethod.getMethod(mEntDeviceManager.getClass(), "getAdminRemovable", (Class<?>[]) null);
		try {
			Object result = AMethod.invokeMethod(mEntDeviceManager, minMethod);
			if(result != null){
			bAdminRemovable = Boolean.parseBoolean(result.toString());
			}
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		return bAdminRemovable;
	}

	/**
	 *  Force remove active admin
	 * @param adminReceiver
	 */
	public void removeActiveAdmin(ComponentName adminReceiver) {
		// No result is read, so the caller gets no sign of whether removal happened; an
		// IOException is only logged.
		Method minMethod = AMethod.getMethod(mEntDeviceManager.getClass(), "removeActiveAdmin", 
				new Class[] { ComponentName.class });
		try {
			AMethod.invokeMethod(mEntDeviceManager, minMethod, adminReceiver);
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
	}

	/*
	 * Sub Enterprise policies.
	 */

	public SamsungApplicationPolicy getApplicationPolicy() {
		// Each policy getter passes the same manager, which may be null when unsupported, to that
		// class's getInstance. SamsungDeviceInventory.getInstance keeps the instance from its
		// first call, so that object is shared across all SamsungDevicePolicyManager instances.
		return SamsungApplicationPolicy.getInstance(mEntDeviceManager);
	}

	public SamsungBluetoothPolicy getBluetoothPolicy() {
		return SamsungBluetoothPolicy.getInstance(mEntDeviceManager);
	}

	public SamsungBrowserPolicy getBrowserPolicy() {
		return SamsungBrowserPolicy.getInstance(mEntDeviceManager);
	}

	public SamsungExchangeAccountPolicy getExchangeAccountPolicy() {
		return SamsungExchangeAccountPolicy.getInstance(mEntDeviceManager);
	}

	public SamsungRoamingPolicy getRoamingPolicy() {
		return SamsungRoamingPolicy.getInstance(mEntDeviceManager);
	}

	public SamsungMiscPolicy getMiscPolicy() {
		return SamsungMiscPolicy.getInstance(mEntDeviceManager);
	}

	public SamsungDeviceInventory getDeviceInventory() {
		return SamsungDeviceInventory.getInstance(mEntDeviceManager);
	}

	public SamsungPasswordPolicy getPasswordPolicy() {
		return SamsungPasswordPolicy.getInstance(mEntDeviceManager);
	}

	public SamsungRestrictionPolicy getRestrictionPolicy() {
		return SamsungRestrictionPolicy.getInstance(mEntDeviceManager);
	}

	public SamsungSecurityPolicy getSecurityPolicy() {
		return SamsungSecurityPolicy.getInstance(mEntDeviceManager);
	}

	public SamsungApnSettingsPolicy getApnSettingsPolicy() {
		return SamsungApnSettingsPolicy.getInstance(mEntDeviceManager);
	}

	public SamsungEmailAccountPolicy getEmailAccountPolicy() {
		return SamsungEmailAccountPolicy.getInstance(mEntDeviceManager);
	}

	public SamsungVpnPolicy getVpnPolicy() {
		return SamsungVpnPolicy.getInstance(mEntDeviceManager);
	}

	public SamsungEnterpriseVpnPolicy getEnterpriseVpnPolicy() {
		return SamsungEnterpriseVpnPolicy.getInstance(mEntDeviceManager);
	}

	public SamsungWifiPolicy getWifiPolicy() {
		return SamsungWifiPolicy.getInstance(mEntDeviceManager);
	}

	public SamsungLocationPolicy getLocationPolicy() {
		return SamsungLocationPolicy.getInstance(mEntDeviceManager);
	}

	public SamsungFirewallPolicy getFirewallPolicy() {
		return SamsungFirewallPolicy.getInstance(mEntDeviceManager);
	}

	/**
	 * A missing getEnterpriseSdkVer method gives ENTERPRISE_SDK_VERSION_1. Otherwise the returned
	 * value's text is matched, ignoring case, against three constant names, so
	 * enterprise_sdk_version_2_1 gives 3. A null result, unmatched text or an IOException leaves
	 * ENTERPRISE_SDK_VERSION_UNKNOWN (0).
	 */
	public int getEnterpriseSdkVer() {
		int iApiVersion = 0;
		Method minMethod = AMethod.getMethod(mEntDeviceManager.getClass(), "getEnterpriseSdkVer", (Class<?>[]) null);
		if (minMethod == null) {
			// Means this is old device
			iApiVersion = ENTERPRISE_SDK_VERSION_1;
		} else {
			try {
				Object result = AMethod.invokeMethod(mEntDeviceManager, minMethod);
				if (result != null) {
					// Each match is against the whole string, so the text
					// ENTERPRISE_SDK_VERSION_2_1 never matches the ENTERPRISE_SDK_VERSION_2
					// branch, and the order of the branches does not change the result.
					if (result.toString().equalsIgnoreCase("ENTERPRISE_SDK_VERSION_3")) {
						iApiVersion = ENTERPRISE_SDK_VERSION_3;
					} else if (result.toString().equalsIgnoreCase("ENTERPRISE_SDK_VERSION_2_1")) {
						iApiVersion = ENTERPRISE_SDK_VERSION_2_1;
					} else if (result.toString().equalsIgnoreCase("ENTERPRISE_SDK_VERSION_2")) {
						iApiVersion = ENTERPRISE_SDK_VERSION_2;
					}
				}
			} catch (IOException e) {
				ALog.e(TAG, "IOException: " + e.getMessage());
			}
		}
		return iApiVersion;
	}
}
