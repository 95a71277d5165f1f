/*
 * Keeps at most one full wake lock in a static field that wakes the screen when taken and keeps it
 * lit briefly after release.
 */
package org.opencv.samples.link;

import android.content.Context;
import android.os.PowerManager;

public abstract class myWakeLocker {
    private static PowerManager.WakeLock mWakeLock;

    public static void acquire(Context context) {
        // Releasing the previous lock first keeps repeated acquire calls from leaving older locks
        // held.
        if (mWakeLock != null)
            mWakeLock.release();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        
        mWakeLock = pm.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP | 
                PowerManager.FULL_WAKE_LOCK |
                PowerManager.ON_AFTER_RELEASE, 
                "Hello_WakeLock");
        
        
        mWakeLock.acquire();
    }

    public static void release() {
        if (mWakeLock != null)
            mWakeLock.release();
        // Clearing the field makes a second release call do nothing.
        mWakeLock = null;
    }
}
