/*
 * Sets master key "0" with a PIN through ActivityUnlockSet. Choosing PIN stores lock method 0 and
 * swaps in FragmentPin. The typed digits are then checked for length and confirmation before the
 * PIN is saved and ActivityRecoverySet starts. type presses the keypad buttons found in the
 * fragment's view.
 */
package com.renrino.photonapplock.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.data.PatternPin;
import com.renrino.photonapplock.fragment.FragmentPin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Choosing PIN and setting the master key with it. */
@RunWith(RobolectricTestRunner.class)
public class MasterKeyPinTest {

    /**
     * Index i holds the button id for digit i, so c - '0' maps a digit character to its button;
     * '7' gives index 7.
     */
    static final int[] DIGITS = {R.id.b0, R.id.b1, R.id.b2, R.id.b3, R.id.b4,
            R.id.b5, R.id.b6, R.id.b7, R.id.b8, R.id.b9};

    /** Types the digits on the screen's keypad, then Enter when asked. */
    static void type(ActivityUnlock activity, String digits, boolean enter) {
        // Only the characters 0 to 9 map into DIGITS; any other character gives an index outside
        // the array and throws.
        for (char c : digits.toCharArray())
            activity.patternFragment.getView().findViewById(DIGITS[c - '0']).performClick();
        if (enter)
            activity.patternFragment.getView().findViewById(R.id.bEnter).performClick();
    }

    static String instruction(Activity activity) {
        return ((TextView) activity.findViewById(R.id.instruction_text)).getText().toString();
    }

    @Test
    public void pinTypedTwiceBecomesTheMasterKeyAndRecoveryFollows() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUnlockSet.class)
                .putExtra("profile", "0");
        ActivityUnlockSet activity = Robolectric.buildActivity(ActivityUnlockSet.class, intent).setup().get();
        activity.findViewById(R.id.button_pin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MyData.getPrefLockMethod());
        assertEquals(FragmentPin.class, activity.patternFragment.getClass());

        // The refused "123" stays on the keypad, so the "4" typed next completes "1234", which
        // moves on to the confirm stage.
        type(activity, "123", true);
        assertEquals(activity.getString(R.string.pp_short), instruction(activity));
        type(activity, "4", true);
        assertEquals(activity.getString(R.string.pp_confirm), instruction(activity));
        // A mismatch shows the wrong-confirm message; the later "1234" matches and is saved as the
        // key.
        type(activity, "1235", true);
        assertEquals(activity.getString(R.string.pp_confirm_wrong), instruction(activity));
        type(activity, "1234", true);

        assertEquals(new PatternPin("1234"), MyData.getUserProfile("0").pattern);
        assertEquals(ActivityRecoverySet.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }
}
