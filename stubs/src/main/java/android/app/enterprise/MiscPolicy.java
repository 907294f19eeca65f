// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

import android.content.ComponentName;
import android.content.Context;

/**
 * The first SDK level's mixed policy. Camera, microphone, Wi-Fi and Bluetooth are the same device
 * states the restriction policy holds; certificates and encryption those of the security policy.
 */
public class MiscPolicy extends PolicyBase {
	private final RestrictionPolicy mRestriction;
	private final SecurityPolicy mSecurity;

	MiscPolicy(Context context, RestrictionPolicy restriction, SecurityPolicy security) {
		super(context);
		mRestriction = restriction;
		mSecurity = security;
	}

	/** The ringtone's bytes and their MIME type. */
	public synchronized void setRingerBytes(byte[] data, String mimeType) {
		// Both values are only stored here, while Samsung's sets them as the device's ringtone.
		put("Ringer", data);
		put("RingerType", mimeType);
	}

	/**
	 * Only stored; unlike on a Samsung device, the wallpaper does not change.
	 */
	public void setDefaultBackgroundBytes(byte[] data) { put("Wallpaper", data); }

	/** Null while no SIM change has been seen. */
	public SimChangeInfo getLastSimChangeInfo() { return (SimChangeInfo) get("SimChange"); }

	public boolean setBluetoothState(boolean enable) { return mRestriction.setBluetoothState(enable); }
	public boolean setWiFiState(boolean enable) { return mRestriction.setWiFiState(enable); }
	public boolean setCameraState(boolean enable) { return mRestriction.setCameraState(enable); }
	public boolean isCameraEnabled(boolean showMsg) { return mRestriction.isCameraEnabled(showMsg); }
	public boolean setMicrophoneState(boolean enable) { return mRestriction.setMicrophoneState(enable); }
	public boolean isMicrophoneEnabled(boolean showMsg) { return mRestriction.isMicrophoneEnabled(showMsg); }

	public void installCertificateWithType(String type, byte[] data) { mSecurity.installCertificateWithType(type, data); }
	public void setRequireDeviceEncryption(ComponentName admin, boolean require) { mSecurity.setRequireDeviceEncryption(admin, require); }
	public void setInternalStorageEncryption(boolean encrypt) { mSecurity.setInternalStorageEncryption(encrypt); }
	public void setRequireStorageCardEncryption(ComponentName admin, boolean require) { mSecurity.setRequireStorageCardEncryption(admin, require); }
	public void setExternalStorageEncryption(boolean encrypt) { mSecurity.setExternalStorageEncryption(encrypt); }
}
