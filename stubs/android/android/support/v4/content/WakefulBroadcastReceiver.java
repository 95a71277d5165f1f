// Stand-in for the support library's WakefulBroadcastReceiver (served only as an AAR, which Maven
// leaves off the class path): startWakefulService holds a partial wake lock for the intent it
// starts, and completeWakefulIntent, called by the service with that intent, releases it.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
    private static final String LOCK_KEY = "wakeful.lock";
    private static final Map<Integer, PowerManager.WakeLock> locks = new HashMap<>();
    private static int lastKey;

    public static synchronized ComponentName startWakefulService(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeful");
        lock.acquire();
        locks.put(++lastKey, lock);
        intent.putExtra(LOCK_KEY, lastKey);
        return context.startService(intent);
    }

    public static synchronized boolean completeWakefulIntent(Intent intent) {
        PowerManager.WakeLock lock = locks.remove(intent.getIntExtra(LOCK_KEY, 0));
        if (lock == null) return false;
        lock.release();
        return true;
    }
}
