/*
 * An IntentService whose handler does nothing, paired with a process-wide partial wake lock that
 * is created lazily on first use. The static acquire and release helpers share that one lock.
 */
package com.jalmelio.client.samsung2client;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class CronIntentService extends IntentService {
    public static final String WAKE_LOCK_NAME_STATIC = "com.jalmelio.client.samsung2client.cron.WakeStaticLOCK";
    private static PowerManager.WakeLock wakeLockStatic = null;

    public static void acquireStaticLock(Context context){
        // Acquiring only when not held keeps the reference count at one, so a single release frees
        // the lock.
        if (!getWakeLock(context).isHeld())
            getWakeLock(context).acquire();
    }

    public static void releaseStaticLock(Context context){
        if (getWakeLock(context).isHeld())
            getWakeLock(context).release();
    }

    /**
     * Synchronized so that concurrent first calls cannot create two locks.
     */
    synchronized private static PowerManager.WakeLock getWakeLock(Context context){
        if (wakeLockStatic==null){
            PowerManager mgr=(PowerManager)context.getSystemService(Context.POWER_SERVICE);
            wakeLockStatic=mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    WAKE_LOCK_NAME_STATIC);
            wakeLockStatic.setReferenceCounted(true);
        }
        return(wakeLockStatic);
    }

    public CronIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
