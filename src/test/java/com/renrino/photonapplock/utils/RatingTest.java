/*
 * Drives the star-rating flow under Robolectric: four stars lead through a confirmation dialog to
 * the store listing, low ratings to a feedback dialog, and approving or cancelling stores a
 * review-prompt date under LASTREVIEWPROMPT. Ratings from the drawer run as separate activities
 * started one after another, while on the unlock screen the same dialogs appear as fragments
 * inside that activity. The helpers find the dialog fragment added with an empty tag, click views
 * in its window and drain the main looper so work posted by a click has run before asserting.
 */
package com.renrino.photonapplock.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.app.ActivityUnlockSolve;
import com.renrino.photonapplock.data.MyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rating prompt from the drawer and the review prompt on the unlock screen. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    /**
     * Idles the main looper first so a dialog whose showing was posted is attached, then looks it
     * up by the empty tag; the result is null when no fragment has that tag.
     */
    static DialogFragment shownDialog(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
    }

    /**
     * Throws a NullPointerException when no dialog is shown; the second idle lets work posted by
     * the click run before the caller asserts.
     */
    static void click(FragmentActivity activity, int id) {
        shownDialog(activity).getDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops one entry from the application's record of started activities, so each call consumes a
     * start, and returns the intent so the test can launch that activity with it.
     */
    static Intent nextStarted(Class<?> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void fourStarsLeadToTheStoreAndOneStarToFeedback() {
        // setup() takes the activity through create, start and resume, so its dialog is up before
        // the click.
        DialogRating rating = Robolectric.buildActivity(DialogRating.class).setup().get();
        click(rating, R.id.star4_icon);
        assertTrue(rating.isFinishing());

        DialogRatingConfirmation confirmation = Robolectric.buildActivity(DialogRatingConfirmation.class,
                nextStarted(DialogRatingConfirmation.class)).setup().get();
        click(confirmation, R.id.approveButton);
        // Approving stores a prompt date and marks a review as given, after which no further
        // review prompt is due.
        assertNotEquals("", MyData.preferences.getString("LASTREVIEWPROMPT", ""));
        assertTrue(MyData.preferences.getBoolean("HASREVIEW", false));
        assertFalse(MyData.shouldPromptReview());
        // The store listing is opened as an ACTION_VIEW intent on the market: URI for this app's
        // package.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.renrino.photonapplock", store.getDataString());
        assertTrue(confirmation.isFinishing());

        rating = Robolectric.buildActivity(DialogRating.class).setup().get();
        click(rating, R.id.star1_icon);
        DialogFeedback feedback = Robolectric.buildActivity(DialogFeedback.class,
                nextStarted(DialogFeedback.class)).setup().get();
        // The key is removed before cancelling so the next assertion shows that the feedback
        // dialog itself writes the date.
        MyData.prefEditor.remove("LASTREVIEWPROMPT").apply();
        click(feedback, R.id.cancelButton);
        assertNotEquals("", MyData.preferences.getString("LASTREVIEWPROMPT", ""));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void reviewPromptOnTheUnlockScreenStoresThePromptDate() {
        // With 1000 unlocks counted since an early start date and a recovery hint set, the unlock
        // screen shows its row of stars.
        MyData.prefEditor.putInt("TOTALUNLOCKS", 1000).putString("STARTDATE", "2000-01-01").apply();
        MyData.setRecoveryHint("x");
        ActivityUnlockSolve unlock = Robolectric.buildActivity(ActivityUnlockSolve.class).setup().get();
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.starsLayout).getVisibility());

        unlock.findViewById(R.id.star4_icon).performClick();
        assertTrue(shownDialog(unlock) instanceof DialogRatingConfirmation.DialogConfirmationFragment);
        click(unlock, R.id.approveButton);
        assertNotEquals("", MyData.preferences.getString("LASTREVIEWPROMPT", ""));

        // Cleared again so the date checked below can only come from the feedback path.
        MyData.prefEditor.remove("LASTREVIEWPROMPT").apply();
        unlock.findViewById(R.id.star2_icon).performClick();
        assertTrue(shownDialog(unlock) instanceof DialogFeedback.FeedbackFragment);
        click(unlock, R.id.cancelButton);
        assertNotEquals("", MyData.preferences.getString("LASTREVIEWPROMPT", ""));
        // Both dialogs close over the unlock screen without closing it.
        assertFalse(unlock.isFinishing());
    }
}
