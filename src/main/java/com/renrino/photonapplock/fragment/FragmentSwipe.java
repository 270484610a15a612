/*
 * Swipe-pattern screen. A ViewSwipe drawing surface is added into the layout's frame, with the
 * hosting ActivityUnlock as its pattern listener and this fragment as its SwipeInterface. Each
 * setStage refreshes the prev and next buttons, then picks the drawing's Correct or Wrong look and
 * the instruction text. During setup, next moves a valid first drawing to Confirm and a valid
 * confirmation on to listener.resolve, and prev goes back through the activity; when solving, both
 * buttons are hidden.
 */
package com.renrino.photonapplock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.app.ActivityUnlock;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.data.PatternIntPair;
import com.renrino.photonapplock.utils.Utils;

public class FragmentSwipe extends PatternFragment implements ViewSwipe.SwipeInterface {
    ViewSwipe viewSwipe;
    Button nextButton, prevButton;

    @Override
    protected int getLayout() {
        return R.layout.key_swipe;
    }

    @Override
    public int maxPatternLength() {
        // Bounds are in cells: 4 to 9 per pattern.
        return 9;
    }

    @Override
    public int minPatternLength() {
        return 4;
    }

    @Override
    public int lockType() {
        return MyData.LockTypeSwipe;
    }

    @Override
    public boolean skipConfirm() {
        return false;
    }

    PatternIntPair patternIntPair() {
        return (PatternIntPair) pattern;
    }

    public FragmentSwipe() {
        pattern = new PatternIntPair();
    }

    @Override
    public PatternIntPair pattern() {
        return (PatternIntPair) pattern;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        patternView = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout fl = patternView.findViewById(R.id.swipe_view);
        // A host that is not an ActivityUnlock fails here with a ClassCastException.
        ActivityUnlock ul = (ActivityUnlock) getActivity();
        viewSwipe = new ViewSwipe(ul);
        viewSwipe.setOnPatternListener(ul);
        viewSwipe.listener = this;
        fl.addView(viewSwipe);

        nextButton = patternView.findViewById(R.id.button_next);
        prevButton = patternView.findViewById(R.id.button_prev);

        // Solving needs no step buttons, so both are removed from the layout with GONE.
        if (isSolve) {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        } else {
            updateNextButton();
            updatePrevButton();

            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                    // Redraws the swipe view after the activity handles back.
                    viewSwipe.invalidate();
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Next is enabled only in AddValid and ConfirmValid, so in other stages it
                    // does nothing.
                    if (mStage == Stage.AddValid) {
                        FragmentSwipe.this.setStage(Stage.Confirm);
                    } else if (mStage == Stage.ConfirmValid) {
                        listener.resolve();
                    }
                }
            });
        }
        // Runs in both modes; with the buttons hidden, this still sets the drawing's input state
        // for the current stage.
        updatePrevButton();
        updateNextButton();
        postCreateView();
        Utils.resizeTextView(prevButton);
        Utils.resizeTextView(nextButton);
        // Stealth mode comes from the hidden-swipe preference.
        viewSwipe.setInStealthMode(MyData.getPrefHiddenSwipe());
        return patternView;
    }

    @Override
    protected void resetPattern() {
        super.resetPattern();
        // Also clears the swipe view's own draw lookup and redraws it.
        viewSwipe.clearPatternDrawLookup();
        viewSwipe.invalidate();
    }

    @Override
    public void setInputEnabled(boolean inputEnabled) {
        super.setInputEnabled(inputEnabled);
        viewSwipe.setInputEnabled(inputEnabled);
    }

    void updatePrevButton() {
        // Cases fall through: Add, AddNotUnique and AddShort label prev "back" with drawing
        // enabled. AddValid, Confirm and ConfirmWrong enable drawing and, together with
        // ConfirmValid, label it "redraw".
        switch (mStage) {
            case Add:
                viewSwipe.setInputEnabled(true);
            case AddNotUnique:
                viewSwipe.setInputEnabled(true);
            case AddShort:
                prevButton.setText(R.string.back);
                viewSwipe.setInputEnabled(true);
                break;
            case AddValid:
                viewSwipe.setInputEnabled(true);
            case Confirm:
                viewSwipe.setInputEnabled(true);
            case ConfirmWrong:
                viewSwipe.setInputEnabled(true);
            case ConfirmValid:
                prevButton.setText(R.string.redraw);
                break;
        }
        // ConfirmValid locks the drawing so the confirmed pattern cannot change; Solve and
        // SolveWrong leave the input state alone.
        if (mStage == Stage.ConfirmValid)
            viewSwipe.setInputEnabled(false);
    }

    void updateNextButton() {
        nextButton.setEnabled(mStage == Stage.ConfirmValid || mStage == Stage.AddValid);
    }

    @Override
    public void setStage(Stage stage) {
        // The button updates below read mStage, so they come after super.setStage.
        super.setStage(stage);

        updateNextButton();
        updatePrevButton();

        // Only Add and Confirm clear the pattern; the error stages keep the drawing and show it in
        // Wrong mode.
        switch (stage) {
            case Add:
                listener.setInstructions(R.string.ps_add);
                viewSwipe.setDisplayMode(ViewSwipe.DisplayMode.Correct);
                clearPattern();
                break;
            case AddNotUnique:
                listener.setInstructions(R.string.ps_not_unique);
                viewSwipe.setDisplayMode(ViewSwipe.DisplayMode.Wrong);
                break;
            case AddShort:
                viewSwipe.setDisplayMode(ViewSwipe.DisplayMode.Wrong);
                listener.setInstructions(R.string.ps_short);
                break;
            case AddValid:
                viewSwipe.setDisplayMode(ViewSwipe.DisplayMode.Correct);
                listener.setInstructions(R.string.ps_add_valid);
                break;
            case Confirm:
                clearPattern();
                viewSwipe.setDisplayMode(ViewSwipe.DisplayMode.Correct);
                listener.setInstructions(R.string.ps_confirm);
                break;

            case ConfirmWrong:
                viewSwipe.setDisplayMode(ViewSwipe.DisplayMode.Wrong);
                listener.setInstructions(R.string.ps_confirm_wrong);
                break;
            case ConfirmValid:
                viewSwipe.setDisplayMode(ViewSwipe.DisplayMode.Correct);
                listener.setInstructions(R.string.ps_confirm_valid);
                break;
            case Solve:
                viewSwipe.setDisplayMode(ViewSwipe.DisplayMode.Correct);
                listener.setInstructions(R.string.ps_solve);
                break;
            case SolveWrong:
                viewSwipe.setDisplayMode(ViewSwipe.DisplayMode.Wrong);
                listener.setInstructions(R.string.ps_solve_wrong);
                break;
        }
    }
}
