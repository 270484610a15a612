/*
 * Alarm settings for a background update: a repeating wake-up alarm whose work is handed to
 * ServiceUpdate through WakefulIntentService.
 */
package com.renrino.photonapplock.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.renrino.photonapplock.utils.wakeful.WakefulIntentService;

public class AppListener implements WakefulIntentService.AlarmListener {
    static final int INITIAL_DELAY_MILLISECONDS = 1000 ;
    /**
     * 12 hours is 43,200,000 ms and 30 hours is 108,000,000 ms; both fit in int before widening to
     * long.
     */
    static final long SUBSEQUENT_DELAY_MILLISECONDS = 12 * 60 * 60 * 1000;
    static final long SUBSEQUENT_DELAY_CHECK_MILLISECONDS = 30 * 60 * 60 * 1000;
    public static final int REDOWNLOAD_DELAY_MILLISECONDS = 10 * 60 * 1000;

    @Override
    public void scheduleAlarms(AlarmManager mgr, PendingIntent pi,
                               Context ctxt) {
        // ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device. The first alarm
        // comes about one second from now, then roughly every 12 hours, which the system may shift
        // because the repeat is inexact.
        mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + INITIAL_DELAY_MILLISECONDS,
                SUBSEQUENT_DELAY_MILLISECONDS, pi);
    }

    @Override
    public void sendWakefulWork(Context ctxt) {
        WakefulIntentService.sendWakefulWork(ctxt, ServiceUpdate.class);
    }

    @Override
    public long getMaxAge() {
        // 30 hours, two and a half alarm periods.
        return (SUBSEQUENT_DELAY_CHECK_MILLISECONDS);
    }
}
