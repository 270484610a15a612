package com.renrino.photonapplock.utils.wakeful;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService whose work runs under a partial wake lock, taken when the work is sent and
 * released when doWakefulWork returns, so the device does not sleep in between.
 */
public abstract class WakefulIntentService extends IntentService {
    /**
     * Reused by every subclass, so the lock acquired in sendWakefulWork is the same one
     * onHandleIntent releases.
     */
    static final String LOCK_NAME = "photonapplock:WakefulIntentService";
    private static PowerManager.WakeLock lockStatic = null;

    /** What the app does on the periodic alarm; scheduleAlarms hands it the alarm's PendingIntent. */
    public interface AlarmListener {
        void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context ctxt);

        void sendWakefulWork(Context ctxt);

        long getMaxAge();
    }

    public WakefulIntentService(String name) {
        super(name);
    }

    protected abstract void doWakefulWork(Intent intent);

    /**
     * Synchronized so two first callers cannot each create a lock and lose one. The application
     * context keeps the static lock from holding on to the caller.
     */
    synchronized private static PowerManager.WakeLock getLock(Context context) {
        if (lockStatic == null) {
            PowerManager mgr = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
        }
        return lockStatic;
    }

    public static void sendWakefulWork(Context ctxt, Class<?> clsService) {
        // Acquired before startService so the device cannot sleep before the service picks the
        // work up.
        getLock(ctxt).acquire();
        ctxt.startService(new Intent(ctxt, clsService));
    }

    /**
     * The alarm fires AlarmReceiver, which makes a new listener of the same class (it needs a
     * public no-argument constructor) and calls its sendWakefulWork.
     */
    public static void scheduleAlarms(AlarmListener listener, Context ctxt) {
        AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(ctxt, AlarmReceiver.class);
        i.putExtra(AlarmReceiver.EXTRA_LISTENER, listener.getClass().getName());
        // Request code 0 and FLAG_UPDATE_CURRENT reuse one PendingIntent, replacing its listener
        // extra on each call. Android 12 and later require a mutability flag.
        PendingIntent pi = PendingIntent.getBroadcast(ctxt, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        listener.scheduleAlarms(mgr, pi, ctxt);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The finally releases the lock even when doWakefulWork throws.
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock lock = getLock(this);
            // Releasing a reference-counted lock with no hold left throws, for example when the
            // service was started without sendWakefulWork.
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }
}
