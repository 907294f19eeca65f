package com.jalmelio.client.samsung2client;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Base for JalmelioAPI that supplies one process-wide partial wake lock. onHandleIntent does
 * nothing.
 */
public class JalmelioAPIIntentService extends IntentService {

    public static final String WAKE_LOCK_NAME_STATIC = "com.jalmelio.client.samsung2client.APIWakeStaticLOCK";
    private static PowerManager.WakeLock wakeLockStatic = null;

    public JalmelioAPIIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
            
    }

    /**
     * Acquire the static wake lock
     * 
     * @param context
     */
    public static void acquireStaticLock(Context context) {
            // Acquires only when the lock is not held, so repeated calls leave a single hold that
            // one release frees.
            if (!getWakeLock(context).isHeld())
            {
                    getWakeLock(context).acquire();
            }
    }
    /**
     * Release the static wake lock
     * 
     * @param context
     */
    public static void releaseStaticLock(Context context) {
            if (getWakeLock(context).isHeld())
            {
                    getWakeLock(context).release();
            }
    }
    /**
     * Get the static wake lock object for the system.
     * 
     * @param context
     * @return the shared partial wake lock
     */
    synchronized private static PowerManager.WakeLock getWakeLock(Context context) {
            // Created lazily once and shared by all callers. The method is synchronized, so
            // concurrent first calls get the same lock. PARTIAL_WAKE_LOCK keeps the CPU running
            // with the screen off.
            if (wakeLockStatic == null) {
                    PowerManager mgr = (PowerManager) context
                                    .getSystemService(Context.POWER_SERVICE);
                    wakeLockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                                    WAKE_LOCK_NAME_STATIC);
                    wakeLockStatic.setReferenceCounted(true);
            }
            
            return (wakeLockStatic);
    }

}
