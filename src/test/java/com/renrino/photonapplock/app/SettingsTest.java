/*
 * Checks that the settings screen stores the grace period and the three switches in MyData, and
 * shows them again when reopened. The spinner's selection is delivered through the main looper, so
 * the test idles after each change before reading MyData. Choosing a longer period shows a warning
 * dialog. Confirming it forgets the current unlock. Choosing "immediately" forgets it without
 * asking.
 */
package com.renrino.photonapplock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.Switch;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.utils.ServiceLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen stores the grace period and the three switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Runs every task posted to the main looper, such as spinner selection callbacks and dialog
     * shows.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gracePeriodAsksBeforeLoweringSecurityAndSwitchesAreStored() {
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        idle();
        // Setting up the screen with the stored period shows no warning.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Spinner spinner = (Spinner) settings.findViewById(R.id.spinner);
        // A current profile and a last unlocked package are set first, so the effect of confirming
        // the warning can be seen on them.
        MyData.setCurrentProfileID("0");
        ServiceLock.lastUnlockedPkg = "com.example.mail";
        spinner.setSelection(3);
        idle();
        assertEquals(3, MyData.getLockScreenTimeoutSelection());
        // The timeout is stored in milliseconds: for example, 30 seconds at index 3 would be
        // stored as 30000.
        assertEquals(1000L * settings.getResources().getIntArray(R.array.grace_seconds)[3], MyData.getLockScreenTimeOut());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        // Until the warning is answered, the current profile stays "0".
        assertEquals("0", MyData.getCurrentProfileID());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button resets the current profile to "-1" and empties the last unlocked
        // package.
        assertEquals("-1", MyData.getCurrentProfileID());
        assertEquals("", ServiceLock.lastUnlockedPkg);

        settings.findViewById(R.id.randomizeNum).performClick();
        assertTrue(MyData.getPrefRandomKeypad());
        // The toast joins the switch's label and the "turned on" text with one space.
        assertEquals(settings.getString(R.string.settings_randomize_number) + " " + settings.getString(R.string.turned_on),
                ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.invisibleSwipe).performClick();
        assertTrue(MyData.getPrefHiddenSwipe());
        settings.findViewById(R.id.lockUninstall).performClick();
        // One click on lockUninstall leaves the stored value false.
        assertFalse(MyData.getPrefLockUninstall());

        // Clearing the recorded dialogs makes the later null checks refer only to the reopened
        // screen.
        ShadowAlertDialog.reset();
        settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        idle();
        // Reopened, the screen shows what was stored, and restoring the period asks nothing.
        assertEquals(3, ((Spinner) settings.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertTrue(((Switch) settings.findViewById(R.id.invisibleSwipe)).isChecked());
        assertFalse(((Switch) settings.findViewById(R.id.lockUninstall)).isChecked());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // "Immediately" forgets the last unlock at once, without asking.
        MyData.setCurrentProfileID("0");
        ((Spinner) settings.findViewById(R.id.spinner)).setSelection(0);
        idle();
        assertEquals(0, MyData.getLockScreenTimeoutSelection());
        // Position 0 clears the current profile to "-1" at once, and no dialog is recorded.
        assertEquals("-1", MyData.getCurrentProfileID());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
