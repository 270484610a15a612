/*
 * Exercises the background service that watches which package is in front and starts the unlock
 * screen for locked ones. Each test starts the service, then adds foreground events to
 * Robolectric's usage-stats shadow and advances the main looper so the service's timer runs; the
 * next started activity tells whether the unlock screen was launched. State passes through statics
 * on MyData and ServiceLock, which TestApplication resets before each test.
 */
package com.renrino.photonapplock.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.app.ActivityUnlockSolve;
import com.renrino.photonapplock.data.MyData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ServiceLockTest {

    static final String LOCKED = "com.example.locked";
    static final String OTHER = "com.example.other";
    static final String HOME = "com.example.home";
    /**
     * The system package installer, which still asks for the key when app locking is off, as long
     * as uninstall locking stays on.
     */
    static final String INSTALLER = "com.android.packageinstaller";

    Application app;
    ShadowUsageStatsManager usage;

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        // The service is created and started before each test, so events added later are seen on
        // its next tick.
        Robolectric.buildService(ServiceLock.class).create().startCommand(0, 0);
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task due in that span,
     * including the service's repeated ticks.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * pkg comes to the front (at the wall clock, as usage events are stamped; Robolectric does
     * not move it) and the service's timer ticks; returns the screen it started, if any.
     */
    private Intent front(String pkg) {
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg)
                .setTimeStamp(System.currentTimeMillis() - 1)
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        idle(300);
        // Null when nothing was started, which is how the tests assert that a package opens
        // freely.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the service starts an activity from outside any
     * activity; the service must also record pkg as the package it is guarding.
     */
    private static void assertAsks(String pkg, Intent started) {
        assertEquals(ActivityUnlockSolve.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(pkg, ServiceLock.currLockedPkg);
    }

    @Test
    public void lockedAppAndInstallerAskForTheKey() {
        // Locked for profile "0", the master profile; OTHER is not locked, so bringing it to the
        // front starts nothing.
        MyData.lockApp("0", LOCKED);
        assertNull(front(OTHER));
        assertAsks(LOCKED, front(LOCKED));

        // The drawer's app-lock switch off: locked apps open, the package installer still asks.
        MyData.setPrefLockApps(false);
        // HOME comes to the front between checks so the next package arrives anew instead of being
        // the one already in front.
        front(HOME);
        assertNull(front(LOCKED));
        assertAsks(INSTALLER, front(INSTALLER));
        MyData.setPrefLockUninstall(false);
        front(HOME);
        assertNull(front(INSTALLER));
    }

    @Test
    public void unlockedAppStaysOpenUntilLeftAndGracePeriodCoversProfileApps() {
        // A one-minute grace period after an unlock.
        MyData.setLockScreenTimeOut(60 * 1000);
        MyData.lockApp("0", LOCKED);
        MyData.lockApp("0", OTHER);
        MyData.unlockApp("1", LOCKED); // profile 1 may open LOCKED, not OTHER
        assertAsks(LOCKED, front(LOCKED));
        front(ServiceLock.PACKAGE_NAME); // the unlock screen
        // Profile 1 unlocks while LOCKED is the guarded package; this sets the unlock time that
        // the next line moves back.
        ServiceLock.appUnlocked("1");
        MyData.lastUnlockTime -= 61 * 1000; // the grace period is over
        // The grace period is over, yet LOCKED stays open because it has not been left.
        assertNull(front(LOCKED));

        front(HOME);
        // Leaving and coming back after the grace period asks again.
        assertAsks(LOCKED, front(LOCKED));

        ServiceLock.appUnlocked("1");
        front(HOME);
        assertNull(front(LOCKED)); // within the grace period
        // The grace period covers only apps the unlocking profile may open, so OTHER still asks.
        assertAsks(OTHER, front(OTHER));
    }

    @Test
    public void screenOffLocksEverythingAgain() {
        MyData.setLockScreenTimeOut(60 * 1000);
        MyData.lockApp("0", LOCKED);
        assertAsks(LOCKED, front(LOCKED));
        ServiceLock.appUnlocked("0"); // master: any app within the grace period

        // After screen off no profile is current, so the earlier unlock no longer counts.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertAsks(LOCKED, front(LOCKED)); // the same app, back on screen on
        assertEquals(MyData.NO_PROFILE, MyData.getCurrentProfileID());
        assertAsks(INSTALLER, front(INSTALLER)); // locked for no one, still within the minute
    }

    @Test
    public void unlockingThisAppHoldsUntilItIsLeft() {
        ServiceLock.currLockedPkg = ServiceLock.PACKAGE_NAME; // as its own screens set it
        // Unlocking while this app is the guarded package sets photonUnlocked, which holds while
        // the app stays in front and clears once another package comes to the front.
        ServiceLock.appUnlocked("0");
        assertTrue(MyData.photonUnlocked);
        assertNull(front(ServiceLock.PACKAGE_NAME));
        assertTrue(MyData.photonUnlocked);
        front(HOME);
        assertFalse(MyData.photonUnlocked);
    }

    @Test
    public void newPackageWithPromptLockOffersToLockIt() {
        String pkg = "com.example.newapp";
        // A package: data URI, as the system sends with package-added broadcasts.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        app.sendBroadcast(added);
        // Broadcasts are delivered through the main looper, so idle(0) runs the receiver without
        // moving the clock.
        idle(0);
        assertNull(shadowOf(app).getNextStartedActivity()); // prompt-lock off

        MyData.setPrefPromptLock(true);
        app.sendBroadcast(new Intent(added).putExtra(Intent.EXTRA_REPLACING, true));
        idle(0);
        assertNull(shadowOf(app).getNextStartedActivity()); // an update

        app.sendBroadcast(added);
        idle(0);
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogLockPrompt.class.getName(), prompt.getComponent().getClassName());
        // The prompt learns which package to offer through the "package" extra.
        assertEquals(pkg, prompt.getStringExtra("package"));

        DialogLockPrompt activity = Robolectric.buildActivity(DialogLockPrompt.class, prompt).setup().get();
        idle(0);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        // button_3 is the choice that locks the new package.
        dialog.getDialog().findViewById(R.id.button_3).performClick();
        assertTrue(MyData.isAppLocked(pkg));
    }
}
