/*
 * Checks that a theme picked in the theme list is the one the unlock screen shows. The helper
 * clicks a row of the list, checks that MyData stores that index and that the list screen closes,
 * then opens a new unlock screen. The test compares theme 3, which shows a theme image and a
 * gradient, with theme 0, which shows no gradient.
 */
package com.renrino.photonapplock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The theme picked in the theme list is the unlock screen's theme. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSelectionTest {

    static ActivityUnlockSolve pickThemeAndOpenUnlockScreen(int theme) {
        ActivityThemeSelection selection = Robolectric.buildActivity(ActivityThemeSelection.class).setup().get();
        ListView list = (ListView) selection.findViewById(R.id.themeList);
        // The list offers eight themes.
        assertEquals(8, list.getAdapter().getCount());
        // The clicked row view comes from the adapter itself, and the theme index serves as both
        // the position and the id.
        list.performItemClick(list.getAdapter().getView(theme, null, list), theme, theme);
        assertEquals(theme, MyData.getThemeIndex());
        assertTrue(selection.isFinishing());
        return Robolectric.buildActivity(ActivityUnlockSolve.class).setup().get();
    }

    @Test
    public void pickedThemeShowsOnTheUnlockScreen() {
        ActivityUnlockSolve unlock = pickThemeAndOpenUnlockScreen(3);
        assertNotNull(((ImageView) unlock.findViewById(R.id.themeImage)).getDrawable());
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.gradientImage).getVisibility());

        unlock = pickThemeAndOpenUnlockScreen(0);
        // After switching back to theme 0, the gradient is no longer visible.
        assertNotEquals(View.VISIBLE, unlock.findViewById(R.id.gradientImage).getVisibility());
    }
}
