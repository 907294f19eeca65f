/*
 * Reads device inventory facts (storage capacity, model, device name, OS and platform versions,
 * security and lock state, maker, serial number and modem firmware) by calling methods of the same
 * name by reflection on the policy object passed to the constructor, held by SamsungPolicyBase as
 * mPolicyInstance. Each getter looks the method up with no parameter types through
 * AMethod.getMethod, invokes it through AMethod.invokeMethod and converts a non-null result from
 * its toString text. An IOException from the call is logged under TAG, and the getter then returns
 * its starting default: an empty string, 0 or false. One instance is shared through getInstance,
 * so every getter reads the same policy object.
 */
package com.jalmelio.client.samsung2client.samsung;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.io.IOException;
import java.lang.reflect.Method;

public final class SamsungDeviceInventory extends SamsungPolicyBase {

	private static final String TAG = "Samsung";
	/**
	 * Created by the first getInstance call and never reassigned afterwards.
	 */
	private static SamsungDeviceInventory mInstance = null;

	/**
	 * Private so instances come only from getInstance; the base class receives the policy object
	 * together with the name getDeviceInventory.
	 */
	private SamsungDeviceInventory(Object policyInstance) {
		super(policyInstance, "getDeviceInventory");
	}

	/**
	 * The policyInstance argument is used only while no instance exists, so a later call with a
	 * different object still returns the instance built from the first one.
	 */
	static SamsungDeviceInventory getInstance(Object policyInstance) {
		if (mInstance == null) {
			mInstance = new SamsungDeviceInventory(policyInstance);
		}
		return mInstance;
	}

	/**
	 * The text is returned exactly as the invoked method's result prints it, so its unit and
	 * format come from that method; a null result or an IOException gives an empty string.
	 */
	public String getTotalCapacityExternal() {

		String capacity = "";
		Method minMethod = AMethod.getMethod(mPolicyInstance.getClass(), "getTotalCapacityExternal", (Class<?>[]) null);
		try {
			Object result = AMethod.invokeMethod(mPolicyInstance, minMethod);
			if (result != null) {
				capacity = result.toString();
			}
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		return capacity;
	}

	/**
	 * Same lookup, invoke and toString path as getTotalCapacityExternal, asking for the available
	 * figure instead of the total.
	 */
	public String getAvailableCapacityExternal() {

		String capacity = "";
		Method minMethod = AMethod.getMethod(mPolicyInstance.getClass(), "getAvailableCapacityExternal", (Class<?>[]) null);
		try {
			Object result = AMethod.invokeMethod(mPolicyInstance, minMethod);
			if (result != null) {
				capacity = result.toString();
			}
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		return capacity;
	}

	/**
	 * Internal-storage counterpart of getTotalCapacityExternal, with the same empty-string
	 * fallback.
	 */
	public String getTotalCapacityInternal() {

		String capacity = "";
		Method minMethod = AMethod.getMethod(mPolicyInstance.getClass(), "getTotalCapacityInternal", (Class<?>[]) null);
		try {
			Object result = AMethod.invokeMethod(mPolicyInstance, minMethod);
			if (result != null) {
				capacity = result.toString();
			}
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		return capacity;
	}

	public String getAvailableCapacityInternal() {
		String capacity = "";
		Method minMethod = AMethod.getMethod(mPolicyInstance.getClass(), "getAvailableCapacityInternal", (Class<?>[]) null);
		try {
			Object result = AMethod.invokeMethod(mPolicyInstance, minMethod);
			if (result != null) {
				capacity = result.toString();
			}
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		return capacity;
	}

	/**
	 * Asks for getModelName; getModelNumber below is a separate reflective call and can return
	 * different text.
	 */
	public String getModelName() {
		String model = "";
		Method minMethod = AMethod.getMethod(mPolicyInstance.getClass(), "getModelName", (Class<?>[]) null);
		try {
			Object result = AMethod.invokeMethod(mPolicyInstance, minMethod);
			if (result != null) {
				model = result.toString();
			}
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		return model;
	}

	public String getModelNumber() {
		String model = "";
		Method minMethod = AMethod.getMethod(mPolicyInstance.getClass(), "getModelNumber", (Class<?>[]) null);
		try {
			Object result = AMethod.invokeMethod(mPolicyInstance, minMethod);
			if (result != null) {
				model = result.toString();
			}
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		return model;
	}

	/**
	 * Returns the name text reported by the policy object, or an empty string on a null result or
	 * an IOException.
	 */
	public String getDeviceName() {
		String model = "";
		Method minMethod = AMethod.getMethod(mPolicyInstance.getClass(), "getDeviceName", (Class<?>[]) null);
		try {
			Object result = AMethod.invokeMethod(mPolicyInstance, minMethod);
			if (result != null) {
				model = result.toString();
			}
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		return model;
	}

	public String getPlatformVersionName() {
		String platform = "";
		Method minMethod = AMethod.getMethod(mPolicyInstance.getClass(), "getPlatformVersionName", (Class<?>[]) null);
		try {
			Object result = AMethod.invokeMethod(mPolicyInstance, minMethod);
			if (result != null) {
				platform = result.toString();
			}
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		return platform;
	}

	/**
	 * Starts at 0, which is also returned on a null result or an IOException. A non-null result
	 * goes through its text, so an Integer 19 becomes "19" and then 19. Text that is not a decimal
	 * int makes parseInt throw NumberFormatException, which is not caught here and reaches the
	 * caller.
	 */
	public int getPlatformSDK() {
		int sdk = 0;
		Method minMethod = AMethod.getMethod(mPolicyInstance.getClass(), "getPlatformSDK", (Class<?>[]) null);
		try {
			Object result = AMethod.invokeMethod(mPolicyInstance, minMethod);
			if (result != null) {
				sdk = Integer.parseInt(result.toString());
			}
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		return sdk;
	}

	public String getDeviceOS() {
		String deviceOS = "";
		Method minMethod = AMethod.getMethod(mPolicyInstance.getClass(), "getDeviceOS", (Class<?>[]) null);
		try {
			Object result = AMethod.invokeMethod(mPolicyInstance, minMethod);
			if (result != null) {
				deviceOS = result.toString();
			}
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		return deviceOS;
	}

	public String getDeviceOSVersion() {
		String deviceOSVersion = "";
		Method minMethod = AMethod.getMethod(mPolicyInstance.getClass(), "getDeviceOSVersion", (Class<?>[]) null);
		try {
			Object result = AMethod.invokeMethod(mPolicyInstance, minMethod);
			if (result != null) {
				deviceOSVersion = result.toString();
			}
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		return deviceOSVersion;
	}

	public String getDevicePlatform() {
		String devicePlatform = "";
		Method minMethod = AMethod.getMethod(mPolicyInstance.getClass(), "getDevicePlatform", (Class<?>[]) null);
		try {
			Object result = AMethod.invokeMethod(mPolicyInstance, minMethod);
			if (result != null) {
				devicePlatform = result.toString();
			}
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		return devicePlatform;
	}

	/**
	 * Boolean.parseBoolean gives true only for the text true in any letter case, so a Boolean TRUE
	 * reads as true, while a null result, an IOException or any other text such as 1 reads as
	 * false.
	 */
	public boolean isDeviceSecure() {
		boolean ret = false;
		Method minMethod = AMethod.getMethod(mPolicyInstance.getClass(), "isDeviceSecure", (Class<?>[]) null);
		try {
			Object result = AMethod.invokeMethod(mPolicyInstance, minMethod);
			if (result != null) {
				ret = Boolean.parseBoolean(result.toString());
			}
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		return ret;
	}

	/**
	 * Uses the same conversion as isDeviceSecure: false unless the result's text is true, ignoring
	 * case.
	 */
	public boolean isDeviceLocked() {
        boolean bDeviceLocked = false;		
		Method minMethod = AMethod.getMethod(mPolicyInstance.getClass(), "isDeviceLocked", (Class<?>[]) null);
		try {
			Object result = AMethod.invokeMethod(mPolicyInstance, minMethod);
			if (result != null) {
				bDeviceLocked = Boolean.parseBoolean(result.toString());
			}
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		return bDeviceLocked;
	}
      
	public String getDeviceMaker() {
		String deviceMaker = "";
		Method minMethod = AMethod.getMethod(mPolicyInstance.getClass(), "getDeviceMaker", (Class<?>[]) null);
		try {
			Object result = AMethod.invokeMethod(mPolicyInstance, minMethod);
			if (result != null) {
				deviceMaker = result.toString();
			}
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		return deviceMaker;
	}

	/**
	 * Separate from getPlatformVersionName: each asks for its own method name, and both return an
	 * empty string when nothing is read.
	 */
	public String getPlatformVersion() {
		String platformVersion = "";
		Method minMethod = AMethod.getMethod(mPolicyInstance.getClass(), "getPlatformVersion", (Class<?>[]) null);
		try {
			Object result = AMethod.invokeMethod(mPolicyInstance, minMethod);
			if (result != null) {
				platformVersion = result.toString();
			}
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		return platformVersion;
	}

	/**
	 * The serial number text is passed through unchanged; an empty string means the call failed or
	 * returned null.
	 */
	public String getSerialNumber() {
		String serialNumber = "";
		Method minMethod = AMethod.getMethod(mPolicyInstance.getClass(), "getSerialNumber", (Class<?>[]) null);
		try {
			Object result = AMethod.invokeMethod(mPolicyInstance, minMethod);
			if (result != null) {
				serialNumber = result.toString();
			}
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		return serialNumber;
	}

	/**
	 * Follows the same pattern as the other string getters: the result's toString text, or an
	 * empty string on a null result or an IOException.
	 */
	public String getModemFirmware() {
		String modem = "";
		Method minMethod = AMethod.getMethod(mPolicyInstance.getClass(), "getModemFirmware", (Class<?>[]) null);
		try {
			Object result = AMethod.invokeMethod(mPolicyInstance, minMethod);
			if (result != null) {
				modem = result.toString();
			}
		} catch (IOException e) {
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
		return modem;
	}
}
