/*
 * Checks the usage-access prompt and the feedback drawer item of ActivityLock. The shadow
 * AppOpsManager sets the usage-stats mode for this app. MODE_IGNORED must add a "usage" prompt
 * whose button opens the system usage-access settings. MODE_DEFAULT must defer to the
 * PACKAGE_USAGE_STATS permission. Further tests check that a lifecycle cycle adds no second
 * prompt, that a later grant removes it without opening settings, and that drawer item 4 starts a
 * mail intent for a result.
 */
package com.renrino.photonapplock.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.mikepenz.materialdrawer.Drawer;
import com.renrino.photonapplock.R;
import com.renrino.photonapplock.app.ActivityLock;
import com.renrino.photonapplock.app.ActivityMain;
import com.renrino.photonapplock.app.ActivityUnlockSolve;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ActivityLockPromptsTest {

    /**
     * Idling runs posted fragment transactions, so a prompt added during start is present.
     */
    private static ActivityLock startLock() {
        ActivityLock activity = Robolectric.buildActivity(ActivityLock.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the fragment under the "usage" tag only when it is the usage-settings prompt,
     * otherwise null.
     */
    private static Fragment usagePrompt(ActivityLock activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("usage");
        return f instanceof ActivityMain.UsageSettingsFragment ? f : null;
    }

    @Test
    public void usageAccessDeniedShowsInstructionsThatOpenItsSettings() {
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // With the test environment's default app-op state, no prompt is added.
        assertNull(usagePrompt(startLock())); // granted

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_IGNORED);
        Fragment prompt = usagePrompt(startLock());
        // Clearing earlier starts makes the next check see only the intent fired by the prompt's
        // button.
        shadowOf(app).clearNextStartedActivities();
        prompt.getView().findViewById(R.id.button_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // At the default mode the permission decides, as on a phone.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        shadowOf(app).denyPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        // At MODE_DEFAULT, needToActivatePermission is true while the permission is denied and
        // false once it is granted.
        assertTrue(Utils.needToActivatePermission(app));
        shadowOf(app).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        assertFalse(Utils.needToActivatePermission(app));
    }

    @Test
    public void usagePromptShowsOnceAndGoesWithoutSettingsWhenAccessIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ActivityController<ActivityLock> lock = Robolectric.buildActivity(ActivityLock.class).setup();
        // A full pause-to-resume cycle runs the start code again, and the count below proves it
        // adds no second prompt.
        lock.pause().stop().restart().start().resume(); // back from the unlock screen
        shadowOf(Looper.getMainLooper()).idle();
        int prompts = 0;
        for (Fragment f : lock.get().getSupportFragmentManager().getFragments())
            if (f instanceof ActivityMain.UsageSettingsFragment) prompts++;
        assertEquals(1, prompts);

        lock.pause().stop(); // Home; access is allowed in the phone's settings
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(app).clearNextStartedActivities();
        // Once access is allowed while the screen is stopped, resuming removes the prompt and
        // opens no settings screen.
        lock.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(usagePrompt(lock.get()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void drawerFeedbackOpensMail() throws Exception {
        ActivityLock activity = startLock();
        // The drawer is held in the private field "result", so it is read by reflection.
        Field result = ActivityLock.class.getDeclaredField("result");
        result.setAccessible(true);
        shadowOf(activity).clearNextStartedActivities();
        ((Drawer) result.get(activity)).setSelection(4, true);

        ShadowActivity.IntentForResult mail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SENDTO, mail.intent.getAction());
        assertEquals("mailto", mail.intent.getData().getScheme());
        assertEquals(ActivityUnlockSolve.ASK_FEEDBACK_REQUEST, mail.requestCode);
    }
}
