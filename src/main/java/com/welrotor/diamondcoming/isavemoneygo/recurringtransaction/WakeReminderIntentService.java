package com.welrotor.diamondcoming.isavemoneygo.recurringtransaction;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Base of the reminder service: OnAlarmReceiver takes a partial wake lock before starting the
 * service, and the lock is let go once handleIntent has run on the worker thread.
 */
public abstract class WakeReminderIntentService extends IntentService {
    private static final String LOCK_NAME = "isavemoney:WakeReminderIntentService";
    private static PowerManager.WakeLock lockStatic;

    /**
     * Runs on the worker thread; the wake lock is released after it returns or throws.
     */
    abstract void handleIntent(Intent intent);

    public WakeReminderIntentService(String name) {
        super(name);
    }

    public static void acquireStaticLock(Context context) {
        getLock(context).acquire();
    }

    /**
     * One lock for every caller, built from the application context; synchronized so two first
     * calls cannot make two locks.
     */
    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lockStatic == null) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lockStatic = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
            // Reference counted: each acquire needs its own release, so overlapping alarms keep
            // the device awake until the last one has been handled.
            lockStatic.setReferenceCounted(true);
        }
        return lockStatic;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            handleIntent(intent);
        } finally {
            PowerManager.WakeLock lock = getLock(this);
            // Releasing a reference-counted lock that is not held throws, e.g. when the service
            // was started without acquireStaticLock.
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }
}
