/*
 * Applies Bluetooth settings from a configuration file and offers static switches for the radio
 * and for device discovery. setConfiguration looks up two keys in the inherited hashMap, treats
 * the value "1" as on and anything else as off, and passes the result to setEnableBluetooth and
 * setEnableDiscovery. The adapter sits in one static field shared by every method. Each static
 * method fetches the default adapter when that field is still null, so they can be called without
 * setConfiguration having run. On a device with no adapter they only log, and the getters report
 * false.
 */
package com.jalmelio.client.samsung2client.core.request;

import android.bluetooth.BluetoothAdapter;

import com.jalmelio.client.samsung2client.core.ReadConfigFile;
import com.jalmelio.client.samsung2client.tools.ALog;

public class ConfigBluetooth extends ReadConfigFile {

  private static final String TAG = "Bluetooth";
  /**
   * Shared by all instances and static callers; it stays null on hardware without Bluetooth.
   */
  private static BluetoothAdapter m_BTA = null;

  public ConfigBluetooth(String filename) {
    super(filename);
  }

  public void setConfiguration() {

    String value = null;
    boolean enabled;
    // Refreshed every time here, unlike the lazy null checks in the static methods.
    m_BTA = BluetoothAdapter.getDefaultAdapter();

    if (hashMap.containsKey("AndroidBluetooth.EnableBluetooth")) {
      value = pullFromHash("AndroidBluetooth.EnableBluetooth");
      enabled = ((String) value).equals("1");
      setEnableBluetooth(enabled);
    }

    if (hashMap.containsKey("AndroidBluetooth.StartDiscovery")) {
      value = pullFromHash("AndroidBluetooth.StartDiscovery");
      enabled = ((String) value).equals("1");
      setEnableDiscovery(enabled);
    }
  }

  public static void setEnableBluetooth(boolean enabled) {
    ALog.i(TAG, "AndroidBluetooth.EnableBluetooth");
    int i;
    if (m_BTA == null)
      m_BTA = BluetoothAdapter.getDefaultAdapter();

    if (m_BTA != null) {
      ALog.i(TAG, "BluetoothAdapter != null");
      if (enabled) {
        m_BTA.enable();
        // Polls once a second while the adapter reports STATE_TURNING_ON, for at most 60 polls; an
        // interrupt is logged and the loop carries on, so the call can block for about a minute.
        for (i = 60; m_BTA.getState() == BluetoothAdapter.STATE_TURNING_ON
            && i > 0; i--) { // Max wait is 1 min
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            ALog.e(TAG, "InterruptedException: " + e.getMessage());
          }
          ALog.i(TAG, "Bluetooth turning on.");
        }
        ALog.i(TAG, "Bluetooth enabled");
      } else {
        m_BTA.disable();
        for (i = 60; m_BTA.getState() == BluetoothAdapter.STATE_TURNING_OFF
            && i > 0; i--) { // Max wait is 1 min
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            ALog.e(TAG, "InterruptedException: " + e.getMessage());
          }
          ALog.i(TAG, "Bluetooth turning off.");
        }
        ALog.i(TAG, "Bluetooth disabled");
      }
    } else {
      ALog.i(TAG, "BluetoothAdapter == null");
    }
    return;
  }

  public static boolean getEnableBluetooth() {
    boolean bluetoothEnabled = false;
    if (m_BTA == null)
      m_BTA = BluetoothAdapter.getDefaultAdapter();

    if (m_BTA != null) {
      bluetoothEnabled = m_BTA.isEnabled();
    }
    return bluetoothEnabled;
  }

  public static void setEnableDiscovery(boolean enabled) {
    ALog.i(TAG, "AndroidBluetooth.StartDiscovery");
    boolean temp;
    if (m_BTA == null)
      m_BTA = BluetoothAdapter.getDefaultAdapter();

    if (m_BTA != null) {
      ALog.i(TAG, "BluetoothAdapter != null");

      // A 10 ms pause comes before every discovery start or cancel.
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        ALog.e(TAG, "InterruptedException: " + e.getMessage());
      }
      if (enabled) {
        temp = m_BTA.startDiscovery();
        ALog.i(TAG, "Bluetooth starting discovery: " + temp);
      } else {
        m_BTA.cancelDiscovery();
        ALog.i(TAG, "Bluetooth canceling discovery");
      }
    } else {
      ALog.i(TAG, "BluetoothAdapter == null");
    }
    return;
  }

  public static boolean getEnableDiscovery() {
    boolean bluetoothDiscoverying = false;
    if (m_BTA == null)
      m_BTA = BluetoothAdapter.getDefaultAdapter();

    if (m_BTA != null) {
      bluetoothDiscoverying = m_BTA.isDiscovering();
    }
    return bluetoothDiscoverying;
  }
}
