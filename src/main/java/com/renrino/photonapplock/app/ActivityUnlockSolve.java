/*
 * Shows the lock screen over a protected app, checks the pattern the user draws against the stored
 * profiles, and unlocks the app when a matching profile has access to it. Each wrong pattern
 * records a time and a failure count in preferences and picks a lockout length from the
 * timeout_seconds array. During a lockout, pattern and radio input are disabled while a one-second
 * Timer counts down on the UI thread. onResume reads the stored count back and, through
 * restoreTimeout, resumes any lockout that is still running. The screen can also swap in a
 * star-rating panel when a review prompt is due, and it hosts the password recovery dialog.
 */
package com.renrino.photonapplock.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.data.MyPattern;
import com.renrino.photonapplock.fragment.PatternFragment;
import com.renrino.photonapplock.utils.Application;
import com.renrino.photonapplock.utils.DialogFeedback;
import com.renrino.photonapplock.utils.DialogPasswordRecoverySolve;
import com.renrino.photonapplock.utils.DialogRating;
import com.renrino.photonapplock.utils.DialogRatingConfirmation;
import com.renrino.photonapplock.utils.ServiceLock;
import com.renrino.photonapplock.utils.Utils;
import com.gc.materialdesign.views.ButtonFlat;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityUnlockSolve extends ActivityUnlock implements PatternFragment.PatternSolveListener, DialogRatingConfirmation.DialogConfirmationFragment.ConfirmationDialogListener, DialogPasswordRecoverySolve.PasswordRecoveryDialogListener {

    /**
     * Set to the most recently created screen in onCreate and never cleared here.
     */
    public static ActivityUnlockSolve instance;
    /**
     * Request codes matched in onActivityResult, where either one leads back to the default layout
     * on OK or cancel.
     */
    public static final int ASK_FEEDBACK_REQUEST = 9000; // The request code for photon feedback
    public static final int ASK_RATE_REQUEST = 9001; // The request code for playstore rating

    /**
     * Set only by unlock, and checked by onStop so that a screen already closed through unlock
     * does not run the close path a second time.
     */
    boolean finished = false;
    /**
     * In-memory copy of the "failedAttempts" preference, reloaded in onResume and restoreTimeout
     * and reset to 0 by onCorrectPattern.
     */
    int failedAttempts = 0;
    /**
     * Time of the last wrong pattern in milliseconds, taken from MyData.getLastWrongTime;
     * restoreTimeout measures the remaining lockout from it.
     */
    long lockStartedTime = 0;
    /**
     * Seconds left in a lockout resumed by restoreTimeout, decremented once per timer tick;
     * duration plays the same role for a lockout started by onWrongPattern. Each tick changes them
     * through runOnUiThread.
     */
    long newDuration = 0;
    int duration = 0;
    ButtonFlat forgotPasswordButton;
    ImageView[] starIcons;

    /**
     * Shared by both countdowns; restoreTimeout and a finished countdown cancel it, and onDestroy
     * cancels it along with the screen.
     */
    Timer timer;

    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();

        ActivityLock.MyLog("stop");

        // movingSomewhere is inherited. When it is false, the service is told no lock screen is
        // showing, and an unsolved screen is closed through unlock with an empty profile, which
        // finishes without unlocking anything.
        if (movingSomewhere == false) {
            ServiceLock.isLockActivity = false;

            if (!finished) {
                unlock("");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A lockout countdown still running ends with the screen.
        if (timer != null) timer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        ServiceLock.isLockActivity = true;
        getResources().getIntArray(R.array.timeout_seconds);

        // A stored count of zero means no lockout is pending, so any leftover timer is stopped and
        // pattern and radio input are re-enabled; otherwise restoreTimeout decides whether a
        // countdown is still due.
        failedAttempts = MyData.preferences.getInt("failedAttempts", 0);
        lockStartedTime = MyData.getLastWrongTime();

        if (failedAttempts == 0) {
            duration = 0;

            if (timer != null) {
                timer.cancel();
                timer.purge();
            }

            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                View v = radioGroup.getChildAt(i);

                if (v instanceof RadioButton) {
                    ((RadioButton) v).setEnabled(true);
                }
            }

            patternFragment.setInputEnabled(true);
            patternFragment.setStage(PatternFragment.Stage.Solve);
        } else {
            restoreTimeout();
        }
    }

    /**
     * An empty profileID only closes the screen, skipping ServiceLock.appUnlocked and the review
     * prompt; any other ID unlocks the app for that profile first. In both cases finished is set
     * before finish so that onStop does not call back in.
     */
    public void unlock(String profileID) {
        if (!profileID.equals("")) {
            ServiceLock.appUnlocked(profileID);

            //Prompt user to rate the app if a review prompt is due
            if(MyData.shouldPromptReview()) {
                Intent mIntent = new Intent(context, DialogRating.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mIntent);
            }
        }

        finished = true;
        finish();
    }

    @Override
    protected int getInnerLayout() {
        return R.layout.frame_pattern_solve;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        int i = MyData.getThemeIndex();
        setTheme(Utils.getThemeIdentifierFromIndex(context, i));

        // An empty currLockedPkg falls back to ServiceLock.PACKAGE_NAME, so LoadImage always has a
        // package name to look up.
        String pkgname = ServiceLock.currLockedPkg;
        if (pkgname.equals("")) {
            pkgname = ServiceLock.PACKAGE_NAME;
        }
        // The icon is fetched off the UI thread and set only once it is found.
        new LoadImage().execute(pkgname);

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
        }

        findViewById(R.id.toolbar).setVisibility(View.GONE);

        forgotPasswordButton = (ButtonFlat)findViewById(R.id.forgotPassword);

        showAd();

        // Theme index 0 keeps the plain background; any other index loads a full-screen theme
        // image and makes the gradient image visible.
        int ti = MyData.getThemeIndex();
        if (!(ti == 0)) {
            ImageView themeImageView = (ImageView) findViewById(R.id.themeImage);
            Drawable drawable = Utils.getThemeImageFromIndexFitScreen(context, ti);
            themeImageView.setImageDrawable(drawable);

            ImageView gradient = (ImageView) findViewById(R.id.gradientImage);
            gradient.setVisibility(View.VISIBLE);
        }

        // Sized for the five star views; changeToReviewLayout fills the entries only when the
        // review layout has star views.
        starIcons = new ImageView[5];
        if(MyData.shouldPromptReview())
            changeToReviewLayout();
        setTextColors();
    }

    /**
     * Resolves the theme's radioTextColor and generalTextColor attributes and applies them to the
     * instruction, rating and radio texts. A single TypedValue is reused, which works because each
     * color is copied out of value.data before the next resolveAttribute overwrites it.
     */
    private void setTextColors() {
        final TypedValue value = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(R.attr.radioTextColor, value, true);
        int radioTextColor = value.data;
        theme.resolveAttribute(R.attr.generalTextColor, value, true);
        int generalTextColor = value.data;
        TextView instruction_text = (TextView) findViewById(R.id.instruction_text);
        instruction_text.setTextColor(generalTextColor);
        TextView rating_text = (TextView) findViewById(R.id.rating_text);
        rating_text.setTextColor(generalTextColor);
        RadioButton radio_pin = (RadioButton) findViewById(R.id.button_pin);
        radio_pin.setTextColor(radioTextColor);
        RadioButton radio_swipe = (RadioButton) findViewById(R.id.button_swipe);
        radio_swipe.setTextColor(radioTextColor);
    }

    /**
     * The earlier countdown is cancelled first so this call does not leave a second timer running
     * alongside the new one.
     */
    private void restoreTimeout() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        final int[] ts_array = getResources().getIntArray(R.array.timeout_seconds);

        failedAttempts = MyData.preferences.getInt("failedAttempts", 0);
        lockStartedTime = MyData.getLastWrongTime();

        // The failure count indexes timeout_seconds and is capped at the last entry, so larger
        // counts reuse that entry. For example, with a 5-entry array, 7 failures use index 4.
        int lastTimeIndex = Math.min(failedAttempts, ts_array.length - 1);

        newDuration = ts_array[lastTimeIndex];

        Date d = new Date();
        final long currentLong = d.getTime();

        // After more than ten minutes (600000 ms) since the last wrong pattern, the stored count,
        // the in-memory count and MyData.backpressed are reset. newDuration was already picked
        // from the old count above, so only later lockouts see the reset.
        if (currentLong - lockStartedTime > 10 * 60 * 1000) {
            MyData.preferences.edit().putInt("failedAttempts", 0).apply();
            MyData.backpressed = 0;
            failedAttempts = 0;
        }

        // The remaining time is converted to whole seconds by integer division. For example, a
        // 30-second timeout with the last wrong pattern 10500 ms ago leaves 19500 ms, shown as 19.
        // With under one second left the result is 0, no countdown starts, and input is left as it
        // was.
        if (lockStartedTime + (newDuration * 1000) > currentLong) {
            newDuration = lockStartedTime + (newDuration * 1000) - currentLong;

            newDuration = newDuration / 1000;
            if (newDuration > 0) {
                setInstructions(getResources().getString(R.string.locked_for_start) + " " + newDuration + getResources().getString(R.string.locked_for_end));
                patternFragment.setInputEnabled(false);
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    View v = radioGroup.getChildAt(i);

                    if (v instanceof RadioButton) {
                        ((RadioButton) v).setEnabled(false);
                    }
                }
                // The value just shown is decremented before the first tick, so each tick shows
                // the next lower second and the tick that finds zero ends the lockout.
                newDuration = newDuration - 1;

                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The drawn pattern is cleared on every tick, including the final
                                // one.
                                patternFragment.clearPattern();

                                // At zero, the radio buttons and pattern input are re-enabled, the
                                // fragment returns to the Solve stage and the timer stops itself.
                                if (newDuration <= 0) {
                                    for (int i = 0; i < radioGroup.getChildCount(); i++) {
                                        View v = radioGroup.getChildAt(i);

                                        if (v instanceof RadioButton) {
                                            ((RadioButton) v).setEnabled(true);
                                        }
                                    }

                                    patternFragment.setInputEnabled(true);
                                    patternFragment.setStage(PatternFragment.Stage.Solve);

                                    timer.cancel();
                                    timer.purge();
                                } else {
                                    setInstructions(getResources().getString(R.string.locked_for_start) + " " + newDuration + getResources().getString(R.string.locked_for_end));
                                }
                                newDuration = newDuration - 1;
                            }

                        });
                    }

                }, 1000, 1000);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_unlock, menu);
        return true;
    }

    @Override
    public void onPatternStart() {
        // The display switches to Correct as soon as drawing starts, so a previous SolveWrong
        // display does not carry into the new attempt.
        patternFragment.setDisplayMode(PatternFragment.DisplayMode.Correct);
    }

    @Override
    public void onPatternCellAdded(MyPattern pattern) {
    }

    @Override
    public void onPatternDetected(MyPattern pattern) {
        onPatternDetected(pattern, true);
    }

    @Override
    public void onPatternDetected(MyPattern pattern, boolean showError) {
        // getUserProfile returns null when no profile matches, and a matching profile still fails
        // if doesProfileAccessApp denies it this app. When showError is false, both failures are
        // silent: no SolveWrong stage and no failure counted. The one-argument overload always
        // passes true.
        MyData.Profile p = MyData.getUserProfile(pattern);

        if (p == null) {
            if (showError) {
                updateStage(PatternFragment.Stage.SolveWrong);

                onWrongPattern();
            }
        } else {
            Log.d("profile", p.name);
            boolean unlock = MyData.doesProfileAccessApp(p);
            Log.d("profileUnlock", unlock + "");
            if (unlock) {
                onCorrectPattern();

                // The matched profile is remembered in MyData.lastUnlockedProfileId, and its ID
                // goes to unlock, which unlocks the app and finishes the screen.
                MyData.lastUnlockedProfileId = p.profileID;
                unlock(p.profileID);
            } else {
                if (showError) {
                    updateStage(PatternFragment.Stage.SolveWrong);

                    onWrongPattern();
                }
            }
        }
    }

    /**
     * The ad is loaded only when ads are enabled and the inflated layout contains adLayout.
     */
    public void showAd() {
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
        if (MyData.getShowAds() && adLayout != null) {
            ((Application) getApplication()).loadAd(adLayout);
        }
    }

    /**
     * Back sends the user to the home screen instead of returning to the locked app underneath.
     */
    @Override
    public void onBackPressed() {
        final Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    public void onWrongPattern() {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("UnlockSolve")
                .setAction("SolveWrong")
                .setLabel("UnlockSolveWrong")
                .build());

        MyData.registerLastWrongTime();

        int[] ts_array = getResources().getIntArray(R.array.timeout_seconds);

        // MyData.backpressed adds to the failure count once it passes 15, since the effective
        // count is the larger of backpressed minus 15 and failedAttempts. For example, backpressed
        // 20 with failedAttempts 2 gives max(5, 2) = 5, and index min(5, length - 1) picks the
        // timeout.
        int tempFailedAttempts = MyData.backpressed - 15;

        tempFailedAttempts = Math.max(tempFailedAttempts, failedAttempts);

        int lastTimeIndex = Math.min(tempFailedAttempts, ts_array.length - 1);

        duration = ts_array[lastTimeIndex];

        // A zero timeout at the chosen index means no lockout: input stays enabled, and only the
        // count, the shake and the recovery button change.
        if (duration > 0) {
            // Show the remaining lock time and disable input

            setInstructions(getResources().getString(R.string.locked_for_start) + " " + duration + getResources().getString(R.string.locked_for_end));
            patternFragment.setInputEnabled(false);

            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                View v = radioGroup.getChildAt(i);

                if (v instanceof RadioButton) {
                    ((RadioButton) v).setEnabled(false);
                }
            }
            // For example, duration 3 shows 3 now and drops to 2. The ticks at 1 s and 2 s show 2
            // and 1, and the tick at 3 s finds 0 and re-enables input, so the lockout lasts three
            // seconds.
            duration = duration - 1;

            // Lock for pre-decided duration of time.
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            patternFragment.clearPattern();

                            if (duration <= 0) {
                                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                                    View v = radioGroup.getChildAt(i);

                                    if (v instanceof RadioButton) {
                                        ((RadioButton) v).setEnabled(true);
                                    }
                                }

                                patternFragment.setInputEnabled(true);
                                patternFragment.setStage(PatternFragment.Stage.Solve);

                                // A lockout driven by backpressed clears that counter when it
                                // ends, so the next wrong pattern falls back to failedAttempts.
                                if (MyData.backpressed > 15) {
                                    MyData.backpressed = 0;
                                }
                                timer.cancel();
                                timer.purge();
                            } else {
                                setInstructions(getResources().getString(R.string.locked_for_start) + " " + duration + getResources().getString(R.string.locked_for_end));
                            }
                            duration = duration - 1;
                        }

                    });
                }

            }, 1000, 1000);
        }
        tempFailedAttempts = Math.max(tempFailedAttempts, failedAttempts);

        // The stored value is the count used for this lockout, written before the increment below,
        // so the persisted count trails the in-memory failedAttempts by one. For example, a first
        // wrong pattern with both counters at 0 stores 0 and leaves failedAttempts at 1.
        MyData.prefEditor.putInt("failedAttempts", tempFailedAttempts).apply();
        failedAttempts++;

        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        patternFragment.getView().startAnimation(shake);


        // The recovery button appears from the third failure on, judged by either the in-memory
        // count or the effective count used for the timeout, and it is not hidden again here.
        if (failedAttempts >= 3) {
            forgotPasswordButton.setVisibility(View.VISIBLE);
        }

        if (tempFailedAttempts >= 3) {
            forgotPasswordButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the failure counters in memory and preferences along with MyData.backpressed, records
     * the unlock time, reloads the ad and logs the success event.
     */
    void onCorrectPattern() {
        MyData.lastUnlockTime = System.currentTimeMillis();
        failedAttempts = 0;
        MyData.backpressed = 0;
        Application application = (Application)getApplication();
        application.reloadAd();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("UnlockSolve")
                .setAction("SolveCorrect")
                .setLabel("UnlockSolveCorrect")
                .build());

        MyData.prefEditor.putInt("failedAttempts", failedAttempts).apply();
    }

    /**
     * The dialog gets this activity as its context; the activity implements
     * PasswordRecoveryDialogListener and handles onCorrectAnswer.
     */
    public void onForgetPasswordPressed(View view) {
        DialogPasswordRecoverySolve newFragment = new DialogPasswordRecoverySolve();
        newFragment.context = this;
        newFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Looks up an app icon by package name on a background thread. A package that is not found
     * yields null, and the icon view keeps whatever it already showed.
     */
    private class LoadImage extends AsyncTask<String, Void, Drawable> {

        @Override
        protected Drawable doInBackground(String... params) {
            PackageManager manager = getPackageManager();

            Drawable d = null;

            try {
                d = manager.getApplicationIcon(params[0]);
            } catch (PackageManager.NameNotFoundException e) {
            }
            return d;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (result != null) {
                ((ImageView) findViewById(R.id.locked_app_icon)).setImageDrawable(result);
            }
        }
    }

    @Override
    public void resolve() {

    }

    /**
     * Maps the clicked star view to a rating from 1 to 5, defaulting to 1 for any other view, and
     * tints the first starNum entries of starIcons. Ratings of 3 or less open the feedback dialog,
     * and 4 or 5 open the rating confirmation. For example, star4 tints starIcons[0] to
     * starIcons[3] and shows the confirmation.
     */
    public void starClicked(View view) {
        int starNum = 1;

        if (view.getId() == R.id.star1_icon) {
            starNum = 1;
        } else if (view.getId() == R.id.star2_icon) {
            starNum = 2;
        } else if (view.getId() == R.id.star3_icon) {
            starNum = 3;
        } else if (view.getId() == R.id.star4_icon) {
            starNum = 4;
        } else if (view.getId() == R.id.star5_icon) {
            starNum = 5;
        }

        for (int i = 0; i < starNum; i++)
            starIcons[i].setColorFilter(getResources().getColor(R.color.yellowui));

        if (starNum <= 3) {
            DialogFeedback.FeedbackFragment newFragment = new DialogFeedback.FeedbackFragment();
            newFragment.context = this;
            newFragment.show(getSupportFragmentManager(), "");
        } else {
            DialogRatingConfirmation.DialogConfirmationFragment newFragment = new DialogRatingConfirmation.DialogConfirmationFragment();
            newFragment.context = this;
            newFragment.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Runs only when the layout includes the star views. It fills starIcons, hides the app icon
     * and instructions, and shows the stars and rating text. changeToDefaultLayout reverses those
     * four visibility changes.
     */
    private void changeToReviewLayout() {
        if (findViewById(R.id.star1_icon) != null) {
            starIcons[0] = (ImageView) findViewById(R.id.star1_icon);
            starIcons[1] = (ImageView) findViewById(R.id.star2_icon);
            starIcons[2] = (ImageView) findViewById(R.id.star3_icon);
            starIcons[3] = (ImageView) findViewById(R.id.star4_icon);
            starIcons[4] = (ImageView) findViewById(R.id.star5_icon);

            ImageView iv = (ImageView) findViewById(R.id.locked_app_icon);
            iv.setVisibility(View.GONE);
            findViewById(R.id.starsLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.instruction_text).setVisibility(View.GONE);
            findViewById(R.id.rating_text).setVisibility(View.VISIBLE);
        }
    }

    private void changeToDefaultLayout() {
        ImageView iv = (ImageView) findViewById(R.id.locked_app_icon);
        iv.setVisibility(View.VISIBLE);
        findViewById(R.id.starsLayout).setVisibility(View.GONE);
        findViewById(R.id.instruction_text).setVisibility(View.VISIBLE);
        findViewById(R.id.rating_text).setVisibility(View.GONE);
    }

    /**
     * Pattern for the date written under LASTREVIEWPROMPT: a four-digit year, then month and day.
     */
    String dateFormat = "yyyy-MM-dd";

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        if (dialog.getClass() == DialogFeedback.FeedbackFragment.class) {
            MyData.prefEditor.putString("LASTREVIEWPROMPT", DateFormat.format(dateFormat, (new Date()).getTime()).toString()).apply();
        } else if (dialog.getClass() == DialogRatingConfirmation.DialogConfirmationFragment.class) {
            MyData.prefEditor.putString("LASTREVIEWPROMPT", DateFormat.format(dateFormat, (new Date()).getTime()).toString()).apply();
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        if (dialog.getClass() == DialogFeedback.FeedbackFragment.class) {
            MyData.prefEditor.putString("LASTREVIEWPROMPT", DateFormat.format(dateFormat, (new Date()).getTime()).toString()).apply();
        } else if (dialog.getClass() == DialogRatingConfirmation.DialogConfirmationFragment.class) {
            MyData.prefEditor.putString("LASTREVIEWPROMPT", DateFormat.format(dateFormat, (new Date()).getTime()).toString()).apply();
        }
    }

    @Override
    public void onCorrectAnswer(DialogFragment dialog) {
        //Make changes to data
        MyData.photonUnlocked = true;
        ServiceLock.appUnlocked(MyData.MASTER_PROFILE);
        ServiceLock.currLockedPkg = ServiceLock.PACKAGE_NAME;
        ServiceLock.lastUnlockedPkg = ServiceLock.PACKAGE_NAME;

        //Send user to reset the pin/pattern
        Intent mainIntent = new Intent(context, ActivityUnlockSet.class);
        mainIntent.putExtra("profile", MyData.MASTER_PROFILE);
        mainIntent.putExtra("recovery", true);
        context.startActivity(mainIntent);

        //Close this activity
        this.finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == ASK_FEEDBACK_REQUEST) {
            if (resultCode == RESULT_OK) {
                changeToDefaultLayout();
            } else if (resultCode == RESULT_CANCELED) {
                changeToDefaultLayout();
            }
        } else if (requestCode == ASK_RATE_REQUEST) {
            if (resultCode == RESULT_OK) {
                changeToDefaultLayout();
            } else if (resultCode == RESULT_CANCELED) {
                changeToDefaultLayout();
            }
        }
    }
}
