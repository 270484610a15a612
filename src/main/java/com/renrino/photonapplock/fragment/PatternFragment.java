/*
 * Base for fragments where the user draws a pattern, either to set one up or to solve one.
 * onCreateView inflates the subclass layout, turns on solve mode when the host is
 * ActivityUnlockSolve, and uses the host as listener if none was set. postCreateView then picks
 * the starting stage from that flag. The fragment keeps its own copy of the pattern, plus the
 * display mode, stage and input flag, for subclasses to drive. A delayed clear is posted on
 * patternView, and when it fires it runs clearPattern and resetPattern.
 */
package com.renrino.photonapplock.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrino.photonapplock.app.ActivityLock;
import com.renrino.photonapplock.app.ActivityUnlockSolve;
import com.renrino.photonapplock.data.MyPattern;
import com.renrino.photonapplock.utils.ViewAccessibilityCompat;

public abstract class PatternFragment extends Fragment {

    public static enum DisplayMode {
        Correct,
        Wrong
    }

    public static enum Stage {
        Add,
        AddShort,
        AddNotUnique,
        AddValid,
        Confirm,
        ConfirmWrong,
        ConfirmValid,
        Solve,
        SolveWrong
    }
    /**
     * How long a drawn pattern stays before the posted clear empties it: 2000 ms, which is two
     * seconds.
     */
    private static final int CLEAR_PATTERN_DELAY_MILLI = 2000;
    public DisplayMode mDisplayMode = DisplayMode.Correct;
    public boolean mInputEnabled = true;
    public Stage mStage = Stage.Add;
    public View patternView;
    PatternListener listener;
    protected boolean isSolve;
    protected MyPattern pattern;

    public void setListener(PatternListener listener) {
        this.listener = listener;
    }

    /**
     * Stores a copy of the given pattern, so later changes to the caller's object do not reach it,
     * and applies the displayMode.
     */
    public void setPattern(DisplayMode displayMode, MyPattern pattern) {
        this.pattern = pattern.copy();
        setDisplayMode(displayMode);
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
    }

    protected void announceForAccessibility(String announcement) {
        ViewAccessibilityCompat.announceForAccessibility(patternView, announcement);
    }

    public void clearPattern() {
        resetPattern();
    }

    /**
     * Needs a pattern from setPattern first, or pattern.clear() throws NullPointerException.
     * Afterwards the display is back to Correct and no delayed clear is waiting.
     */
    protected void resetPattern() {
        pattern.clear();
        mDisplayMode = DisplayMode.Correct;
        // Cancels any delayed clear still queued, so a reset by hand isn't followed by a second
        // clear up to two seconds later.
        removeClearPatternRunnable();
    }

    private final Runnable clearPatternRunnable = new Runnable() {
        public void run() {
            clearPattern();
        }
    };

    public void setInputEnabled(boolean enabled) {
        mInputEnabled = enabled;
    }

    public void setStage(Stage stage) {
        mStage = stage;
        ActivityLock.MyLog("Stage is " + stage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        patternView = inflater.inflate(getLayout(), container, false);
        // Solve mode depends only on the type of the host activity, not on arguments or saved
        // state.
        isSolve = getActivity() instanceof ActivityUnlockSolve;
        // A fragment the system restores with its screen has lost its listener: the host is it.
        if (listener == null) listener = (PatternListener) getActivity();

        return patternView;
    }

    /**
     * Reads isSolve, so it must run after onCreateView has set it. Any host other than
     * ActivityUnlockSolve starts in Stage.Add.
     */
    protected void postCreateView() {
        if (isSolve) {
            setStage(PatternFragment.Stage.Solve);
        } else {
            setStage(PatternFragment.Stage.Add);
        }
    }

    protected abstract int getLayout();



    /**
     * Both this and postClearPatternRunnable go through patternView, so onCreateView must have run
     * first.
     */
    protected void removeClearPatternRunnable() {
        patternView.removeCallbacks(clearPatternRunnable);
    }

    protected void postClearPatternRunnable() {
        // Removing before posting keeps at most one clear queued, so each call restarts the full
        // wait. For example, two calls one second apart clear the pattern three seconds after the
        // first call.
        removeClearPatternRunnable();
        patternView.postDelayed(clearPatternRunnable, CLEAR_PATTERN_DELAY_MILLI);
    }

    public abstract int lockType();

    public abstract int maxPatternLength();

    public abstract int minPatternLength();

    /**
     * skip the confirm stage
     *
     * @return true to skip, false not to skip
     */
    public abstract boolean skipConfirm();

    /**
     * A listener for pattern views
     */
    public interface PatternListener {

        /**
         * Invoked when pattern creation is started
         */
        void onPatternStart();

        /**
         * Invoked when a pattern is detected
         */
        void onPatternDetected(MyPattern pattern);

        /**
         * Invoked when a pattern cell is added
         */
        void onPatternCellAdded(MyPattern pattern);

        void setInstructions(int resId);

        void resolve();
    }


    public interface PatternSolveListener {
        void onPatternDetected(MyPattern pattern, boolean isShouldConfirm);
    }
}
