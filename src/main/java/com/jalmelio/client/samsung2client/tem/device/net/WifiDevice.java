/*
 * Supplies the Wi-Fi details for NetworkDevice. The name is the connected network's SSID, the
 * bearer type is fixed, and network info comes from MonitorUtils rather than from the WifiManager
 * held here.
 */
package com.jalmelio.client.samsung2client.tem.device.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jalmelio.client.samsung2client.tem.LocationMonitor;
import com.jalmelio.client.samsung2client.tem.MonitorUtils;
import com.jalmelio.client.samsung2client.temdb.NetworkInfo;

public class WifiDevice extends NetworkDevice
{
    private static final int WLAN = 8;
    private WifiManager mWifiManager;

    public WifiDevice(Context context, String deviceName, LocationMonitor locationMonitor)
    {
        super(context, deviceName, locationMonitor);
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public String getApn()
    {
       return null;
    }
    
    /*
     * Returns wifi SSID
     */
    @Override
    public String getName()
    {
    	// Connection info is read again on each call, so the name follows whichever network is
    	// joined at that moment, not the one joined at construction.
    	WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }
    
    @Override
    public int getBearerType()
    {
        return WLAN;
    }
    
    /*
     * Returns wifi network info
     */
    @Override
    public NetworkInfo getNetworkInfo()
    {
    	return MonitorUtils.getWifiNetworkInfo();
    }
    
}
