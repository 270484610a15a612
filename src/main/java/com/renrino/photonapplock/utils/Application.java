package com.renrino.photonapplock.utils;

import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.utils.wakeful.WakefulIntentService;
import com.tapjoy.TapjoyConnect;

import java.lang.ref.WeakReference;

/**
 * Loads the stored data once per process and schedules the periodic config update. Holds the
 * app's analytics tracker and puts the ad view into the unlock screen.
 */
public class Application extends android.app.Application {
    static final String TRACKING_ID = "UA-00000000-0"; // placeholder, no real account
    private Tracker mTracker;
    // The layout of the last loadAd; weak, so a closed unlock screen is not kept alive.
    private WeakReference<LinearLayout> adLayout = new WeakReference<>(null);

    @Override
    public void onCreate() {
        super.onCreate();
        // Data is loaded first, since the alarm schedule and every activity or service of the
        // process run after this.
        MyData.initializeData(this);
        WakefulIntentService.scheduleAlarms(new AppListener(), this);
    }

    /**
     * Synchronized so two threads cannot each create a tracker. Every caller gets the same
     * instance.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }

    public void loadAd(LinearLayout layout) {
        // Remembered so that reloadAd can refill this layout later.
        adLayout = new WeakReference<>(layout);
        // Old views are removed first, so the layout holds only one ad.
        layout.removeAllViews();
        layout.addView(TapjoyConnect.getDisplayAd(layout.getContext()));
    }

    /**
     * Replaces the ad shown by the last loadAd with a fresh one. Nothing happens when no ad was
     * loaded (ads off).
     */
    public void reloadAd() {
        LinearLayout layout = adLayout.get();
        if (layout != null) loadAd(layout);
    }
}
