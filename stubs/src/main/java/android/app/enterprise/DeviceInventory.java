// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

/** What the device knows of itself, read from Build and the storage it has. */
public class DeviceInventory extends PolicyBase {
	DeviceInventory(Context context) {
		super(context);
	}

	private static String bytes(java.io.File dir, boolean available) {
		try {
			StatFs fs = new StatFs(dir.getPath());
			return Long.toString(available ? fs.getAvailableBytes() : fs.getTotalBytes());
		} catch (Exception e) {
			return "0";
		}
	}

	public String getTotalCapacityExternal() { return bytes(Environment.getExternalStorageDirectory(), false); }
	public String getAvailableCapacityExternal() { return bytes(Environment.getExternalStorageDirectory(), true); }
	public String getTotalCapacityInternal() { return bytes(Environment.getDataDirectory(), false); }
	public String getAvailableCapacityInternal() { return bytes(Environment.getDataDirectory(), true); }
	public String getModelName() { return Build.MODEL; }
	public String getModelNumber() { return Build.PRODUCT; }
	public String getDeviceName() { return Build.DEVICE; }
	public String getPlatformVersionName() { return Build.VERSION.CODENAME; }
	public int getPlatformSDK() { return Build.VERSION.SDK_INT; }
	public String getDeviceOS() { return "Android"; }
	public String getDeviceOSVersion() { return Build.VERSION.RELEASE; }
	public String getDevicePlatform() { return Build.HARDWARE; }
	public boolean isDeviceSecure() {
		return ((android.app.KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure();
	}
	public boolean isDeviceLocked() {
		return ((android.app.KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
	}
	public String getDeviceMaker() { return Build.MANUFACTURER; }
	public String getPlatformVersion() { return Build.VERSION.RELEASE; }
	public String getSerialNumber() { return Build.SERIAL; }
	public String getModemFirmware() { return Build.getRadioVersion(); }
}
