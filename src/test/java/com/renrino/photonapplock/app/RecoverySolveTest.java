/*
 * Checks the recovery screen that opens when the master key is forgotten. The master profile "0"
 * gets PIN 1234, the hint "First pet?" and the answer "rex", and a locked package is set. The test
 * then reads the screen's views and inspects the activities it starts. A wrong answer must leave
 * an error on the answer field and start nothing. The right answer must lead to the key-setting
 * screen for profile "0".
 */
package com.renrino.photonapplock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.data.PatternPin;
import com.renrino.photonapplock.utils.ServiceLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The recovery screen. */
@RunWith(RobolectricTestRunner.class)
public class RecoverySolveTest {

    @Test
    public void rightAnswerLeadsToANewMasterKeyAndAWrongOneIsMarked() {
        // The application shadow records every activity started, so each getNextStartedActivity
        // call sees only what happened since the last one was taken.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        MyData.setProfilePassword("0", new PatternPin("1234"));
        MyData.setRecoveryHint("First pet?");
        MyData.setRecoveryPassword("rex");
        ServiceLock.currLockedPkg = "com.example.mail";
        ActivityRecoverySolve activity = Robolectric.buildActivity(ActivityRecoverySolve.class).setup().get();
        // Opening the recovery screen starts nothing by itself.
        assertNull(app.getNextStartedActivity());
        assertEquals("First pet?", ((TextView) activity.findViewById(R.id.hint_title)).getText().toString());
        EditText answer = (EditText) activity.findViewById(R.id.recovery_text);
        TextView next = (TextView) activity.findViewById(R.id.button_next);

        // A three-letter answer leaves the Next button enabled, while the two letters set at the
        // next step disable it.
        answer.setText("cat");
        assertTrue(next.isEnabled());
        next.performClick();
        assertEquals(activity.getString(R.string.wrong_recovery_answer_prompt), answer.getError().toString());
        assertNull(app.getNextStartedActivity());
        answer.setText("ca");
        assertFalse(next.isEnabled());

        answer.setText("rex");
        next.performClick();
        // After the right answer, the only started activity is the key-setting screen, with
        // profile "0" as its extra.
        Intent set = app.getNextStartedActivity();
        assertEquals(ActivityUnlockSet.class.getName(), set.getComponent().getClassName());
        assertEquals("0", set.getStringExtra("profile"));
        // Building that screen from the received intent starts no further screen, so the new key
        // is set there directly.
        Robolectric.buildActivity(ActivityUnlockSet.class, set).setup();
        assertNull(app.getNextStartedActivity());
    }
}
