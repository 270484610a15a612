/*
 * Opens ActivityLock and selects drawer items through its result field, then reads which activity
 * each selection started. One test maps items 2, 3, 5, 8 and 10 to their screens. The other fills
 * the keys up to four, so "add key" shows a dialog instead of a screen, and flips the app-lock
 * switch twice, checking the stored preference and the toast each time.
 */
package com.renrino.photonapplock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.data.PatternPin;
import com.renrino.photonapplock.utils.DialogRating;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The drawer of the app list (feedback: ActivityLockPromptsTest). */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    static ActivityLock open() {
        ActivityLock activity = Robolectric.buildActivity(ActivityLock.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Intent pick(ActivityLock activity, int item) {
        // Cleared first, so a null return shows that the selection started nothing rather than
        // returning an older request.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // With true, the drawer also runs the item's click handling, as a tap would.
        activity.result.setSelection(item, true);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String started(ActivityLock activity, int item) {
        return pick(activity, item).getComponent().getClassName();
    }

    @Test
    public void eachItemOpensItsScreen() {
        // Item 1 (add a key) is followed on in NewKeyTest.
        ActivityLock activity = open();
        assertEquals(ActivityProfileList.class.getName(), started(activity, 2));
        assertEquals(ActivitySettings.class.getName(), started(activity, 3));
        assertEquals(DialogRating.class.getName(), started(activity, 5));
        assertEquals(ActivityThemeSelection.class.getName(), started(activity, 8));
        Intent intro = pick(activity, 10);
        assertEquals(ActivityIntro.class.getName(), intro.getComponent().getClassName());
        assertTrue(intro.getBooleanExtra("repeatedTutorial", false));
    }

    @Test
    public void appLockSwitchIsStoredAndAFifthKeyIsRefused() {
        // "111" + i gives PINs 1111 to 1113, and with the master key this makes four keys.
        for (int i = 1; i < 4; i++)
            MyData.getUserProfile(MyData.createNewProfile(new PatternPin("111" + i))).changeName("K" + i);
        ActivityLock activity = open();
        assertNull(pick(activity, 1));
        // The refusal dialog is found under the empty tag.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("") instanceof ActivityLock.TooManyProfilesDialog);

        // The switch is found by the drawer library's own view id inside its RecyclerView.
        View toggle = activity.result.getRecyclerView().findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_switch);
        toggle.performClick();
        assertFalse(MyData.getPrefLockApps());
        assertEquals(activity.getString(R.string.toast_applock_off), ShadowToast.getTextOfLatestToast());
        toggle.performClick();
        assertTrue(MyData.getPrefLockApps());
        assertEquals(activity.getString(R.string.toast_applock_on), ShadowToast.getTextOfLatestToast());
    }
}
