/*
 * Checks the password key input (lock type 2) through a listener that only records detected keys.
 * The fragment is added to a bare host activity with commitNow, so its fields exist at once. Each
 * text change is checked: fewer than six characters puts an error on the password field. A long
 * enough password with an empty hint puts the error on the hint field. A key is reported only once
 * both conditions hold.
 */
package com.renrino.photonapplock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyPattern;
import com.renrino.photonapplock.data.PatternPassword;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The password key (lock type 2) needs six characters and a hint. */
@RunWith(RobolectricTestRunner.class)
public class PasswordKeyTest {

    @Test
    public void passwordNeedsSixCharactersAndAHint() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentPassword key = new FragmentPassword();
        final List<MyPattern> detected = new ArrayList<>();
        // Only onPatternDetected records anything, so the list holds exactly the keys the fragment
        // accepts.
        key.setListener(new PatternFragment.PatternListener() {
            public void onPatternStart() { }
            public void onPatternDetected(MyPattern pattern) { detected.add(pattern); }
            public void onPatternCellAdded(MyPattern pattern) { }
            public void setInstructions(int resId) { }
            public void resolve() { }
        });
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, key).commitNow();
        key.pw.setText("a"); // the first change is not checked
        // Five characters gives the too-short error.
        key.pw.setText("abcde");
        assertEquals(host.getString(R.string.pw_error_too_short), key.pw.getError().toString());
        // Six characters with an empty hint gives an error on the hint field, not the password
        // field.
        key.pw.setText("abcdef");
        assertEquals(host.getString(R.string.pw_error_no_hint), key.hint.getError().toString());
        assertTrue(detected.isEmpty());
        // Setting the hint alone reports nothing, because the first recorded key is the password
        // typed next.
        key.hint.setText("First pet");
        key.pw.setText("abcdefg");
        assertEquals("abcdefg", ((PatternPassword) detected.get(0)).text());
    }
}
