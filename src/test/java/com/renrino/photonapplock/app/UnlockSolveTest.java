/*
 * Tests the PIN unlock screen for a master profile and a kid profile with different app access.
 * The setup locks two packages for the master and opens only the mail app to the kid, then sets
 * mail as the package being unlocked. The tests use MasterKeyPinTest's type and instruction
 * helpers to enter digits and read the prompt. They cover a kid unlocking, wrong entries piling up
 * to a lockout that outlasts the screen, and the forgot-password dialog leading to a new master
 * key.
 */
package com.renrino.photonapplock.app;

import static com.renrino.photonapplock.app.MasterKeyPinTest.instruction;
import static com.renrino.photonapplock.app.MasterKeyPinTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.data.PatternPin;
import com.renrino.photonapplock.utils.ServiceLock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The unlock screen with PIN keys, its lockout and its recovery dialog. */
@RunWith(RobolectricTestRunner.class)
public class UnlockSolveTest {

    /**
     * The package that the kid may open.
     */
    static final String APP = "com.example.mail";
    /**
     * ID of the kid profile made in the setup.
     */
    String kid;

    @Before
    public void masterAccountWithAKid() {
        MyData.setPrefLockMethod(0);
        MyData.setProfilePassword("0", new PatternPin("1234"));
        MyData.setRecoveryHint("First pet?");
        MyData.setRecoveryPassword("rex");
        // The kid gets its own PIN, 5678, which differs from the master's 1234.
        kid = MyData.createNewProfile(new PatternPin("5678"));
        MyData.getUserProfile(kid).changeName("Kid");
        MyData.lockApp("0", APP);
        MyData.lockApp("0", "com.example.bank");
        // Only the mail app is opened to the kid; the bank stays locked for every profile but the
        // master.
        MyData.unlockApp(kid, APP);
        // The unlock screen reads this package to learn which app it is guarding.
        ServiceLock.currLockedPkg = APP;
    }

    static ActivityUnlockSolve start() {
        return Robolectric.buildActivity(ActivityUnlockSolve.class).setup().get();
    }

    @Test
    public void pinOfAProfileThatMayOpenTheAppUnlocksItAtTheFourthDigit() {
        ActivityUnlockSolve activity = start();
        type(activity, "5678", false);

        // The kid's PIN unlocks the mail app, makes the kid current and records mail as the last
        // unlocked package.
        assertTrue(activity.isFinishing());
        assertEquals(kid, MyData.getCurrentProfileID());
        assertEquals(APP, ServiceLock.lastUnlockedPkg);
    }

    @Test
    public void wrongPinsAndKeysWithoutAccessCountUntilTheLockout() {
        // The bank is not open to the kid, so the kid's correct PIN is refused here.
        ServiceLock.currLockedPkg = "com.example.bank";
        ActivityUnlockSolve activity = start();
        View forgot = activity.findViewById(R.id.forgotPassword);
        type(activity, "5678", false);
        assertFalse(activity.isFinishing());
        type(activity, "", true);
        assertEquals(activity.getString(R.string.pp_solve_wrong), instruction(activity));
        type(activity, "9999", true);
        assertEquals(activity.getString(R.string.pp_solve_wrong), instruction(activity));
        // The forgot-password link stays hidden through 9999 and appears only after 1111.
        assertEquals(View.GONE, forgot.getVisibility());
        type(activity, "1111", true);
        assertEquals(View.VISIBLE, forgot.getVisibility());

        type(activity, "2222", true);
        // The next wrong entry starts a lockout whose length comes from entry 3 of
        // timeout_seconds.
        int seconds = activity.getResources().getIntArray(R.array.timeout_seconds)[3];
        assertEquals(activity.getString(R.string.locked_for_start) + " " + seconds
                + activity.getString(R.string.locked_for_end), instruction(activity));
        assertFalse(activity.patternFragment.getView().findViewById(R.id.b1).isEnabled());
        assertFalse(activity.findViewById(R.id.button_pin).isEnabled());
        // The countdown timer is cancelled so it doesn't keep posting ticks after the check.
        activity.timer.cancel();

        // A new unlock screen keeps the lockout.
        ActivityUnlockSolve again = start();
        // A newly built unlock screen still starts in the lockout, so the lockout state is kept
        // outside the activity.
        assertTrue(instruction(again).startsWith(activity.getString(R.string.locked_for_start)));
        assertFalse(again.patternFragment.getView().findViewById(R.id.b1).isEnabled());
        again.timer.cancel();
    }

    @Test
    public void forgotPasswordAnswerLeadsToANewMasterKey() {
        ActivityUnlockSolve activity = start();
        activity.findViewById(R.id.forgotPassword).performClick();
        // Idling lets the dialog fragment be added; it is found under the empty tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        EditText answer = (EditText) dialog.getDialog().findViewById(R.id.recoveryAnswer);

        answer.setText("cat");
        dialog.getDialog().findViewById(R.id.recoveryNext).performClick();
        // A wrong answer only shows a toast and keeps the screen open.
        assertEquals(activity.getString(R.string.wrong_recovery_dialog), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        answer.setText("rex");
        dialog.getDialog().findViewById(R.id.recoveryNext).performClick();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityUnlockSet.class.getName(), next.getComponent().getClassName());
        // The right answer closes the unlock screen and opens key setting for the master profile
        // "0".
        assertEquals("0", next.getStringExtra("profile"));
        // The new key is set there, not asked for again.
        Robolectric.buildActivity(ActivityUnlockSet.class, next).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
