/*
 * Emulator profile with no cellular interfaces and a single Wi-Fi candidate, eth0, so
 * getCellDataDevice always returns null here.
 */
package com.jalmelio.client.samsung2client.tem.device;

import android.content.Context;

import com.jalmelio.client.samsung2client.tem.LocationMonitor;
import com.jalmelio.client.samsung2client.tem.device.net.CellDataDevice;
import com.jalmelio.client.samsung2client.tem.device.net.WifiDevice;

public class EmulatorDevice extends AndroidDevice {
	
	public EmulatorDevice(final Context context, final LocationMonitor lm) {
		super(context, new CellDataDevice[] {  }, 
					   new WifiDevice[] { new WifiDevice(context, "eth0", lm), });
	}
}
