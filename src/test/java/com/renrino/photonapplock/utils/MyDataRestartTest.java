/*
 * Checks that profile keys and the recovery answer come back from stored preferences after MyData
 * is set up again, as after an app restart in the same JVM: data is written, the private init flag
 * is cleared and initializeData is called, then each key must find its profile again.
 */
package com.renrino.photonapplock.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.data.PatternIntPair;
import com.renrino.photonapplock.data.PatternPin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MyDataRestartTest {

    @Test
    public void keysAndRecoveryAnswerSurviveRestart() throws Exception {
        MyData.setProfilePassword(MyData.MASTER_PROFILE, new PatternPin("1234"));
        String kid = MyData.createNewProfile(new PatternIntPair("0/0,1/1,2/2"));
        MyData.getUserProfile(kid).changeName("Kid");
        MyData.setRecoveryPassword("blue");
        // The saved entry for the kid's key must not hold the plain pattern text "0/0,1/1,2/2".
        assertFalse(MyData.preferences.getString("PASSWORD" + kid, "").contains("0/0"));

        // Setting the private static init flag back to false before initializeData makes MyData
        // load as on a fresh start, so the lookups below read what was saved, not what is already
        // in memory.
        Field init = MyData.class.getDeclaredField("init");
        init.setAccessible(true);
        init.setBoolean(null, false);
        MyData.initializeData(RuntimeEnvironment.getApplication());

        assertEquals(MyData.MASTER_PROFILE, MyData.getUserProfile(new PatternPin("1234")).profileID);
        assertEquals(kid, MyData.getUserProfile(new PatternIntPair("0/0,1/1,2/2")).profileID);
        assertTrue(MyData.checkRecoveryPassword("blue"));
        assertFalse(MyData.checkRecoveryPassword("red"));
    }
}
