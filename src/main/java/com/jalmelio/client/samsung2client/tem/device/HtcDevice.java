/*
 * Fallback profile for any non-emulator build whose manufacturer is neither Samsung nor Motorola,
 * with one mobile and one WiMAX cellular interface.
 */
package com.jalmelio.client.samsung2client.tem.device;

import android.content.Context;
import android.net.ConnectivityManager;

import com.jalmelio.client.samsung2client.tem.LocationMonitor;
import com.jalmelio.client.samsung2client.tem.device.net.CellDataDevice;
import com.jalmelio.client.samsung2client.tem.device.net.WifiDevice;

public class HtcDevice extends AndroidDevice {
	
	public HtcDevice(final Context context, final LocationMonitor lm) {
		// Only the wimax0 entry can come out of getCellDataDevice's WiMAX branch; the Wi-Fi
		// candidates are probed in the order listed.
		super(context, new CellDataDevice[] { new CellDataDevice(context, "rmnet0", ConnectivityManager.TYPE_MOBILE, lm), 
											  new CellDataDevice(context, "wimax0", ConnectivityManager.TYPE_WIMAX, lm),},
					   new WifiDevice[] { new WifiDevice(context, "eth0", lm), 
								   		  new WifiDevice(context, "tiwlan0", lm), 
								   		  new WifiDevice(context, "wlan0", lm), });
	}
}
