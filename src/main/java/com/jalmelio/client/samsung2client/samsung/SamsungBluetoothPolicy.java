/*
 * Forwards Bluetooth policy getters and setters to the object held in mPolicyInstance by
 * reflection and turns each result into a plain boolean. Every method finds the target method by
 * name and parameter types on the runtime class of mPolicyInstance and calls it through AMethod.
 * It then parses the result's string form with Boolean.parseBoolean. Any exception from the call
 * or the conversion is logged under the tag "Samsung" and reported as false, so a refused setting
 * and a failed call look the same to the caller. The constructor is private and getInstance is
 * package-private, so instances are only made through getInstance.
 */
package com.jalmelio.client.samsung2client.samsung;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.lang.reflect.Method;

public class SamsungBluetoothPolicy extends SamsungPolicyBase { 
	
	///////////////////////////////////////////////////////////////////////////
	// Singleton pattern
	///////////////////////////////////////////////////////////////////////////
	private static SamsungBluetoothPolicy mInstance = null;
	
	/**
	 * The instance is built on the first call only. Each later call returns that same object and
	 * ignores its argument, so passing a different policyInstance afterwards changes nothing.
	 */
	static SamsungBluetoothPolicy getInstance(Object policyInstance) {
		if(mInstance == null) {
			mInstance = new SamsungBluetoothPolicy(policyInstance);
		}
		
		return mInstance;
	}
	
	private SamsungBluetoothPolicy(Object policyInstance) {
		// Hands the raw policy object and the accessor name "getBluetoothPolicy" to
		// SamsungPolicyBase. The methods below call into that base class's mPolicyInstance.
		super(policyInstance, "getBluetoothPolicy");
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Bluetooth policy methods
	///////////////////////////////////////////////////////////////////////////

	public boolean allowOutgoingCalls(boolean enable) {
		// The lookup sits outside the try, so anything getMethod throws reaches the caller rather
		// than being logged. The parameter types given, a single primitive boolean, are what the
		// lookup matches against.
		final Method allowOutgoingCalls = AMethod.getMethod(mPolicyInstance.getClass(),
				"allowOutgoingCalls", new Class[] { boolean.class });
		// Starts as false, so any path that does not finish the parse returns false.
		boolean bSetAllowOutgoingCalls = false;
		try {
			// The result is converted through its string form: Boolean.TRUE gives "true" and so
			// true, while any other text, such as "false" or "1", gives false.
			bSetAllowOutgoingCalls = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, allowOutgoingCalls, 
							enable).toString());
		} catch (Exception e) {
			// A null result makes toString throw NullPointerException, which is caught here too,
			// so a null return reads as false. Only the message is logged, not the stack trace.
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bSetAllowOutgoingCalls;
	}
	
	public boolean isOutgoingCallsAllowed() {
		final Method isOutgoingCallsAllowed = AMethod.getMethod(mPolicyInstance.getClass(), 
				"isOutgoingCallsAllowed", (Class[]) null);
		boolean bOutgoingCallsAllowed = false;
		try {
			// No extra arguments are passed, matching the empty parameter list used in the lookup.
			bOutgoingCallsAllowed = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, isOutgoingCallsAllowed).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bOutgoingCallsAllowed;
	}
	
	public boolean setPairingState(boolean enable) {
		// Uses the same sequence as allowOutgoingCalls: lookup outside the try, the boolean
		// forwarded unchanged, and false on any caught exception.
		final Method setPairingState = AMethod.getMethod(mPolicyInstance.getClass(), 
				"setPairingState", new Class[] { boolean.class });
		boolean bSetPairingState = false;
		try {
			bSetPairingState = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, setPairingState, 
							enable).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bSetPairingState;
	}
	
	public boolean isPairingEnabled() {
		final Method isPairingEnabled = AMethod.getMethod(mPolicyInstance.getClass(), 
				"isPairingEnabled", (Class[]) null);
		boolean bPairingEnabled = false;
		try {
			bPairingEnabled = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, isPairingEnabled).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bPairingEnabled;
	}
	
	/**
	 * The enable flag is passed through as given. The returned boolean is whatever the target
	 * reports, or false if the call throws.
	 */
	public boolean setLimitedDiscoverableState(boolean enable) {
		final Method setLimitedDiscoverableState = AMethod.getMethod(mPolicyInstance.getClass(), 
				"setLimitedDiscoverableState", new Class[] { boolean.class });
		boolean bSetLimitedDiscoverableState = false;
		try {
			bSetLimitedDiscoverableState = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, setLimitedDiscoverableState, 
							enable).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bSetLimitedDiscoverableState;
	}
	
	public boolean isLimitedDiscoverableEnabled() {
		final Method isLimitedDiscoverableEnabled = AMethod.getMethod(mPolicyInstance.getClass(), 
				"isLimitedDiscoverableEnabled", (Class[]) null);
		boolean bLimitedDiscoverableEnabled = false;
		try {
			bLimitedDiscoverableEnabled = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, isLimitedDiscoverableEnabled).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bLimitedDiscoverableEnabled;
	}
	
	/**
	 * Follows the setter pattern above. There is no check of the current state first, so the call
	 * is made even when the value would not change.
	 */
	public boolean setRequiredPasswordForDiscovery(boolean enable) {
		final Method setRequiredPasswordForDiscovery = AMethod.getMethod(mPolicyInstance.getClass(), 
				"setRequiredPasswordForDiscovery", new Class[] { boolean.class });
		boolean bSetRequiredPasswordForDiscovery = false;
		try {
			bSetRequiredPasswordForDiscovery = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, setRequiredPasswordForDiscovery, 
							enable).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bSetRequiredPasswordForDiscovery;
	}
	
	public boolean setRequiredPasswordForEnable(boolean enable) {
		final Method setRequiredPasswordForEnable = AMethod.getMethod(mPolicyInstance.getClass(), 
				"setRequiredPasswordForEnable", new Class[] { boolean.class });
		boolean bSetRequiredPasswordForEnable = false;
		try {
			bSetRequiredPasswordForEnable = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, setRequiredPasswordForEnable, 
							enable).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bSetRequiredPasswordForEnable;
	}
	
	/**
	 * The lookup signature lists boolean then int, and invokeMethod receives enable then profile
	 * in that same order. The int is passed unchanged, for example
	 * BluetoothProfile.BLUETOOTH_A2DP_PROFILE, which is 1 << 3 = 8.
	 */
	public boolean setProfileState(boolean enable, int profile) {
		final Method setProfileState = AMethod.getMethod(mPolicyInstance.getClass(), 
				"setProfileState", new Class[] { boolean.class, int.class });
		boolean bSetProfileState = false;
		try {
			bSetProfileState = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, setProfileState, 
							enable, profile).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bSetProfileState;
	}
	
	/**
	 * Takes one BluetoothProfile bit value, for example BLUETOOTH_HSP_PROFILE = 1 << 0 = 1. The
	 * method returns false both when the target reports false and when the call fails.
	 */
	public boolean isProfileEnabled(int profile) {
		final Method isProfileEnabled = AMethod.getMethod(mPolicyInstance.getClass(), 
				"isProfileEnabled", new Class[] { int.class });
		boolean bProfileEnabled = false;
		try {
			bProfileEnabled = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, isProfileEnabled, 
							profile).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bProfileEnabled;
	}
	
	/**
	 * A getter with no parameters, built like isOutgoingCallsAllowed. A null or non-"true" result
	 * yields false.
	 */
	public boolean isDesktopConnectivityEnabled() {
		final Method isDesktopConnectivityEnabled = AMethod.getMethod(mPolicyInstance.getClass(), 
				"isDesktopConnectivityEnabled", (Class[]) null);
		boolean bDesktopConnectivityEnabled = false;
		try {
			bDesktopConnectivityEnabled = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, isDesktopConnectivityEnabled).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bDesktopConnectivityEnabled;
	}
	
	public boolean setDiscoverableState(boolean enable) {
		final Method setDiscoverableState = AMethod.getMethod(mPolicyInstance.getClass(), 
				"setDiscoverableState", new Class[] { boolean.class });
		boolean bSetDiscoverableState = false;
		try {
			bSetDiscoverableState = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, setDiscoverableState, 
							enable).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bSetDiscoverableState;
	}
	
	/**
	 * Same setter pattern: one boolean parameter, result parsed from its string form, false after
	 * any caught exception.
	 */
	public boolean setDesktopConnectivityState(boolean enable) {
		final Method setDesktopConnectivityState = AMethod.getMethod(mPolicyInstance.getClass(), 
				"setDesktopConnectivityState", new Class[] { boolean.class });
		boolean bSetDesktopConnectivityState = false;
		try {
			bSetDesktopConnectivityState = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, setDesktopConnectivityState, 
							enable).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bSetDesktopConnectivityState;
	}
	
	/**
	 * Reads through the same reflective path as the other getters. Each call repeats the method
	 * lookup, because nothing is cached between calls.
	 */
	public boolean isDiscoverableEnabled() {
		final Method isDiscoverableEnabled = AMethod.getMethod(mPolicyInstance.getClass(), 
				"isDiscoverableEnabled", (Class[]) null);
		boolean bDiscoverableEnabled = false;
		try {
			bDiscoverableEnabled = Boolean.parseBoolean(
					AMethod.invokeMethod(mPolicyInstance, isDiscoverableEnabled).toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}

		return bDiscoverableEnabled;
	}



	/**
	 * Bluetooth profile flags.
	 * Used with isProfileEnabled and setProfileState.
	 */
	public abstract static class BluetoothProfile {
		
		/**
		 * Headset profile
		 */
		public static final int BLUETOOTH_HSP_PROFILE = 1 << 0;

		/**
		 * Hands Free profile
		 */
		public static final int BLUETOOTH_HFP_PROFILE = 1 << 1;

		/**
		 * Phone Book Access Profile
		 */
		public static final int BLUETOOTH_PBAP_PROFILE = 1 << 2;

		/**
		 * Advanced audio distribution Profile
		 */
		public static final int BLUETOOTH_A2DP_PROFILE = 1 << 3;

		/**
		 * Audio Video Remote control Profile
		 */
		public static final int BLUETOOTH_AVRCP_PROFILE = 1 << 4;

		/**
		 * Dial Up Networking Profile
		 */
		public static final int BLUETOOTH_DUN_PROFILE = 1 << 5;

		/**
		 * File Transfer Profile
		 */
		public static final int BLUETOOTH_FTP_PROFILE = 1 << 6;

		/**
		 * Serial Port Profile
		 */
		public static final int BLUETOOTH_SPP_PROFILE = 1 << 7;

		/**
		 * Sim Access Profile
		 */
		public static final int BLUETOOTH_SAP_PROFILE = 1 << 8;

	}
}
