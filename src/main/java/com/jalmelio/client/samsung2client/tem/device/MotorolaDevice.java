/*
 * Profile for Motorola builds, with two mobile-type cellular interfaces, ppp0 then rmnet0, and
 * three Wi-Fi candidates.
 */
package com.jalmelio.client.samsung2client.tem.device;

import android.content.Context;
import android.net.ConnectivityManager;

import com.jalmelio.client.samsung2client.tem.LocationMonitor;
import com.jalmelio.client.samsung2client.tem.device.net.CellDataDevice;
import com.jalmelio.client.samsung2client.tem.device.net.WifiDevice;

public class MotorolaDevice extends AndroidDevice {
	
	public MotorolaDevice(final Context context, final LocationMonitor lm) {
		// Neither cellular entry is WiMAX-typed, so outside the WiMAX branch getCellDataDevice
		// returns whichever of ppp0 or rmnet0 is up first.
		super(context, new CellDataDevice[] { new CellDataDevice(context, "ppp0", ConnectivityManager.TYPE_MOBILE, lm), 
											  new CellDataDevice(context, "rmnet0", ConnectivityManager.TYPE_MOBILE, lm), },
					   new WifiDevice[] { new WifiDevice(context, "eth0", lm), 
								   		  new WifiDevice(context, "tiwlan0", lm), 
								   		  new WifiDevice(context, "wlan0", lm), });
	}
}
