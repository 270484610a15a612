/*
 * Drives ActivityIntro's pager with its next and back buttons. On a first run, next on the last
 * page finishes the intro, locks the default apps and starts ActivityUnlockSet asking for the
 * master key. With the repeatedTutorial extra it only finishes: it locks nothing and starts
 * nothing.
 */
package com.renrino.photonapplock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three intro pages and where "get started" leads. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    static void click(ActivityIntro intro, int id) {
        intro.findViewById(id).performClick();
    }

    @Test
    public void getStartedLocksTheDefaultsAndOpensTheMasterKeyScreen() {
        ActivityIntro intro = Robolectric.buildActivity(ActivityIntro.class).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);

        // Next then back returns to page 0; two more nexts reach page 2, the last of three.
        click(intro, R.id.button_next);
        click(intro, R.id.button_back);
        assertEquals(0, pager.getCurrentItem());
        click(intro, R.id.button_next);
        click(intro, R.id.button_next);
        assertEquals(2, pager.getCurrentItem());
        // Next on the last page acts as "get started".
        click(intro, R.id.button_next);

        assertTrue(intro.isFinishing());
        // Spot checks of the defaults: the first package is locked, and the second is not unlocked
        // for a profile id that does not exist.
        assertTrue(MyData.isAppLocked("com.android.vending"));
        assertFalse(MyData.isAppUnlocked("some-profile", "com.google.android.gm"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The recorded intent is built into a real activity, so its header can be checked for the
        // first-key instruction.
        ActivityUnlockSet set = Robolectric.buildActivity(ActivityUnlockSet.class, next).setup().get();
        assertEquals(set.getString(R.string.pw_instruction_0),
                ((TextView) set.findViewById(R.id.text_header)).getText().toString());
    }

    @Test
    public void repeatedTutorialOnlyCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityIntro.class)
                .putExtra("repeatedTutorial", true);
        ActivityIntro intro = Robolectric.buildActivity(ActivityIntro.class, intent).setup().get();
        ((ViewPager) intro.findViewById(R.id.pager)).setCurrentItem(2);
        // The page was set straight to the last one, so this next acts as the finish.
        click(intro, R.id.button_next);

        assertTrue(intro.isFinishing());
        assertFalse(MyData.hasLockedApps());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
