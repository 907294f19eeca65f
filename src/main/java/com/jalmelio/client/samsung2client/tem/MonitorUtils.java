/*
 * Static methods that read through TelephonyInfo.instance() on every call. Until an instance
 * exists they return fallbacks: a subscriber with no IMSI, cell id -1 and an empty NetworkInfo.
 */
package com.jalmelio.client.samsung2client.tem;

import android.os.Environment;

import com.jalmelio.client.samsung2client.temdb.NetworkInfo;
import com.jalmelio.client.samsung2client.temdb.Subscriber;

import java.io.File;

/**
 * Context-free helpers for the monitors and network devices. Telephony values come from the
 * TelephonyInfo instance the service made; before that they read as unknown.
 */
public class MonitorUtils
{
	/**
	 * Roaming can be faked for tests with a file named "roaming" in the folder RoamingMonitor
	 * watches, <external storage>/JalmelioTest.
	 */
	public static boolean roamingTestFileExists()
	{
		File sdCard = Environment.getExternalStorageDirectory();
		// No external storage directory counts as no test file.
		return sdCard != null && new File(sdCard.getAbsolutePath() + "/JalmelioTest", "roaming").exists();
	}
	
	public static Subscriber getSubscriber()
	{
		TelephonyInfo info = TelephonyInfo.instance();
		if (info != null)
			return info.getSubscriber();
		Subscriber subscriber = new Subscriber();
		// The IMSI is set to null explicitly, so callers see no subscriber identity.
		subscriber.mImsi = null;
		return subscriber;
	}
	
	public static int getCellId()
	{
		TelephonyInfo info = TelephonyInfo.instance();
		return info != null ? info.getCellId() : -1;
	}
	
	/**
	 * Wi-Fi traffic is logged against the SIM's home network, not roaming.
	 */
	public static NetworkInfo getWifiNetworkInfo()
	{
		TelephonyInfo info = TelephonyInfo.instance();
		return info != null ? info.getNetworkInfo(true) : new NetworkInfo();
	}
}
