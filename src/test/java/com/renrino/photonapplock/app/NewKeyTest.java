/*
 * Follows a new key from the drawer's "add key" through ActivityUnlockSet to ActivityProfileName.
 * The master PIN is 9999, and one extra key already carries the profile-name string plus "1". A
 * PIN is refused, 1234 is entered twice, and the proposed name is checked. A blank name and a name
 * in use are then refused, and "Kid" is saved as key 2. next() idles the looper and returns the
 * next started activity.
 */
package com.renrino.photonapplock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.data.PatternPin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new key from the drawer's "add key" to its name. */
@RunWith(RobolectricTestRunner.class)
public class NewKeyTest {

    static Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void pin(ActivityUnlockSet set, String digits) {
        View keys = set.patternFragment.getView();
        // The same digit-to-button table as MasterKeyPinTest.DIGITS; digit c uses index c - '0'.
        int[] ids = {R.id.b0, R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6, R.id.b7, R.id.b8, R.id.b9};
        for (char c : digits.toCharArray()) keys.findViewById(ids[c - '0']).performClick();
        // Enter is always pressed, so each call is one whole entry.
        keys.findViewById(R.id.bEnter).performClick();
    }

    @Test
    public void addKeyEnterPinTwiceAndNameIt() {
        MyData.setProfilePassword("0", new PatternPin("9999"));
        MyData.setRecoveryHint("x");
        MyData.photonUnlocked = true;
        MyData.getUserProfile(MyData.createNewProfile(new PatternPin("5555"))).changeName(RuntimeEnvironment.getApplication().getString(R.string.profile_name) + "1");
        ActivityLock lock = Robolectric.buildActivity(ActivityLock.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the starts from opening the list, so next() returns what the drawer selection
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        lock.result.setSelection(1, true);

        Intent add = next();
        assertEquals(ActivityUnlockSet.class.getName(), add.getComponent().getClassName());
        // A new key is asked for without a profile extra, unlike editing a key in ManageKeysTest.
        assertFalse(add.hasExtra("profile"));
        ActivityUnlockSet set = Robolectric.buildActivity(ActivityUnlockSet.class, add).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        set.findViewById(R.id.button_pin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A PIN that is another key's, or begins one, is refused.
        pin(set, "99990");
        // "99990" begins with 9999, the master key's PIN.
        assertEquals(set.getString(R.string.pp_not_unique),
                ((TextView) set.findViewById(R.id.instruction_text)).getText().toString());
        pin(set, "1234");
        pin(set, "1234");
        Intent nameIntent = next();
        assertEquals(ActivityProfileName.class.getName(), nameIntent.getComponent().getClassName());

        ActivityProfileName name = Robolectric.buildActivity(ActivityProfileName.class, nameIntent).setup().get();
        EditText field = (EditText) name.findViewById(R.id.field_name);
        View nextButton = name.findViewById(R.id.button_next);
        // Number 1 is taken, so the next free number is proposed.
        assertEquals(name.getString(R.string.profile_name) + "2", field.getText().toString());
        // A lone space already counts as blank.
        field.setText(" ");
        assertEquals(name.getString(R.string.name_blank), field.getError().toString());
        assertFalse(nextButton.isEnabled());
        field.setText("Master");
        assertEquals(name.getString(R.string.name_not_unique), field.getError().toString());
        assertFalse(nextButton.isEnabled());
        field.setText("Kid");
        assertNull(field.getError());
        nextButton.performClick();

        assertEquals(ActivityLock.class.getName(), next().getComponent().getClassName());
        // Three keys: master 0, the earlier extra key 1 and Kid at 2. Here getUserProfile takes
        // the int 2, while other calls pass string ids.
        assertEquals(3, MyData.getTotalUserProfiles());
        assertEquals("Kid", MyData.getUserProfile(2).name);
        assertEquals(new PatternPin("1234"), MyData.getUserProfile(2).pattern);
    }
}
