/*
 * Profile for Samsung builds, with one mobile cellular interface, pdp0, and Wi-Fi candidates
 * probed as eth0, tiwlan0, wlan0.
 */
package com.jalmelio.client.samsung2client.tem.device;

import android.content.Context;
import android.net.ConnectivityManager;

import com.jalmelio.client.samsung2client.tem.LocationMonitor;
import com.jalmelio.client.samsung2client.tem.device.net.CellDataDevice;
import com.jalmelio.client.samsung2client.tem.device.net.WifiDevice;

public class SamsungDevice extends AndroidDevice {
	
	public SamsungDevice(final Context context, final LocationMonitor lm) {
		// With no WiMAX entry, getCellDataDevice can only return pdp0, and only outside the WiMAX
		// branch while pdp0 is up.
		super(context, new CellDataDevice[] { new CellDataDevice(context, "pdp0", ConnectivityManager.TYPE_MOBILE, lm),},
					   new WifiDevice[] { new WifiDevice(context, "eth0", lm), 
								   		  new WifiDevice(context, "tiwlan0", lm), 
								   		  new WifiDevice(context, "wlan0", lm), });
	}
}
