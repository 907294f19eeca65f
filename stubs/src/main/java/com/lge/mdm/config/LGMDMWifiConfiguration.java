package com.lge.mdm.config;

import android.net.wifi.WifiConfiguration;

/**
 * Stand-in for the LG device-management SDK (LG MDM): a Wi-Fi network as the LG manager takes it,
 * with the public fields of the platform's WifiConfiguration.
 */
public class LGMDMWifiConfiguration extends WifiConfiguration {
}
