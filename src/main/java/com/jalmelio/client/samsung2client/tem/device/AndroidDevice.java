/*
 * Picks a per-manufacturer device profile once and reports which of its cellular and Wi-Fi
 * interfaces is currently up. The static factory builds a single shared instance. Subclasses only
 * pass their interface lists to the constructor, which also merges them into one combined array.
 * Interface state comes from each device's isInterfaceUp, and the WiMAX check queries the system
 * connectivity and telephony services through the stored Context.
 */
package com.jalmelio.client.samsung2client.tem.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.jalmelio.client.samsung2client.tem.LocationMonitor;
import com.jalmelio.client.samsung2client.tem.TemLog;
import com.jalmelio.client.samsung2client.tem.TemLogLevel;
import com.jalmelio.client.samsung2client.tem.device.net.CellDataDevice;
import com.jalmelio.client.samsung2client.tem.device.net.NetworkDevice;
import com.jalmelio.client.samsung2client.tem.device.net.WifiDevice;

public abstract class AndroidDevice {
	/**
	 * Wi-Fi devices first, then cellular, each in constructor order; for example, an HtcDevice
	 * yields five entries, three Wi-Fi then two cellular.
	 */
	private final NetworkDevice[] mNetworkDevices;
	private final CellDataDevice[] mCellDataDevices;
	private final WifiDevice[] mWifiDevices;

	private Context mContext;	
	
	/**
	 * Only the first call builds the instance, so the context and monitor passed on later calls
	 * are ignored. The emulator test is an exact, case-sensitive match on the device name, and any
	 * manufacturer not matched falls through to HtcDevice.
	 */
	public static synchronized AndroidDevice instance(final Context context, final LocationMonitor lm) {
		if(instance == null) {
			TemLog.append("Device : " + Build.DEVICE, TemLogLevel.TemLog_Debug);
			TemLog.append("Manufacturer : " + Build.MANUFACTURER, TemLogLevel.TemLog_Debug);
			if(Build.DEVICE.equals("generic")) { 
				instance = new EmulatorDevice(context, lm);
			} else if(Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
				instance = new SamsungDevice(context, lm);
			} else if (Build.MANUFACTURER.equalsIgnoreCase("Motorola")) {
				instance = new MotorolaDevice(context, lm);
			} else {
				instance = new HtcDevice(context, lm);
			}
		}
		return instance;
	}
	
	private static AndroidDevice instance = null;

	protected AndroidDevice(final Context context, final CellDataDevice[] cellDataDevices, final WifiDevice[] wifiDevices) {
		mContext = context;
		mCellDataDevices = cellDataDevices;
		mWifiDevices = wifiDevices;
				
		mNetworkDevices = new NetworkDevice[mWifiDevices.length + mCellDataDevices.length];
		int pos = 0;
		for(NetworkDevice d : mWifiDevices) {
			mNetworkDevices[pos++] = d;
		}
		for(NetworkDevice d : mCellDataDevices) {
			mNetworkDevices[pos++] = d;
		}
	}
	
	/**
	 * Returns the internal array itself, not a copy.
	 */
	public NetworkDevice[] getNetworkDevices() {
		return mNetworkDevices;
	}
		
	/**
	 * Picks WiMAX entries only when WiMAX is reported active and non-WiMAX entries otherwise, then
	 * returns the first of that kind whose interface is up. It never falls back to the other kind,
	 * so null means nothing of the chosen kind is up.
	 */
	public CellDataDevice getCellDataDevice() {
		if (!Build.DEVICE.equalsIgnoreCase("generic") &&
			is4gWimaxActive()){
			//try to get WIMAX
			for(CellDataDevice d : mCellDataDevices) {
		        if(d.getType() == ConnectivityManager.TYPE_WIMAX) {
		        	if(d.isInterfaceUp()) { 
		        		return d;
		        	}
		        }
		    }			
		} else {
			//try to get non WIMAX
			for(CellDataDevice d : mCellDataDevices) {
		        if(d.getType() != ConnectivityManager.TYPE_WIMAX) {
		        	if(d.isInterfaceUp()) { 
		        		return d;
		        	}
		        }
		    }	
		}
		return null;
	}
	
	/**
	 * The first interface that is up, in the subclass's listed order, wins; null if none is up.
	 */
	public WifiDevice getWifiDevice() {
		for(WifiDevice d : mWifiDevices) {
	        if(d.isInterfaceUp()) { 
	        	return d;
	        }
	    }
		return null;
	}
	
	public boolean is4gWimaxActive() {
		boolean ret4gWimax = false;
		try
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);			
			//ActiveNetworkInfo values
			int activeNetworkInfoType = connectivityManager.getActiveNetworkInfo().getType();
			int activeNetworkInfoSubtype = connectivityManager.getActiveNetworkInfo().getSubtype();
			//TelephonyManager values
			TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);			
			int telManagerDataNetworkType = telManager.getNetworkType();
			// Compares the active network's type and subtype and the telephony network type
			// against fixed values; any exception while querying is logged and counts as not
			// active.
			if (activeNetworkInfoType == 6 &&
				activeNetworkInfoSubtype == 0 &&
				telManagerDataNetworkType == 6) {
				ret4gWimax = true;
			}						
		} catch (Exception ex) {
			TemLog.append("is4gWimaxActive exception: " + ex.getMessage(), TemLogLevel.TemLog_Debug);
			ret4gWimax = false;
		}		
		return ret4gWimax;
	}
}
