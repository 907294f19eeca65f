// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

import android.content.Context;

/**
 * Device restrictions: hardware (camera, microphone, Wi-Fi, Bluetooth, SD card), tethering, USB
 * modes, NFC, backup, clipboard, settings, background data. All start allowed; the boolean
 * argument of the is* checks (whether to tell the user) changes nothing here.
 */
public class RestrictionPolicy extends PolicyBase {
	RestrictionPolicy(Context context) {
		super(context);
	}

	/**
	 * Every setter here only stores the state, and the checks read it back; unlike Samsung's, no
	 * hardware, port, network or feature is actually blocked or allowed on the device.
	 */
	public boolean setBluetoothState(boolean enable) { return put("Bluetooth", enable); }
	public boolean isBluetoothEnabled(boolean showMsg) { return is("Bluetooth", true); }
	public boolean setCameraState(boolean enable) { return put("Camera", enable); }
	public boolean isCameraEnabled(boolean showMsg) { return is("Camera", true); }
	public boolean setMicrophoneState(boolean enable) { return put("Microphone", enable); }
	public boolean isMicrophoneEnabled(boolean showMsg) { return is("Microphone", true); }
	public boolean setWiFiState(boolean enable) { return put("WiFi", enable); }
	public boolean isWiFiEnabled(boolean showMsg) { return is("WiFi", true); }
	public boolean setSdCardState(boolean enable) { return put("SdCard", enable); }
	public boolean isSdCardEnabled() { return is("SdCard", true); }
	public boolean setScreenCapture(boolean enable) { return put("ScreenCapture", enable); }
	public boolean isScreenCaptureEnabled() { return is("ScreenCapture", true); }
	public boolean isScreenCaptureEnabled(boolean showMsg) { return is("ScreenCapture", true); }
	public boolean setTethering(boolean enable) { put("UsbTethering", enable); put("WifiTethering", enable); return put("BluetoothTethering", enable); }
	public boolean isTetheringEnabled() { return isUsbTetheringEnabled() || isWifiTetheringEnabled() || isBluetoothTetheringEnabled(); }
	public boolean setUsbTethering(boolean enable) { return put("UsbTethering", enable); }
	public boolean isUsbTetheringEnabled() { return is("UsbTethering", true); }
	public boolean isUsbTetheringEnabled(boolean showMsg) { return is("UsbTethering", true); }
	public boolean setWifiTethering(boolean enable) { return put("WifiTethering", enable); }
	public boolean isWifiTetheringEnabled() { return is("WifiTethering", true); }
	public boolean isWifiTetheringEnabled(boolean showMsg) { return is("WifiTethering", true); }
	public boolean setBluetoothTethering(boolean enable) { return put("BluetoothTethering", enable); }
	public boolean isBluetoothTetheringEnabled() { return is("BluetoothTethering", true); }
	public boolean setEnableNFC(boolean enable) { return put("NFC", enable); }
	public boolean isNFCEnabled() { return is("NFC", true); }
	public boolean setBackup(boolean enable) { return put("Backup", enable); }
	public boolean isBackupAllowed(boolean showMsg) { return is("Backup", true); }
	public boolean setClipboardEnabled(boolean enable) { return put("Clipboard", enable); }
	public boolean isClipboardAllowed(boolean showMsg) { return is("Clipboard", true); }
	public boolean setAllowNonMarketApps(boolean allow) { return put("NonMarketApps", allow); }
	public boolean isNonMarketAppAllowed() { return is("NonMarketApps", true); }
	public boolean allowSettingsChanges(boolean allow) { return put("SettingsChanges", allow); }
	public boolean isSettingsChangesAllowed(boolean showMsg) { return is("SettingsChanges", true); }
	public boolean setBackgroundData(boolean enable) { return put("BackgroundData", enable); }
	public boolean isBackgroundDataEnabled() { return is("BackgroundData", true); }
	public boolean setUsbDebuggingEnabled(boolean enable) { return put("UsbDebugging", enable); }
	public boolean isUsbDebuggingEnabled() { return is("UsbDebugging", true); }
	public boolean setUsbMassStorage(boolean enable) { return put("UsbMassStorage", enable); }
	public boolean isUsbMassStorageEnabled(boolean showMsg) { return is("UsbMassStorage", true); }
	public boolean setUsbMediaPlayerAvailability(boolean enable) { return put("UsbMediaPlayer", enable); }
	public boolean isUsbMediaPlayerAvailable(boolean showMsg) { return is("UsbMediaPlayer", true); }
	public boolean setUsbKiesAvailability(boolean enable) { return put("UsbKies", enable); }
	public boolean isUsbKiesAvailable(boolean showMsg) { return is("UsbKies", true); }
}
