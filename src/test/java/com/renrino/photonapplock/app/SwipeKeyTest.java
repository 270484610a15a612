/*
 * Drives the real swipe grid with synthetic touch events to set a swipe key and then solve it. The
 * draw helper turns cell indices into screen points at the centres of a centred square, and sends
 * a down event, then move events, then an up event. In the first test, ActivityUnlockSet gets a
 * too-short draw, then a mismatched confirmation, then a good draw, and MyData is read back again
 * after a forced reload. In the second test, ActivityUnlockSolve must refuse another shape and
 * accept the stored one.
 */
package com.renrino.photonapplock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.data.PatternIntPair;
import com.renrino.photonapplock.utils.ServiceLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Setting and solving a swipe key on the real swipe grid. */
@RunWith(RobolectricTestRunner.class)
public class SwipeKeyTest {

    /**
     * Each "row/col" pair matches the cells 0, 1, 2 and 5 that the tests draw, since a cell is row
     * * 3 + col (5 is row 1, col 2).
     */
    static final PatternIntPair KEY = new PatternIntPair("0/0,0/1,0/2,1/2");

    /** Draws through the given cells (row * 3 + col) on the screen's swipe grid, then lifts. */
    static void draw(Activity activity, int... cells) {
        // Idling first lets the grid finish its layout, so its width and height are known.
        shadowOf(Looper.getMainLooper()).idle();
        View grid = ((ViewGroup) activity.findViewById(R.id.swipe_view)).getChildAt(0);
        // Points are placed in the largest centred square. For a 300 by 600 grid, side is 300, and
        // cell 5 lands at x = 0 + 300 * 2.5 / 3 = 250 and y = 150 + 300 * 1.5 / 3 = 300.
        float w = grid.getWidth(), h = grid.getHeight(), side = Math.min(w, h);
        assertTrue("grid laid out", side > 0);
        long t = SystemClock.uptimeMillis();
        // The loop runs cells.length + 1 times. The extra last step repeats the final cell as
        // ACTION_UP, so that cell is lifted on rather than left mid-move.
        for (int i = 0; i <= cells.length; i++) {
            int c = cells[Math.min(i, cells.length - 1)];
            float x = (w - side) / 2 + side * (c % 3 + 0.5f) / 3;
            float y = (h - side) / 2 + side * (c / 3 + 0.5f) / 3;
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times rise by one millisecond per step from the same down time, so the events
            // form one gesture.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String instruction(Activity activity) {
        return ((TextView) activity.findViewById(R.id.instruction_text)).getText().toString();
    }

    @Test
    public void drawingAKeyTwiceAndNextStoresItForTheProfile() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUnlockSet.class)
                .putExtra("profile", "0");
        ActivityUnlockSet activity = Robolectric.buildActivity(ActivityUnlockSet.class, intent).setup().get();

        draw(activity, 0, 1, 2);
        // Three cells are too short for a key.
        assertEquals(activity.getString(R.string.ps_short), instruction(activity));

        draw(activity, 0, 1, 2, 5);
        draw(activity, 0, 3, 6, 7);
        // A second draw that differs from the first shows the mismatch text.
        assertEquals(activity.getString(R.string.ps_confirm_wrong), instruction(activity));

        draw(activity, 0, 1, 2, 5);
        // After the mismatch, one draw of the key is enough for Next to store it.
        activity.patternFragment.getView().findViewById(R.id.button_next).performClick();

        assertEquals(KEY, MyData.getUserProfile("0").pattern);
        // Storing the key is followed by starting the recovery-setting screen.
        assertEquals(ActivityRecoverySet.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Read back from the stored preferences, as on the next start of the app.
        Field init = MyData.class.getDeclaredField("init");
        init.setAccessible(true);
        init.setBoolean(null, false);
        MyData.initializeData(RuntimeEnvironment.getApplication());
        assertEquals(KEY, MyData.getUserProfile("0").pattern);
    }

    @Test
    public void drawingTheStoredKeyUnlocksAndAnotherIsRefused() {
        MyData.setProfilePassword("0", KEY);
        MyData.setRecoveryHint("x");
        ServiceLock.currLockedPkg = "com.example.locked";
        ActivityUnlockSolve activity = Robolectric.buildActivity(ActivityUnlockSolve.class).setup().get();

        draw(activity, 0, 3, 6, 7);
        String text = instruction(activity);
        // A wrong shape may show either the wrong-key text or a lockout message; both are
        // accepted, and the screen stays open.
        assertTrue(text, text.equals(activity.getString(R.string.ps_solve_wrong))
                || text.startsWith(activity.getString(R.string.locked_for_start)));
        assertFalse(activity.isFinishing());

        draw(activity, 0, 1, 2, 5);
        // The stored shape unlocks as profile "0" and closes the screen.
        assertEquals("0", MyData.getCurrentProfileID());
        assertTrue(activity.isFinishing());
    }
}
