/*
 * Exercises ActivityLock's app list against packages installed in Robolectric's package manager.
 * install registers a package and its launcher activities; names and row read back the adapter's
 * items and the rows on screen after idling the main looper. One test locks Mail for every key,
 * lets the second key in and out again, checks that locked apps sort first after a pause and
 * resume, then filters by search. The other checks that a package with two launcher activities
 * makes one row, with a tidied label and the system-app line.
 */
package com.renrino.photonapplock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.data.PatternPin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/** The app list locks apps for everyone and lets a second key into them. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    /** Installs a package with the given launcher activities, as a phone has it. */
    static void install(String pkg, String label, int flags, String... activities) {
        ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        spm.installPackage(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        for (String activity : activities) {
            // The activity class name is the package plus the given suffix, so "com.example.mail"
            // and ".Main" give "com.example.mail.Main".
            ComponentName main = new ComponentName(pkg, pkg + activity);
            spm.addActivityIfNotPresent(main);
            spm.addIntentFilterForActivity(main, filter);
        }
    }

    static ListView list(ActivityLock activity) {
        // Idling lets posted list work finish before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.findViewById(R.id.main_list);
    }

    static String names(ActivityLock activity) {
        ListView list = list(activity);
        StringBuilder sb = new StringBuilder();
        // Reads every adapter item, including rows scrolled off screen, each followed by ';', so
        // two apps read "Bank;Mail;".
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            sb.append(list.getAdapter().getItem(i)).append(';');
        return sb.toString();
    }

    static View row(ActivityLock activity, String name) {
        ListView list = list(activity);
        // Looks only at child views, which are the rows on screen; a name held by the adapter but
        // not shown still fails the test.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.firstLine)).getText().toString().equals(name))
                return list.getChildAt(i);
        throw new AssertionError(name + " not shown");
    }

    @Test
    public void lockingAnAppLettingASecondKeyInAndSearching() throws Exception {
        install("com.example.mail", "Mail", 0, ".Main");
        install("com.example.bank", "Bank", 0, ".Main");
        // createNewProfile returns the new key's id, which is used below to check that key's
        // access.
        String kid = MyData.createNewProfile(new PatternPin("4321"));
        MyData.getUserProfile(kid).changeName("Kid");
        ActivityController<ActivityLock> controller = Robolectric.buildActivity(ActivityLock.class).setup();
        ActivityLock activity = controller.get();
        assertEquals("Bank;Mail;", names(activity));

        View mail = row(activity, "Mail");
        View kidButton = mail.findViewById(R.id.button_lock1);
        // The second key's button stays hidden until button_lock0 locks the app for everyone.
        assertEquals(View.INVISIBLE, kidButton.getVisibility());
        mail.findViewById(R.id.button_lock0).performClick();
        assertTrue(MyData.isAppLocked("com.example.mail"));
        assertFalse(MyData.isAppUnlocked(kid, "com.example.mail"));
        assertEquals(View.VISIBLE, kidButton.getVisibility());
        // The button toggles: the first click lets Kid in, the second takes that back.
        kidButton.performClick();
        assertTrue(MyData.isAppUnlocked(kid, "com.example.mail"));
        kidButton.performClick();
        assertFalse(MyData.isAppUnlocked(kid, "com.example.mail"));

        // Locked apps come first once the list is rebuilt.
        controller.pause().resume();
        assertEquals("Mail;Bank;", names(activity));

        // The search field filters on a worker thread, as on a phone.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("m", false);
        // Waits up to 200 times 10 ms, about two seconds, for the filter thread to drop Bank; each
        // check idles the looper again through names.
        for (int i = 0; i < 200 && names(activity).contains("Bank"); i++) Thread.sleep(10);
        assertEquals("Mail;", names(activity));
        row(activity, "Mail").findViewById(R.id.button_lock0).performClick();
        assertFalse(MyData.isAppLocked("com.example.mail"));
    }

    @Test
    public void eachLauncherPackageIsListedOnceAndThisAppIsLeftOut() {
        // The newline and the extra spaces in the label are expected to collapse to "My Clock".
        // FLAG_SYSTEM makes the second line show the system-app label.
        install("com.example.clock", " My\n  Clock ", ApplicationInfo.FLAG_SYSTEM, ".Main", ".Alarm");
        ActivityLock activity = Robolectric.buildActivity(ActivityLock.class).setup().get();
        // Three launcher activities, this app's own among them, make one row.
        assertEquals(3, activity.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0).size());
        assertEquals("My Clock;", names(activity));
        assertEquals(activity.getString(R.string.system_app_label),
                ((TextView) row(activity, "My Clock").findViewById(R.id.secondLine)).getText().toString());
    }
}
