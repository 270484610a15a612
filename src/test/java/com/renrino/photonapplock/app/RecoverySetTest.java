/*
 * Checks ActivityRecoverySet, which takes a question and an answer for the master key. One test
 * picks the second built-in question from a list dialog and stores it with an answer, after which
 * ActivityLock starts. The other walks three refused pairs, each leaving Next off with an error on
 * one field, then submits with Done on the answer field.
 */
package com.renrino.photonapplock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recovery question and answer of the master key. */
@RunWith(RobolectricTestRunner.class)
public class RecoverySetTest {

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pickedQuestionAndAnswerAreStoredAndTheAppListOpens() {
        ActivityRecoverySet activity = Robolectric.buildActivity(ActivityRecoverySet.class).setup().get();
        activity.findViewById(R.id.button_selection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment list = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        // Item 1 is the second entry of R.array.challenge_questions; the dialog is expected to
        // close once it fills the hint field.
        shadowOf((ListView) list.getDialog().findViewById(R.id.listView)).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        String question = activity.getResources().getStringArray(R.array.challenge_questions)[1];
        assertEquals(question, activity.recoveryHint.getText().toString());
        assertFalse(list.isAdded());

        activity.recoveryPassword.setText("Leeds");
        activity.findViewById(R.id.button_next).performClick();

        assertEquals(question, MyData.getRecoveryHint());
        // The answer is only checked, not read back.
        assertTrue(MyData.checkRecoveryPassword("Leeds"));
        assertEquals(ActivityLock.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Sets both fields, then expects Next to be off and the given error on the given field; the
     * hint/answer pair labels a failing assert.
     */
    static void refused(ActivityRecoverySet activity, String hint, String answer, EditText marked, int error) {
        activity.recoveryHint.setText(hint);
        activity.recoveryPassword.setText(answer);
        assertFalse(hint + "/" + answer, activity.nextButton.isEnabled());
        assertEquals(activity.getString(error), marked.getError().toString());
    }

    @Test
    public void nextStaysOffUntilBothFieldsAreFitAndDoneOnTheAnswerSubmits() {
        ActivityRecoverySet activity = Robolectric.buildActivity(ActivityRecoverySet.class).setup().get();
        EditText hint = activity.recoveryHint, answer = activity.recoveryPassword;
        // The cases are a blank hint of two spaces, an answer of two letters, and an answer equal
        // to the hint apart from the hint's trailing space.
        refused(activity, "  ", "Leeds", hint, R.string.pw_error_no_hint);
        refused(activity, "Home town?", "Le", answer, R.string.pw_error_too_short);
        refused(activity, "Home town? ", "Home town?", answer, R.string.pw_error_same_hint);
        // Done while the pair is refused starts nothing.
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNull(nextStarted());

        // Fixing the answer clears both errors and enables Next.
        answer.setText("Leeds");
        assertTrue(activity.nextButton.isEnabled());
        assertNull(hint.getError());
        assertNull(answer.getError());
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(ActivityLock.class.getName(), nextStarted().getComponent().getClassName());
    }
}
