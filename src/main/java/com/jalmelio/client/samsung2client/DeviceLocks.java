/*
 * Keeps a process-wide partial wake lock and a Wi-Fi lock as static singletons, built lazily by
 * synchronized getters. Both locks are not reference-counted, so one release undoes any number of
 * acquires. Releasing also drops the reference, so the next acquire builds a fresh lock. Acquire
 * failures are logged rather than thrown.
 */
package com.jalmelio.client.samsung2client;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import com.jalmelio.client.samsung2client.tools.ALog;

public final class DeviceLocks {
    private static final String TAG = "Jalmelio";
    public static final String WAKE_LOCK_NAME_STATIC = "com.jalmelio.client.samsung2client.JALMELIOWakeStaticLOCK";
    public static final String WIFI_LOCK_NAME_STATIC = "com.jalmelio.client.samsung2client.JALMELIOWifiStaticLOCK";
    private static PowerManager.WakeLock wakeLockStatic = null;
    private static WifiManager.WifiLock wifiLockStatic = null;

    /**
     * Acquiring again while held is harmless because the lock is not reference-counted; any
     * exception from the system service is logged and swallowed.
     */
    public static void acquireWakeLock(Context context) {
        try {
            ALog.i(TAG, "Acquiring Wake Lock: " + WAKE_LOCK_NAME_STATIC);
            getWakeLock(context).acquire();
            ALog.i(TAG, "Wake lock acquired");
        } catch (Exception e) {
            ALog.e(TAG, "Exception: " + e.getMessage());
        }
    }

    public static void acquireWifiLock(Context context) {
        try {
            ALog.i(TAG, "Acquiring Wifi Lock: " + WIFI_LOCK_NAME_STATIC);
            getWifiLock(context).acquire();
            ALog.i(TAG, "Wifi lock acquired");
        } catch (Exception e) {
            ALog.e(TAG, "Exception: " + e.getMessage());
        }
    }

    public static void releaseWakeLock(Context context) {
        // Checking isHeld goes through the getter, so calling this with no existing lock creates
        // one just to find it unheld, and nothing is released.
        if (getWakeLock(context).isHeld()) {
            ALog.i(TAG, "Releasing Wake Lock: " + WAKE_LOCK_NAME_STATIC);
            // Release the lock
            getWakeLock(context).release();
            // Null out the wake lock to force a new one to be created if needed
            wakeLockStatic = null;
            ALog.i(TAG, "Wake lock released");
        }
    }

    public static void releaseWifiLock(Context context) {
        if (getWifiLock(context).isHeld()) {
            ALog.i(TAG, "Releasing Wifi Lock: " + WIFI_LOCK_NAME_STATIC);
            // Release the lock
            getWifiLock(context).release();
            // Null out the wifi lock to force a new one to be created if needed
            wifiLockStatic = null;
            ALog.i(TAG, "Wifi lock released");
        }
    }

    /**
     * Synchronized so concurrent first calls share one lock instead of creating two.
     */
    private synchronized static PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLockStatic == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_NAME_STATIC);
            // With reference counting off, one release call frees the lock however many times it
            // was acquired.
            wakeLockStatic.setReferenceCounted(false);
        }

        return wakeLockStatic;
    }

    private synchronized static WifiManager.WifiLock getWifiLock(Context context) {
        if (wifiLockStatic == null) {
            int lockType;

            // Use WIFI_MODE_FULL_HIGH_PERF to keep the wifi radio more awake
            // and connected for a longer period of time, but only from HONEYCOMB_MR1 and up.
            // Use just WIFI_MODE_FULL when on anything before HONEYCOMB_MR1
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                lockType = WifiManager.WIFI_MODE_FULL_HIGH_PERF;
            else
                lockType = WifiManager.WIFI_MODE_FULL;

            // The lock type chosen above is fixed at creation; a new type is only picked after a
            // release has cleared the stored lock.
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiLockStatic = manager.createWifiLock(lockType, WIFI_LOCK_NAME_STATIC);
            wifiLockStatic.setReferenceCounted(false);
        }

        return wifiLockStatic;
    }
}
