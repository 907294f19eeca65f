/*
 * Turns Wi-Fi settings from a configuration file into a saved network profile. setConfiguration
 * reads keys from the inherited hashMap, can switch Wi-Fi on or off, and stores the SSID, hidden
 * flag, security type and key in fields, marking that a network setting was seen. addNetwork must
 * run after it: it finds a stored profile with a matching SSID or builds a new one, then fills in
 * key management and cipher sets for the security type. A new profile is added and enabled; an
 * existing one is updated, re-enabled and Wi-Fi is cycled. Once addNetwork completes, the present
 * flag is cleared, so a repeat call returns at once until setConfiguration sees another network
 * key.
 */
package com.jalmelio.client.samsung2client.core.request;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.core.ReadConfigFile;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigWifi extends ReadConfigFile {

  private static final String TAG = "Wifi";
  /**
   * Set by any SSID, hidden, security or key entry; addNetwork does nothing while it is false.
   */
  private boolean m_wifiConfigPresent;
  private String m_ssid;
  private boolean m_hidden;
  private String m_security;
  private String m_password;
  private WifiManager m_wifiManager;

  public ConfigWifi(String file) {
    super(file);
    m_wifiConfigPresent = false;
    m_ssid = "";
    m_hidden = false;
    m_security = "";
    m_password = "";
    // Looked up once, when the object is built, from the context Jalmelio.getAppContext returns,
    // and reused by both public methods.
    m_wifiManager = (WifiManager) Jalmelio.getAppContext().getSystemService(
        Context.WIFI_SERVICE);
  }

  public void setConfiguration() {
    String value = null;
    int j;

    if (hashMap.containsKey("AndroidWiFi.EnableWifi")) {
      value = pullFromHash("AndroidWiFi.EnableWifi");

      // Any value other than "1" turns Wi-Fi off.
      m_wifiManager.setWifiEnabled(((String) value).equals("1"));

      // Always makes five passes, sleeping one second on each pass where Wi-Fi is not yet enabled,
      // so the wait is at most about five seconds.
      for (j = 0; j < 5; j++) {
        if (m_wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            ALog.e(TAG, "InterruptedException: " + e.getMessage());
          }
        }
      }
    }
    if (hashMap.containsKey("AndroidWiFi.WiFiSSID")) {
      value = pullFromHash("AndroidWiFi.WiFiSSID");
      setConfigPresentFlag();
      m_ssid = value;
    }
    if (hashMap.containsKey("AndroidWiFi.HiddenSSID")) {
      value = pullFromHash("AndroidWiFi.HiddenSSID");
      setConfigPresentFlag();
      // Set hidden flag
      m_hidden = ((String) value).equals("1");
    }
    if (hashMap.containsKey("AndroidWiFi.WiFiSecurity")) {
      value = pullFromHash("AndroidWiFi.WiFiSecurity");
      setConfigPresentFlag();
      m_security = value;
    }
    // Check what key type exists and pull that
    if (hashMap.containsKey("AndroidWiFi.WiFiSharedKey")
        || hashMap.containsKey("AndroidWiFi.WiFiPreSharedKey")) {
      value = pullFromHash(hashMap.containsKey("AndroidWiFi.WiFiSharedKey")
          ? "AndroidWiFi.WiFiSharedKey" : "AndroidWiFi.WiFiPreSharedKey");
      setConfigPresentFlag();
      m_password = value;
    }

    if (hashMap.containsKey("AndroidWiFi.WiFiWEPKey1")) {
      value = pullFromHash("AndroidWiFi.WiFiWEPKey1");
      setConfigPresentFlag();
      m_password = value;
    }
  }

  /**
   * True only for a non-empty string made entirely of 0-9, a-f and A-F, tested one character at a
   * time: "" gives false, "1aF" gives true, and "1g" fails at its second character.
   */
  private boolean isHex(String value) {
    boolean bHex = false;
    Pattern p = Pattern.compile("[a-fA-F0-9]");
    for (int i = 0; i < value.length(); i++) {
      Matcher m = p.matcher(value.substring(i, i + 1));

      if (m.matches() == false) {// Char not Hex
        return false;
      } else
        bHex = true;
    }

    return bHex;
  }

  public void addNetwork() {
    // Exit if there was no configuration parameters
    if (m_wifiConfigPresent == false) {
      return;
    }
    // Without a key, only the "None" security type, in any letter case, may go on.
    if ((m_password.length() <= 0)
        && (m_security.equalsIgnoreCase("None") == false)) {
      return;
    }

    WifiConfiguration config = null;
    boolean newNetwork = false;

    List<WifiConfiguration> configurations = m_wifiManager
        .getConfiguredNetworks();

    // A stored profile matches when its SSID equals the configured one as it stands, wrapped in
    // double quotes, or, for a value starting with 0x, with that prefix removed; all three tests
    // ignore case. For m_ssid Lab, a stored SSID of Lab inside double quotes matches.
    if (configurations != null)
    for (WifiConfiguration c : configurations) {
      if (c.SSID.equalsIgnoreCase(m_ssid)) {
        config = c;
        break;
      } else if (c.SSID.equalsIgnoreCase("\"".concat(m_ssid).concat("\""))) {
        config = c;
        break;
      } else if (m_ssid.startsWith("0x")
          && c.SSID.equalsIgnoreCase(m_ssid.substring(2))) {
        config = c;
        break;
      }
    }

    if (config == null) {
      config = new WifiConfiguration();
      newNetwork = true;
    }

    if ((m_ssid.charAt(0) == '"')
        && (m_ssid.charAt(m_ssid.length() - 1) == '"')) {
    }

    // Check for 0x prefix, if found then Hex SSID string supplied and strip off
    // prefix
    if (m_ssid.startsWith("0x") == true && isHex(m_ssid.substring(2)) == true) {
      config.SSID = m_ssid.substring(2);
    } else
      config.SSID = "\"" + m_ssid + "\"";

    // Status and priority are reset and every allowed-set is cleared, so a reused profile keeps no
    // cipher, protocol or algorithm bits from its earlier settings.
    config.status = WifiConfiguration.Status.DISABLED;
    config.priority = 40;

    config.allowedAuthAlgorithms.clear();
    config.allowedKeyManagement.clear();
    config.allowedGroupCiphers.clear();
    config.allowedProtocols.clear();
    config.allowedPairwiseCiphers.clear();

    config.hiddenSSID = m_hidden;

    // Security is matched, ignoring case, against four names; any other value leaves every
    // allowed-set empty and sets no key.
    if (m_security.equalsIgnoreCase("None") == true) {

      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
      config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
      config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
      config.allowedPairwiseCiphers
          .set(WifiConfiguration.PairwiseCipher.CCMP);
      config.allowedPairwiseCiphers
          .set(WifiConfiguration.PairwiseCipher.TKIP);
      config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
      config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
      config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
      config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

    } else if (m_security.equalsIgnoreCase("WEP") == true) {
      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
      config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
      config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
      config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
      config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
      config.allowedPairwiseCiphers
          .set(WifiConfiguration.PairwiseCipher.CCMP);
      config.allowedPairwiseCiphers
          .set(WifiConfiguration.PairwiseCipher.TKIP);
      config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
      config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
      // A key made only of hex digits is stored as it is and anything else inside double quotes;
      // A1B2C3D4E5 stays bare, while secret becomes a quoted string.
      if (isHex(m_password) == true) {
        config.wepKeys[0] = m_password;
      } else
        config.wepKeys[0] = "\"".concat(m_password).concat("\"");
      config.wepTxKeyIndex = 0;

    } else if (m_security.equalsIgnoreCase("WPA/WPA2 PSK") == true) {

      config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
      config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
      config.allowedPairwiseCiphers
          .set(WifiConfiguration.PairwiseCipher.CCMP);
      config.allowedPairwiseCiphers
          .set(WifiConfiguration.PairwiseCipher.TKIP);
      config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
      config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
      config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
      config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
      // The passphrase is always wrapped in double quotes here, with no hex check.
      config.preSharedKey = "\"".concat(m_password).concat("\"");

    } else if (m_security.equalsIgnoreCase("802.1x Enterprise") == true) {

      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
      config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
      config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
      config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
      config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
      config.allowedPairwiseCiphers
          .set(WifiConfiguration.PairwiseCipher.CCMP);
      config.allowedPairwiseCiphers
          .set(WifiConfiguration.PairwiseCipher.TKIP);
      config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
      config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
      config.preSharedKey = "\"".concat(m_password).concat("\"");
    }

    // -2 stays only when newNetwork is false and selects the update branch; after addNetwork, -1
    // means the profile could not be created and any other value is its id.
    int networkID = -2;
    if (newNetwork) {
      networkID = m_wifiManager.addNetwork(config);
    }
    if (networkID == -1) {
      ALog.i(TAG, "Could not create wifi configuration\n");
    } else if (networkID == -2) {
      m_wifiManager.updateNetwork(config);
      m_wifiManager.enableNetwork(config.networkId, false);
      m_wifiManager.saveConfiguration();
      // The network already existed; restart Wi-Fi
      if (m_wifiManager.isWifiEnabled()) {
        m_wifiManager.setWifiEnabled(false);
        int i;
        for (i = 0; i < 5; i++) {
          if (m_wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED) {
            try {
              Thread.sleep(1000);
            } catch (InterruptedException e) {
              ALog.e(TAG, "InterruptedException: " + e.getMessage());
            }
          }
        }
        m_wifiManager.setWifiEnabled(true);
        for (i = 0; i < 5; i++) {
          if (m_wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            try {
              Thread.sleep(1000);
            } catch (InterruptedException e) {
              ALog.e(TAG, "InterruptedException: " + e.getMessage());
            }
          }
        }
      }
    } else {
      m_wifiManager.enableNetwork(networkID, false);
      m_wifiManager.saveConfiguration();
    }
    // Reached only when a profile was built; the early returns above leave the flag set.
    clearConfigPresentFlag();
  }

  private void setConfigPresentFlag() {
    if (m_wifiConfigPresent == false) {
      m_wifiConfigPresent = true;
    }
  }

  private void clearConfigPresentFlag() {
    if (m_wifiConfigPresent == true)
      m_wifiConfigPresent = false;

  }
}
