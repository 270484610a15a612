package com.renrino.photonapplock.utils.wakeful;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrino.photonapplock.app.ActivityLock;

/**
 * Receives the alarm that WakefulIntentService.scheduleAlarms set and passes it to a new
 * instance of the listener class named in the intent.
 */
public class AlarmReceiver extends BroadcastReceiver {
    static final String EXTRA_LISTENER = "listener";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            WakefulIntentService.AlarmListener listener = (WakefulIntentService.AlarmListener)
                    Class.forName(intent.getStringExtra(EXTRA_LISTENER)).newInstance();
            listener.sendWakefulWork(context);
        } catch (ReflectiveOperationException e) {
            // A class that cannot be found or built is logged, and that alarm does nothing.
            ActivityLock.MyLog("alarm listener not found: " + e);
        }
    }
}
