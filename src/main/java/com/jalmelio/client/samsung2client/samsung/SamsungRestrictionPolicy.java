/*
 * Exposes a device restriction policy object, reached through reflection, as typed Java methods
 * that each return a boolean. Every wrapper follows one path: look up a method of the same name on
 * the runtime class of the inherited mPolicyInstance, invoke it through AMethod, turn the returned
 * object into text and parse that with Boolean.parseBoolean. Any exception thrown during
 * invocation or parsing is logged under the tag "Samsung" and the wrapper returns false, so false
 * covers both a real false answer and a failure. The only state of its own is the single static
 * wrapper handed out by getInstance.
 */
package com.jalmelio.client.samsung2client.samsung;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.lang.reflect.Method;

/**
 * All methods below reflect on the inherited mPolicyInstance. The constructor is private, so code
 * outside this class can get an instance only through the package-private getInstance.
 */
public class SamsungRestrictionPolicy extends SamsungPolicyBase {
	/**
	 * Shared by every caller; it stays null until getInstance first runs, and nothing in this
	 * class sets it back to null.
	 */
	private static SamsungRestrictionPolicy mInstance = null;

	/**
	 * Private, so instances come only from getInstance.
	 */
	private SamsungRestrictionPolicy(Object policyInstance) {
		// Hands the wrapped object and the name "getRestrictionPolicy" to the base constructor;
		// every method below then relies on the inherited mPolicyInstance.
		super(policyInstance, "getRestrictionPolicy");
	}

	/**
	 * Creates the shared wrapper lazily. The argument matters only on the first call: once
	 * mInstance is set, later calls return that same wrapper and ignore the policyInstance they
	 * pass, so an object supplied on a later call is never wrapped.
	 */
	static SamsungRestrictionPolicy getInstance(Object policyInstance) {
		if (mInstance == null) {
			mInstance = new SamsungRestrictionPolicy(policyInstance);
		}
		return mInstance;
	}

	/**
	 * Calls the target's isBluetoothEnabled(boolean), forwarding forInternalUseOnly unchanged, and
	 * returns the parsed reply. The lookup sits before the try block, so if AMethod.getMethod
	 * throws, the exception reaches the caller instead of being logged; only invocation and
	 * parsing are guarded.
	 */
	public boolean isBluetoothEnabled(boolean forInternalUseOnly) {
		// Boolean.TYPE is the class of primitive boolean, distinct from Boolean.class, so the
		// signature asked for is isBluetoothEnabled(boolean). The Method is looked up again on
		// every call; nothing is cached between calls.
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isBluetoothEnabled", new Class[] { Boolean.TYPE });
		// Default kept when invocation or parsing fails, so callers get false rather than an
		// exception.
		boolean isBluetoothEnabled = false;
		try {
			// If the target returns null, the toString call on the next line throws a
			// NullPointerException, which the catch below turns into a false result.
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, forInternalUseOnly);
			// Boolean.parseBoolean is true only for the text "true" in any letter case: a
			// Boolean.TRUE reply gives "true" and so true, a String "TRUE" also gives true, while
			// an Integer 1 gives "1" and so false.
			isBluetoothEnabled = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			// Catches every Exception, including reflection failures and the null reply above;
			// when getMessage returns null, string concatenation logs "Exception: null". Errors
			// are not Exceptions and pass through uncaught.
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isBluetoothEnabled;
	}

	/**
	 * Same lookup, invoke and parse sequence as isBluetoothEnabled, aimed at the target's
	 * isCameraEnabled(boolean); a caught failure also yields false.
	 */
	public boolean isCameraEnabled(boolean forInternalUseOnly) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isCameraEnabled", new Class[] { Boolean.TYPE });
		boolean isCameraEnabled = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, forInternalUseOnly);
			isCameraEnabled = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isCameraEnabled;
	}

	/**
	 * Forwards forInternalUseOnly to isMicrophoneEnabled(boolean) on the target; a null or
	 * non-boolean reply reads as false.
	 */
	public boolean isMicrophoneEnabled(boolean forInternalUseOnly) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isMicrophoneEnabled", new Class[] { Boolean.TYPE });
		boolean isMicrophoneEnabled = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, forInternalUseOnly);
			isMicrophoneEnabled = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isMicrophoneEnabled;
	}

	/**
	 * Reflection matches names exactly, including letter case, so "isWiFiEnabled" here and
	 * "isWifiTetheringEnabled" further down name different spellings; changing either string
	 * changes which target method is looked up.
	 */
	public boolean isWiFiEnabled(boolean forInternalUseOnly) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isWiFiEnabled", new Class[] { Boolean.TYPE });
		boolean isWiFiEnabled = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, forInternalUseOnly);
			isWiFiEnabled = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isWiFiEnabled;
	}

	/**
	 * Unlike the queries above, this forwards state as the value to apply and returns the target's
	 * own reply, parsed the same way. False means the target answered false or the call failed,
	 * and the return value cannot tell these apart.
	 */
	public boolean setBluetoothState(boolean state) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setBluetoothState", new Class[] { Boolean.TYPE });
		boolean isSetBluetoothStateDone = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, state);
			isSetBluetoothStateDone = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isSetBluetoothStateDone;
	}

	/**
	 * Needs the one-argument setSdCardState(boolean) on the target, while the matching query
	 * isSdCardEnabled further down takes no argument.
	 */
	public boolean setSdCardState(boolean state) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setSdCardState", new Class[] { Boolean.TYPE });
		boolean isSetSdCardStateDone = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, state);
			isSetSdCardStateDone = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isSetSdCardStateDone;
	}

	/**
	 * Forwards state to setCameraState(boolean); a reply of "True" would parse to true, any
	 * non-boolean text to false.
	 */
	public boolean setCameraState(boolean state) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setCameraState", new Class[] { Boolean.TYPE });
		boolean isSetCameraStateDone = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, state);
			isSetCameraStateDone = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isSetCameraStateDone;
	}

	/**
	 * Forwards state to setMicrophoneState(boolean) and returns the parsed reply, false on any
	 * caught failure.
	 */
	public boolean setMicrophoneState(boolean state) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setMicrophoneState", new Class[] { Boolean.TYPE });
		boolean isSetMicrophoneStateDone = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, state);
			isSetMicrophoneStateDone = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isSetMicrophoneStateDone;
	}

	/**
	 * Forwards state to setWiFiState(boolean), with the same capital-F spelling as isWiFiEnabled
	 * above.
	 */
	public boolean setWiFiState(boolean state) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setWiFiState", new Class[] { Boolean.TYPE });
		boolean isSetWiFiStateDone = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, state);
			isSetWiFiStateDone = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isSetWiFiStateDone;
	}

	@Deprecated
	public boolean isScreenCaptureEnabled() {
		// The null is cast to Class[] so its static type is the parameter-types array itself; with
		// the argument-free invokeMethod call below, this asks for the no-parameter
		// isScreenCaptureEnabled.
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isScreenCaptureEnabled", (Class[]) null);
		boolean isScreenCaptureEnabled = false;
		try {
			// No argument follows method, matching the empty parameter list requested above.
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method);
			isScreenCaptureEnabled = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isScreenCaptureEnabled;
	}

	/**
	 * Forwards isEnabledViaRcpApi as the single boolean argument of the target's
	 * isScreenCaptureEnabled(boolean); nothing here inspects the value.
	 */
	public boolean isScreenCaptureEnabled(boolean isEnabledViaRcpApi) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isScreenCaptureEnabled", new Class[] { Boolean.TYPE });
		boolean isScreenCaptureEnabled = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, isEnabledViaRcpApi);
			isScreenCaptureEnabled = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isScreenCaptureEnabled;
	}

	/**
	 * No-argument query; a separate deprecated overload taking a boolean follows
	 * isTetheringEnabled.
	 */
	public boolean isUsbTetheringEnabled() {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isUsbTetheringEnabled", (Class[]) null);
		boolean isUsbTetheringEnabled = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method);
			isUsbTetheringEnabled = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isUsbTetheringEnabled;
	}

	/**
	 * No-argument query of isTetheringEnabled, parsed like the others.
	 */
	public boolean isTetheringEnabled() {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isTetheringEnabled", (Class[]) null);
		boolean isTetheringEnabled = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method);
			isTetheringEnabled = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isTetheringEnabled;
	}

	/**
	 * Deprecated overload that asks for isUsbTetheringEnabled(boolean) rather than the
	 * no-parameter form above.
	 */
	@Deprecated
	public boolean isUsbTetheringEnabled(boolean isEnabledViaRcpApi) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isUsbTetheringEnabled", new Class[] { Boolean.TYPE });
		boolean isUsbTetheringEnabled = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, isEnabledViaRcpApi);
			isUsbTetheringEnabled = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isUsbTetheringEnabled;
	}

	/**
	 * No-argument query; its boolean overload follows.
	 */
	public boolean isWifiTetheringEnabled() {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isWifiTetheringEnabled", (Class[]) null);
		boolean isWifiTetheringEnabled = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method);
			isWifiTetheringEnabled = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isWifiTetheringEnabled;
	}

	/**
	 * Deprecated overload forwarding isEnabledViaRcpApi to isWifiTetheringEnabled(boolean).
	 */
	@Deprecated
	public boolean isWifiTetheringEnabled(boolean isEnabledViaRcpApi) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isWifiTetheringEnabled", new Class[] { Boolean.TYPE });
		boolean isWifiTetheringEnabled = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, isEnabledViaRcpApi);
			isWifiTetheringEnabled = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isWifiTetheringEnabled;
	}

	/**
	 * The parameter is forwarded unchanged as the only argument of setUsbTethering(boolean); a
	 * reply of Boolean.FALSE and a caught exception both return false.
	 */
	public boolean setUsbTethering(boolean isEnabledViaRcpApi) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setUsbTethering", new Class[] { Boolean.TYPE });
		boolean isSetUsbTetheringDone = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, isEnabledViaRcpApi);
			isSetUsbTetheringDone = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isSetUsbTetheringDone;
	}

	/**
	 * Forwards the flag to setWifiTethering(boolean); the name's lowercase "ifi" must match the
	 * target exactly.
	 */
	public boolean setWifiTethering(boolean isEnabledViaRcpApi) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setWifiTethering", new Class[] { Boolean.TYPE });
		boolean isSetWifiTetheringDone = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, isEnabledViaRcpApi);
			isSetWifiTetheringDone = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isSetWifiTetheringDone;
	}

	/**
	 * Forwards the flag to setScreenCapture(boolean); isScreenCaptureEnabled above reads the
	 * corresponding state.
	 */
	public boolean setScreenCapture(boolean isEnabledViaRcpApi) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setScreenCapture", new Class[] { Boolean.TYPE });
		boolean isSetScreenCaptureDone = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, isEnabledViaRcpApi);
			isSetScreenCaptureDone = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isSetScreenCaptureDone;
	}

	/**
	 * No-argument query of isNFCEnabled; setEnableNFC further down is its setter.
	 */
	public boolean isNFCEnabled() {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isNFCEnabled", (Class[]) null);
		boolean isNFCEnabled = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method);
			isNFCEnabled = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isNFCEnabled;
	}

	/**
	 * Forwards isRCPEnabled to isBackupAllowed(boolean); the parameter name differs from its
	 * neighbours, but it is passed the same way.
	 */
	public boolean isBackupAllowed(boolean isRCPEnabled) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isBackupAllowed", new Class[] { Boolean.TYPE });
		boolean isBackupAllowed = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, isRCPEnabled);
			isBackupAllowed = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isBackupAllowed;
	}

	/**
	 * Forwards bEnabledViaRCP unchanged to isClipboardAllowed(boolean).
	 */
	public boolean isClipboardAllowed(boolean bEnabledViaRCP) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isClipboardAllowed", new Class[] { Boolean.TYPE });
		boolean isClipboardAllowed = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, bEnabledViaRCP);
			isClipboardAllowed = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isClipboardAllowed;
	}

	/**
	 * No-argument query of isNonMarketAppAllowed; setAllowNonMarketApps further down is its
	 * setter.
	 */
	public boolean isNonMarketAppAllowed() {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isNonMarketAppAllowed", (Class[]) null);
		boolean isNonMarketAppAllowed = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method);
			isNonMarketAppAllowed = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isNonMarketAppAllowed;
	}

	/**
	 * Forwards the flag to isSettingsChangesAllowed(boolean); the matching setter is named
	 * allowSettingsChanges, without a "set" prefix.
	 */
	public boolean isSettingsChangesAllowed(boolean isEnabledViaRcpApi) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isSettingsChangesAllowed", new Class[] { Boolean.TYPE });
		boolean isSettingsChangesAllowed = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, isEnabledViaRcpApi);
			isSettingsChangesAllowed = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isSettingsChangesAllowed;
	}

	/**
	 * No-argument query of isBackgroundDataEnabled.
	 */
	public boolean isBackgroundDataEnabled() {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isBackgroundDataEnabled", (Class[]) null);
		boolean isBackgroundDataEnabled = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method);
			isBackgroundDataEnabled = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isBackgroundDataEnabled;
	}

	/**
	 * No-argument query of isUsbDebuggingEnabled; setUsbDebuggingEnabled further down is its
	 * setter.
	 */
	public boolean isUsbDebuggingEnabled() {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isUsbDebuggingEnabled", (Class[]) null);
		boolean isUsbDebuggingEnabled = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method);
			isUsbDebuggingEnabled = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isUsbDebuggingEnabled;
	}

	/**
	 * Forwards the flag to isUsbKiesAvailable(boolean); its setter, setUsbKiesAvailability, is the
	 * last method here.
	 */
	public boolean isUsbKiesAvailable(boolean isEnabledViaRcpApi) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isUsbKiesAvailable", new Class[] { Boolean.TYPE });
		boolean isUsbKiesAvailable = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, isEnabledViaRcpApi);
			isUsbKiesAvailable = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isUsbKiesAvailable;
	}

	/**
	 * Forwards the flag to isUsbMediaPlayerAvailable(boolean).
	 */
	public boolean isUsbMediaPlayerAvailable(boolean isEnabledViaRcpApi) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isUsbMediaPlayerAvailable", new Class[] { Boolean.TYPE });
		boolean isUsbMediaPlayerAvailable = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, isEnabledViaRcpApi);
			isUsbMediaPlayerAvailable = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isUsbMediaPlayerAvailable;
	}

	/**
	 * Forwards the flag to isUsbMassStorageEnabled(boolean).
	 */
	public boolean isUsbMassStorageEnabled(boolean isEnabledViaRcpApi) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isUsbMassStorageEnabled", new Class[] { Boolean.TYPE });
		boolean isUsbMassStorageEnabled = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, isEnabledViaRcpApi);
			isUsbMassStorageEnabled = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isUsbMassStorageEnabled;
	}

	/**
	 * No-argument query, unlike the USB queries above, which take a boolean.
	 */
	public boolean isBluetoothTetheringEnabled() {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isBluetoothTetheringEnabled", (Class[]) null);
		boolean isBluetoothTetheringEnabled = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method);
			isBluetoothTetheringEnabled = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isBluetoothTetheringEnabled;
	}

	/**
	 * Forwards the flag to setEnableNFC(boolean) on the target and returns the parsed reply.
	 */
	public boolean setEnableNFC(boolean isEnabledViaRcpApi) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setEnableNFC", new Class[] { Boolean.TYPE });
		boolean isSetEnableNFCDone = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, isEnabledViaRcpApi);
			isSetEnableNFCDone = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isSetEnableNFCDone;
	}

	/**
	 * Forwards the flag to setBackup(boolean).
	 */
	public boolean setBackup(boolean isEnabledViaRcpApi) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setBackup", new Class[] { Boolean.TYPE });
		boolean isSetBackupDone = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, isEnabledViaRcpApi);
			isSetBackupDone = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isSetBackupDone;
	}

	/**
	 * Forwards the flag to setClipboardEnabled(boolean).
	 */
	public boolean setClipboardEnabled(boolean isEnabledViaRcpApi) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setClipboardEnabled", new Class[] { Boolean.TYPE });
		boolean isSetClipboardEnabledDone = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, isEnabledViaRcpApi);
			isSetClipboardEnabledDone = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isSetClipboardEnabledDone;
	}

	/**
	 * Forwards the flag to setAllowNonMarketApps(boolean).
	 */
	public boolean setAllowNonMarketApps(boolean isEnabledViaRcpApi) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setAllowNonMarketApps", new Class[] { Boolean.TYPE });
		boolean isSetAllowNonMarketAppsDone = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, isEnabledViaRcpApi);
			isSetAllowNonMarketAppsDone = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isSetAllowNonMarketAppsDone;
	}

	/**
	 * The reflected name is allowSettingsChanges, so renaming this wrapper into the set* pattern
	 * must leave the string unchanged.
	 */
	public boolean allowSettingsChanges(boolean isEnabledViaRcpApi) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "allowSettingsChanges", new Class[] { Boolean.TYPE });
		boolean isAllowSettingsChangesDone = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, isEnabledViaRcpApi);
			isAllowSettingsChangesDone = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isAllowSettingsChangesDone;
	}

	/**
	 * Forwards the flag to setBackgroundData(boolean).
	 */
	public boolean setBackgroundData(boolean isEnabledViaRcpApi) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setBackgroundData", new Class[] { Boolean.TYPE });
		boolean isSetBackgroundDataDone = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, isEnabledViaRcpApi);
			isSetBackgroundDataDone = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isSetBackgroundDataDone;
	}

	/**
	 * Forwards the flag to setUsbDebuggingEnabled(boolean).
	 */
	public boolean setUsbDebuggingEnabled(boolean isEnabledViaRcpApi) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setUsbDebuggingEnabled", new Class[] { Boolean.TYPE });
		boolean isSetUsbDebuggingEnabledDone = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, isEnabledViaRcpApi);
			isSetUsbDebuggingEnabledDone = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isSetUsbDebuggingEnabledDone;
	}

	/**
	 * Forwards the flag to setUsbMassStorage(boolean).
	 */
	public boolean setUsbMassStorage(boolean isEnabledViaRcpApi) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setUsbMassStorage", new Class[] { Boolean.TYPE });
		boolean isSetUsbMassStorageDone = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, isEnabledViaRcpApi);
			isSetUsbMassStorageDone = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isSetUsbMassStorageDone;
	}

	/**
	 * Forwards the flag to setUsbMediaPlayerAvailability(boolean).
	 */
	public boolean setUsbMediaPlayerAvailability(boolean isEnabledViaRcpApi) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setUsbMediaPlayerAvailability", new Class[] { Boolean.TYPE });
		boolean isSetUsbMediaPlayerAvailabilityDone = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, isEnabledViaRcpApi);
			isSetUsbMediaPlayerAvailabilityDone = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isSetUsbMediaPlayerAvailabilityDone;
	}

	/**
	 * Forwards the flag to setBluetoothTethering(boolean).
	 */
	public boolean setBluetoothTethering(boolean isEnabledViaRcpApi) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setBluetoothTethering", new Class[] { Boolean.TYPE });
		boolean isSetBluetoothTetheringDone = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, isEnabledViaRcpApi);
			isSetBluetoothTetheringDone = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isSetBluetoothTetheringDone;
	}

	/**
	 * Forwards the flag to setTethering(boolean); isTetheringEnabled above reads the corresponding
	 * state.
	 */
	public boolean setTethering(boolean isEnabledViaRcpApi) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "setTethering", new Class[] { Boolean.TYPE });
		boolean isSetTetheringDone = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, isEnabledViaRcpApi);
			isSetTetheringDone = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isSetTetheringDone;
	}

	/**
	 * No-argument query of isSdCardEnabled; the local's spelling has no effect, because only the
	 * string literal decides which method is found.
	 */
	public boolean isSdCardEnabled() {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(), "isSdCardEnabled", (Class[]) null);
		boolean isSdCardeEnabled = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method);
			isSdCardeEnabled = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return isSdCardeEnabled;
	}

	/**
	 * Forwards the flag to setUsbKiesAvailability(boolean) and returns false unless the reply's
	 * text is "true" in some letter case.
	 */
	public boolean setUsbKiesAvailability(boolean isEnabledViaRcpApi) {
		Method method = AMethod.getMethod(mPolicyInstance.getClass(),	"setUsbKiesAvailability", new Class[] { Boolean.TYPE });
		boolean setUsbKiesAvailabilityDone = false;
		try {
			Object invokeResult = AMethod.invokeMethod(mPolicyInstance, method, isEnabledViaRcpApi);
			setUsbKiesAvailabilityDone = Boolean.parseBoolean(invokeResult.toString());
		} catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
		return setUsbKiesAvailabilityDone;
	}

}
