/*
 * Reads device identity and lock state from Android system services. Each method stands alone and
 * either fills a caller's StringBuilder or returns a String, using the application context taken
 * when the object is built.
 */
package com.jalmelio.client.samsung2client.core.request;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.tools.ALog;

/**
 * Device identity and lock state for the Hello node name and the inventory scan.
 */
public class DeviceSettings
{
	private static final String TAG = "Requests";
	/**
	 * Taken from Jalmelio when the object is created, so Jalmelio must already hold its context. A
	 * null context would make getDeviceId and getPatternLockStatus throw.
	 */
	private Context m_ctx = Jalmelio.getAppContext();

	/**
	 * Appends the phone's IMEI/MEID, or the Android id when there is none. False when neither is
	 * known.
	 */
	public boolean getDeviceId(StringBuilder out)
	{
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) m_ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
				id = tm.getDeviceId();
		} catch (SecurityException e) {
			ALog.d(TAG, "DeviceSettings.getDeviceId " + e);
		}
		if (id == null || id.length() == 0)
			id = Settings.Secure.getString(m_ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0)
			return false;
		// The builder is written only on success, so a false return leaves out unchanged.
		out.append(id);
		return true;
	}

	/** The hardware serial number, or null when the device does not report one. */
	public String GetUniqueIdentifier()
	{
		String serial = Build.SERIAL;
		// Build.UNKNOWN is the platform's placeholder for a value it cannot read, so it is treated
		// like a missing serial.
		if (serial == null || serial.length() == 0 || serial.equals(Build.UNKNOWN))
			return null;
		return serial;
	}

	/** Appends "Enabled" when the lock screen is secured (pattern, PIN or password), else "Disabled". */
	public boolean getPatternLockStatus(StringBuilder out)
	{
		KeyguardManager km = (KeyguardManager) m_ctx.getSystemService(Context.KEYGUARD_SERVICE);
		if (km == null)
			return false;
		out.append(km.isKeyguardSecure() ? "Enabled" : "Disabled");
		return true;
	}
}
