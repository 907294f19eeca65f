/*
 * Collects Wi-Fi settings from a series of setter calls into one LG MDM Wi-Fi configuration.
 * postParseProcessing then hands that configuration to addNetwork, which either adds it as a new
 * network or updates a saved network with a matching SSID through the LG MDM manager. The setters
 * and addNetwork share the mLGMDMWifiConfig instance, the security name in mSecurity and the
 * bWifiConfigPresent flag, so the setters must run before postParseProcessing. addNetwork
 * normalizes the SSID, fills the protocol and cipher bit sets for the chosen security type, and
 * restarts Wi-Fi after an update.
 */
package com.jalmelio.client.samsung2client.LG;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.lge.mdm.LGMDMManager;
import com.lge.mdm.config.LGMDMWifiConfiguration;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LGWifiPolicy extends LGPolicyBase {
    private static final String TAG = "LG";
    private LGMDMManager mLGMDMManager = null;
    private LGMDMWifiConfiguration mLGMDMWifiConfig = null;
    /**
     * Taken from the application context when the object is created, not from the constructor's
     * context argument; it lists saved networks and toggles Wi-Fi.
     */
    private WifiManager mWifiManager = (WifiManager)Jalmelio.getAppContext().getSystemService(Context.WIFI_SERVICE);
    /**
     * Set by every setter that runs while supported; addNetwork returns -3 without touching
     * anything when it is false.
     */
    private boolean bWifiConfigPresent = false;
    /**
     * Compared case-insensitively in addNetwork against None, WEP, WPA/WPA2 PSK and 802.1x
     * Enterprise; any other value leaves every security bit set empty.
     */
    private String mSecurity = null;
    
    public static final int CERTIFICATE_SECURITY_LEVEL_LOW = 0;
    public static final int CERTIFICATE_SECURITY_LEVEL_HIGH= 1;
    public static final int SECURITY_LEVEL_OPEN = 0;
    public static final int SECURITY_LEVEL_WEP = 1;
    public static final int SECURITY_LEVEL_WPA = 2;
    public static final int SECURITY_LEVEL_EAP_LEAP = 3;
    public static final int SECURITY_LEVEL_EAP_FAST = 4;
    public static final int SECURITY_LEVEL_EAP_PEAP = 5;
    public static final int SECURITY_LEVEL_EAP_TTLS = 6;
    public static final int SECURITY_LEVEL_EAP_TLS = 7;
    
    
    public LGWifiPolicy(final Context context) {
        
        // bSupported becomes true only when both the manager and a fresh Wi-Fi configuration are
        // obtained; errors, including a missing LG library, are logged and leave it false.
        bSupported = false;
        
        try {
        mLGMDMManager = LGMDMManager.getInstance();
        mLGMDMWifiConfig = new LGMDMWifiConfiguration();
        
        if(mLGMDMManager != null && mLGMDMWifiConfig != null) {
            bSupported = true;
        }
        }
        catch(NullPointerException e) {
            ALog.e(TAG, "NullPointerException(WifiPolicy): ", e);
        }
        catch(NoClassDefFoundError e) {
            ALog.e(TAG, "NoClassDefFoundError: " + e.getMessage());
        }
        catch(Exception e) {
            ALog.e(TAG, "Exception(WifiPolicy): ", e);
        }
        catch (Throwable t){
            ALog.e(TAG, "Throwable: ",t);
        }   
    }

	public void setSSID(final String ssid){
        if(isSupported()){
            bWifiConfigPresent = true;
            // Stored raw; quoting or stripping of a 0x prefix happens later in addNetwork.
            mLGMDMWifiConfig.SSID = ssid;
        }
    }
    
    public void setHiddenSSID(final boolean flag){
        if(isSupported()){
            bWifiConfigPresent = true;
            mLGMDMWifiConfig.hiddenSSID = flag;
        }
    }
    
    public void setSecurity(final String security){
        if(isSupported()){
            bWifiConfigPresent = true;
            // Only the name is kept here; the matching bits are applied in addNetwork.
            mSecurity = security;
        }
    }
    
    public void setPreSharedKey(final String presharedKey) {
        if (isSupported()) {
            bWifiConfigPresent = true;
            mLGMDMWifiConfig.preSharedKey = presharedKey;
        }
    }
    
    public void postParseProcessing() {
        if(isSupported()){
            // addNetwork runs only when an SSID was set, and its result code is only logged, not
            // returned.
            if(mLGMDMWifiConfig.SSID != null){
                    int m_addNetworkReturnVal = addNetwork(mLGMDMWifiConfig,mSecurity,bWifiConfigPresent);
                    ALog.i(TAG, "addnetwork() return value: " + m_addNetworkReturnVal);
            }
            else{
                ALog.i(TAG,"SSID was null");
            }
        }
    }
    

    /**
     * Returns -3 when no setter ran, -4 when an empty key is given for a secured network, the
     * manager's new ID (or -1 on failure) for a new network, and -2 after updating a saved one. It
     * changes m in place, including the SSID quoting, the bit sets and the key quoting.
     */
    public int addNetwork(final LGMDMWifiConfiguration m, final String m_Security, final boolean m_wifiConfigPresent){
        int m_NetworkID;
        int m_Update;
        boolean m_newNetwork = false;
        List<WifiConfiguration> config =null;
        
        if(!m_wifiConfigPresent){
            m_NetworkID = -3;
        }else if(m.preSharedKey != null && m.preSharedKey.length()<=0 && !m_Security.equalsIgnoreCase("None")){
            m_NetworkID = -4;
        }
        else{
            // -2 stays the result when a saved network matches, and that value selects the update
            // branch below.
            m_NetworkID = -2;
        
            m_newNetwork = true;
                config = mWifiManager.getConfiguredNetworks();
                if (config == null) {
                    config = java.util.Collections.emptyList();
                }
                for (WifiConfiguration c : config) {
                    ALog.i(TAG,"c.SSID: " +c.SSID+" m.SSID: "+m.SSID);
                    // Matches when the saved SSID equals m.SSID as given, equals it wrapped in
                    // quotes, or equals it minus its first two characters, all ignoring case; for
                    // example, "Office" matches saved "\"Office\"" and "0x4F66" matches saved
                    // "4F66". When several match, the last one wins.
                    if (c.SSID.equalsIgnoreCase(m.SSID) || 
                            c.SSID.equalsIgnoreCase("\"".concat(m.SSID).concat("\"")) ||
                            (m.SSID.length() >= 2 && c.SSID.equalsIgnoreCase(m.SSID.substring(2)))) {
                        ALog.i(TAG,"newNetwork = false NetworkID = " +c.networkId);
                        // Copies the saved ID so that updateWifiNetwork targets that entry.
                        m.networkId = c.networkId;
                        m_newNetwork = false;
                    }
                }
                
                if (m.SSID.charAt(0) == '\"'  && m.SSID.charAt(m.SSID.length() - 1) == '\"'){
                    //the SSID is completely surrounded by quotations
                }
                
                // A 0x prefix followed only by hex digits is stored bare; anything else is wrapped
                // in quotes, including "0x" alone, since isHex("") is false. For example, "Office"
                // becomes "\"Office\"".
                if (m.SSID.startsWith("0x") && isHex(m.SSID.substring(2))) {// This is a hex digits SSID
                    m.SSID = m.SSID.substring(2);
                } else {
                    m.SSID = "\""+ m.SSID + "\"";
                }
                
                m.priority = 40;
                // Cleared first, so only the bits chosen for the current security type are set,
                // even if m carries bits from an earlier call.
                m.allowedAuthAlgorithms.clear();
                m.allowedKeyManagement.clear();
                m.allowedGroupCiphers.clear();
                m.allowedProtocols.clear();
                m.allowedPairwiseCiphers.clear();

                if(m_Security.equalsIgnoreCase("None")){
                    m.allowedKeyManagement.set(0);
                    m.allowedProtocols.set(1);
                    m.allowedProtocols.set(0);
                    m.allowedPairwiseCiphers.set(2);
                    m.allowedPairwiseCiphers.set(1);
                    m.allowedGroupCiphers.set(0);
                    m.allowedGroupCiphers.set(1);
                    m.allowedGroupCiphers.set(3);
                    m.allowedGroupCiphers.set(2);
                }
                else if(m_Security.equalsIgnoreCase("WEP")){
                    m.allowedKeyManagement.set(0);
                    m.allowedProtocols.set(1);
                    m.allowedProtocols.set(0);
                    m.allowedAuthAlgorithms.set(0);
                    m.allowedAuthAlgorithms.set(1);
                    m.allowedPairwiseCiphers.set(2);
                    m.allowedPairwiseCiphers.set(1);
                    m.allowedGroupCiphers.set(0);
                    m.allowedGroupCiphers.set(1);
                    // An all-hex key is used as-is and any other key is quoted; for example,
                    // "A1B2C3D4E5" stays as it is while "secret" becomes "\"secret\"". The key
                    // goes in slot 0, which is also the transmit index.
                    if (isHex(m.preSharedKey)) {
                            m.wepKeys[0] = m.preSharedKey;
                    }
                    else{
                            m.wepKeys[0]  = "\"".concat(m.preSharedKey).concat("\"");
                    }
                    m.wepTxKeyIndex  = 0;               
                }
                else if(m_Security.equalsIgnoreCase("WPA/WPA2 PSK")){
                    m.allowedProtocols.set(1);
                    m.allowedProtocols.set(0);
                    m.allowedKeyManagement.set(1);
                    m.allowedPairwiseCiphers.set(2);
                    m.allowedPairwiseCiphers.set(1);
                    m.allowedGroupCiphers.set(0);
                    m.allowedGroupCiphers.set(1);
                    m.allowedGroupCiphers.set(3);
                    m.allowedGroupCiphers.set(2);
                    m.preSharedKey = "\"".concat(m.preSharedKey).concat("\"");
                }
                else if(m_Security.equalsIgnoreCase("802.1x Enterprise")){
                    m.allowedKeyManagement.set(3);
                    m.allowedKeyManagement.set(2);
                    m.allowedGroupCiphers.set(3);
                    m.allowedGroupCiphers.set(2);
                    m.allowedGroupCiphers.set(1);
                    m.allowedGroupCiphers.set(0);
                    m.allowedPairwiseCiphers.set(2);
                    m.allowedPairwiseCiphers.set(1);
                    m.allowedProtocols.set(1);
                    m.allowedProtocols.set(0);
                    // An enterprise setup may have no key, so the key is quoted only when present.
                    if (m.preSharedKey != null) {
                        m.preSharedKey = "\"".concat(m.preSharedKey).concat("\"");
                    }
                }
                
              // Only unmatched networks are added; a matched network keeps ID -2.
              if (m_newNetwork) {
                  m_NetworkID = mLGMDMManager.addWifiNetwork(m);
              }
              if (m_NetworkID == -1) {
                  ALog.i(TAG,"Could not create wifi configuration\n");
              }else if (-2==m_NetworkID && !m_newNetwork) {
                  mLGMDMManager.enableWifiNetwork(m_NetworkID,false);
                  m_Update = mLGMDMManager.updateWifiNetwork(m);
                  if (-1 == m_Update) {
                    ALog.i(TAG,"Could not update network configuration\n");
                  }
                  else {
                    ALog.i(TAG,"Updated network configuration for network ID: "+m_Update);
                  }
                // Restart Wi-Fi, waiting up to 5 seconds for each state change
                if (mWifiManager.isWifiEnabled()) {
                        // Runs only when Wi-Fi was on, so a device with Wi-Fi off stays off.
                        mWifiManager.setWifiEnabled(false);
                        // Each pass sleeps one second only while the target state is not yet
                        // reached, and the loop does not break early. The wait therefore stays
                        // under about five seconds, and execution continues even if the state
                        // never arrives.
                        for(int i=0; i < 5; i++){
                            if(mWifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED){
                                try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					ALog.e(TAG, "InterruptedException: " + e.getMessage());
				}
                            }
                        }
                        mWifiManager.setWifiEnabled(true);
                        for(int i=0; i < 5; i++){
                            if(mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED){
                                try {
                            	    Thread.sleep(1000L);
                                } catch (InterruptedException e) {
                                    ALog.e(TAG, "InterruptedException: " + e.getMessage());
                                }
                            }
                        }
                }
              } else {
                  // Reached for a newly added network: it is enabled with false as the second
                  // argument and the configuration is saved, and both results are only logged.
                  ALog.d(TAG, "Enabled: "+mLGMDMManager.enableWifiNetwork(m_NetworkID, false));
                  ALog.d(TAG, "Saved: "+mLGMDMManager.saveWifiConfiguration());
              }
              clearConfigPresentFlag(m_wifiConfigPresent);
        }
     return m_NetworkID;
    }

    
    private boolean isHex(final String value) {
        boolean bHex = false;
        Pattern pattern = Pattern.compile("[a-fA-F0-9]");
        
        // Returns true only for a non-empty string whose every character is 0-9, a-f or A-F,
        // stopping at the first other character; for example, "0F" gives true, "0G" false and ""
        // false.
        for (int i = 0; i < value.length(); i++) {
            Matcher matcher = pattern.matcher(value.substring(i,i+1));
            
            if (!matcher.matches()) {
                bHex = false;
                break;
            }
            else {
                bHex = true;
            }
        }
        
        return bHex;
    }
    
 private boolean clearConfigPresentFlag( boolean m_wifiConfigPresent){
        
        // Returns false for either input.
        if(m_wifiConfigPresent) m_wifiConfigPresent = false;
        return m_wifiConfigPresent;
    }
}
