/*
 * Checks that dialog fragments that are showing when their screen is recreated come back exactly
 * once and still work. The recreated helper idles, recreates through the activity controller,
 * idles again and asserts a single fragment of the given class. Each test then acts through the
 * restored dialog's views, for example by clicking its buttons and reading its instruction text.
 * The tests cover the lock screen's usage and too-many-profiles prompts, the rename and delete
 * profile dialogs, and four dialog-only screens.
 */
package com.renrino.photonapplock.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mikepenz.materialdrawer.Drawer;
import com.renrino.photonapplock.R;
import com.renrino.photonapplock.app.ActivityLock;
import com.renrino.photonapplock.app.ActivityMain;
import com.renrino.photonapplock.app.ActivityProfileList;
import com.renrino.photonapplock.app.ActivityUnlockSet;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.data.PatternPin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** A dialog showing when the system recreates its screen comes back once and works. */
@RunWith(RobolectricTestRunner.class)
public class DialogRecreateTest {

    /**
     * Runs posted main-looper tasks such as fragment commits.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Recreates the screen as a configuration change does; returns its one dialog of that kind. */
    static <T extends DialogFragment> T recreated(ActivityController<?> controller, Class<T> kind) {
        // Idling first commits any pending dialog show, so it is part of the saved state. After
        // recreation, a count of two would mean the dialog was added again beside the restored
        // one.
        idle();
        controller.recreate();
        idle();
        T found = null;
        int count = 0;
        for (Fragment f : ((FragmentActivity) controller.get()).getSupportFragmentManager().getFragments())
            if (kind.isInstance(f)) { found = kind.cast(f); count++; }
        assertEquals(1, count);
        return found;
    }

    /**
     * Every dialog checked here shows its message in instruction_text.
     */
    static TextView text(DialogFragment dialog) {
        return (TextView) dialog.getDialog().findViewById(R.id.instruction_text);
    }

    @Test
    public void lockScreenPrompts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ActivityController<ActivityLock> lock = Robolectric.buildActivity(ActivityLock.class).setup();
        // With usage access ignored, the usage prompt survives recreation with the l_message text,
        // and its button still opens the usage-access settings.
        DialogFragment usage = recreated(lock, ActivityMain.UsageSettingsFragment.class);
        assertEquals(app.getString(R.string.l_message), text(usage).getText().toString());
        shadowOf(app).clearNextStartedActivities();
        usage.getDialog().findViewById(R.id.button_next).performClick();
        idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Usage access is allowed now so the usage prompt doesn't join the lock screen's dialogs.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Three extra profiles are made and then named through their int ids 1 to 3.
        for (int i = 1; i < 4; i++) MyData.createNewProfile(new PatternPin("123" + i));
        for (int i = 1; i < 4; i++) MyData.getUserProfile(i).changeName("K" + i);
        lock = Robolectric.buildActivity(ActivityLock.class).setup();
        Field result = ActivityLock.class.getDeclaredField("result");
        result.setAccessible(true);
        ((Drawer) result.get(lock.get())).setSelection(1, true);
        DialogFragment tooMany = recreated(lock, ActivityLock.TooManyProfilesDialog.class);
        assertEquals(app.getString(R.string.max_keys), text(tooMany).getText().toString());
    }

    @Test
    public void renameAndDeleteDialogsKeepTheirKey() {
        // The master gets a key and a hint, and the app is marked unlocked before the profile list
        // starts.
        MyData.setProfilePassword("0", new PatternPin("9999"));
        MyData.setRecoveryHint("x");
        MyData.photonUnlocked = true;
        String kid = MyData.createNewProfile(new PatternPin("4321"));
        MyData.getUserProfile(kid).changeName("Kid");
        ActivityController<ActivityProfileList> list = Robolectric.buildActivity(ActivityProfileList.class).setup();
        idle();
        ((ListView) list.get().findViewById(R.id.listView)).getChildAt(1).findViewById(R.id.firstLine).performClick();
        DialogFragment rename = recreated(list, ArrayAdapterProfile.RenameFragment.class);
        ((EditText) rename.getDialog().findViewById(R.id.edittext)).setText("Teen");
        rename.getDialog().findViewById(R.id.button_2).performClick();
        idle();
        // After recreation, button_2 still saves the new name to the profile and to the list row.
        assertEquals("Teen", MyData.getUserProfile(kid).name);
        ListView listView = (ListView) list.get().findViewById(R.id.listView);
        assertEquals("Teen", ((TextView) listView.getChildAt(1).findViewById(R.id.firstLine)).getText().toString());

        // hasDelete puts the delete action in the toolbar menu of the key-setting screen for the
        // kid.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), ActivityUnlockSet.class)
                .putExtra("profile", kid).putExtra("profilename", "Teen").putExtra("hasDelete", true);
        ActivityController<ActivityUnlockSet> set = Robolectric.buildActivity(ActivityUnlockSet.class, edit).setup();
        idle();
        ((Toolbar) set.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_delete, 0);
        DialogFragment delete = recreated(set, ArrayAdapterProfile.DeleteConfirmFragment.class);
        assertTrue(text(delete).getText().toString().contains("Teen"));
        delete.getDialog().findViewById(R.id.button_2).performClick();
        idle();
        // The restored delete dialog still names "Teen", and button_2 removes the profile and sets
        // RESULT_OK.
        assertNull(MyData.getUserProfile(kid));
        assertEquals(Activity.RESULT_OK, shadowOf(set.get()).getResultCode());
    }

    @Test
    public void dialogScreensShowTheirDialogOnce() {
        Intent prompt = new Intent(RuntimeEnvironment.getApplication(), DialogLockPrompt.class)
                .putExtra("package", "com.example.chat");
        // The lock prompt gets the package to offer through its "package" extra.
        ActivityController<DialogLockPrompt> lockPrompt = Robolectric.buildActivity(DialogLockPrompt.class, prompt).setup();
        DialogFragment ask = recreated(lockPrompt, DialogLockPrompt.LockAppFragment.class);
        ask.getDialog().findViewById(R.id.button_3).performClick();
        idle();
        // After recreation, button_3 locks the package and closes the screen.
        assertTrue(MyData.isAppLocked("com.example.chat"));
        assertTrue(lockPrompt.get().isFinishing());

        // The rating, feedback and rating-confirmation screens are only checked to restore their
        // dialog once.
        recreated(Robolectric.buildActivity(DialogRating.class).setup(), DialogRating.RatingFragment.class);
        recreated(Robolectric.buildActivity(DialogFeedback.class).setup(), DialogFeedback.FeedbackFragment.class);
        recreated(Robolectric.buildActivity(DialogRatingConfirmation.class).setup(),
                DialogRatingConfirmation.DialogConfirmationFragment.class);
    }
}
