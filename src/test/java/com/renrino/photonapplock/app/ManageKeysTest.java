/*
 * Tests ActivityProfileList, where each key has a row and an add row follows them. open() stores a
 * master PIN and a recovery hint, sets MyData.photonUnlocked, adds a second key named Kid and
 * keeps the controller so a test can stop and restart the screen. One test renames Kid, opens its
 * edit screen and deletes it through ActivityUnlockSet's result. The other checks that the master
 * key offers no delete and that the add row goes once there are four keys.
 */
package com.renrino.photonapplock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.data.PatternPin;
import com.renrino.photonapplock.utils.ArrayAdapterProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The key list renames, edits and deletes keys. */
@RunWith(RobolectricTestRunner.class)
public class ManageKeysTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(Activity activity, int position) {
        idle();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // getChildAt counts only rows on screen, so the position is shifted by the first visible
        // one; position 2 with first visible 0 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Static fields carry state from open() to the test body; each test calls open() again, which
     * overwrites them.
     */
    static String kid;

    static ActivityController<ActivityProfileList> controller;

    static ActivityProfileList open() {
        MyData.setProfilePassword("0", new PatternPin("9999"));
        MyData.setRecoveryHint("x");
        MyData.photonUnlocked = true;
        kid = MyData.createNewProfile(new PatternPin("4321"));
        MyData.getUserProfile(kid).changeName("Kid");
        controller = Robolectric.buildActivity(ActivityProfileList.class).setup();
        return controller.get();
    }

    @Test
    public void renameEditAndDeleteASecondKey() {
        ActivityProfileList list = open();
        ListView listView = (ListView) list.findViewById(R.id.listView);
        // Three items: the master key, Kid and the add row.
        assertEquals(3, listView.getAdapter().getCount());
        row(list, 1).findViewById(R.id.firstLine).performClick();
        idle();
        DialogFragment rename = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("");
        assertTrue(rename instanceof ArrayAdapterProfile.RenameFragment);
        EditText text = (EditText) rename.getDialog().findViewById(R.id.edittext);
        View accept = rename.getDialog().findViewById(R.id.button_2);
        // Each setText runs the dialog's check at once: a blank name and a name already in use set
        // an error and disable accept.
        text.setText("");
        assertEquals(list.getString(R.string.name_blank), text.getError().toString());
        assertFalse(accept.isEnabled());
        text.setText("Master");
        assertEquals(list.getString(R.string.name_not_unique), text.getError().toString());
        assertFalse(accept.isEnabled());
        text.setText("Teen");
        accept.performClick();
        idle();
        assertEquals("Teen", MyData.getUserProfile(kid).name);
        assertEquals("Teen", ((TextView) row(list, 1).findViewById(R.id.firstLine)).getText().toString());

        // Starts the edit screen for a result, with the key's id, its name and whether delete is
        // offered as extras.
        row(list, 1).findViewById(R.id.button_lock).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(kid, edit.intent.getStringExtra("profile"));
        assertEquals("Teen", edit.intent.getStringExtra("profilename"));
        assertTrue(edit.intent.getBooleanExtra("hasDelete", false));

        // Built from the recorded intent; the toolbar's delete and then the confirm dialog's
        // button_2 remove the key.
        ActivityUnlockSet set = Robolectric.buildActivity(ActivityUnlockSet.class, edit.intent).setup().get();
        idle();
        ((Toolbar) set.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_delete, 0);
        idle();
        ((DialogFragment) set.getSupportFragmentManager().findFragmentByTag("")).getDialog()
                .findViewById(R.id.button_2).performClick();
        idle();
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        // Robolectric does not pass a result between activities built apart, so it is delivered to
        // the list by hand.
        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertNull(MyData.getUserProfile(kid));
        idle();
        // Two rows remain: the master key and the add row.
        assertEquals(2, listView.getChildCount());
    }

    @Test
    public void masterKeyCannotBeDeletedAndAddRowGoesAtFourKeys() {
        ActivityProfileList list = open();
        row(list, 0).findViewById(R.id.button_lock).performClick();
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertFalse(edit.getBooleanExtra("hasDelete", true));
        ActivityUnlockSet set = Robolectric.buildActivity(ActivityUnlockSet.class, edit).setup().get();
        idle();
        assertNull(((Toolbar) set.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_delete));

        ListView listView = (ListView) list.findViewById(R.id.listView);
        // Position 2 is the add row here, after the master key and Kid, and clicking it starts
        // ActivityUnlockSet.
        listView.performItemClick(row(list, 2), 2, 2);
        assertEquals(ActivityUnlockSet.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Back on the list after two more keys were added (NewKeyTest), the add row is gone.
        controller.pause().stop();
        // Keys are added while the list is stopped, and the restart runs the path the list takes
        // when it is returned to.
        MyData.getUserProfile(MyData.createNewProfile(new PatternPin("5555"))).changeName("K2");
        MyData.getUserProfile(MyData.createNewProfile(new PatternPin("6666"))).changeName("K3");
        controller.restart().start().resume();
        idle();
        // With four keys there are four rows and no add row, so K3 is last, at 3.
        assertEquals(4, listView.getChildCount());
        assertEquals("K3", ((TextView) row(list, 3).findViewById(R.id.firstLine)).getText().toString());
    }
}
