/*
 * PIN keypad screen. Ten digit buttons append to a PatternPin, a delete button removes the last
 * digit, and an enter button hands the current PIN to the listener. The display shows the newest
 * digit beside stars, and a runnable posted on the view switches it to all stars after 400 ms.
 * While solving, the keypad order can be shuffled, digits are reported once the minimum length is
 * reached, and deletes are counted in the shared MyData.backpressed counter.
 */
package com.renrino.photonapplock.fragment;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.app.ActivityUnlockSolve;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.data.PatternPin;
import com.renrino.photonapplock.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentPin extends PatternFragment {
    /**
     * Delay in milliseconds before the last typed digit is masked.
     */
    private static final int SWAP_TO_STAR_WAIT = 400;

    ImageButton imageButton;
    TextView visiblePass;

    /**
     * Enter button followed by the ten digit buttons; used for resizing, tinting and enabling.
     */
    List<Button> buttons = new ArrayList<>(12);
    /**
     * Digit buttons b0 to b9; a button's position in this list, not its id, decides which digit it
     * enters.
     */
    List<Button> keyPadButtons = new ArrayList<>(10);

    @Override
    protected int getLayout() {
        return R.layout.key_pin;
    }

    @Override
    public int maxPatternLength() {
        return 12;
    }

    @Override
    public int minPatternLength() {
        return 4;
    }

    @Override
    public int lockType() {
        return MyData.LockTypePin;
    }

    @Override
    public boolean skipConfirm() {
        return true;
    }

    PatternPin patternPin() {
        return (PatternPin) pattern;
    }

    void addCell(int i) {
        // Digits past 12 are dropped silently.
        if (patternPin().size() < maxPatternLength()) {
            String s = "" + i;
            patternPin().add(s);
            char[] txt = patternPin().text().toCharArray();
            StringBuilder sb = new StringBuilder();
            // Only the last digit stays visible, e.g. "123" is shown as "* * 3".
            for (int ii = 1; ii <= txt.length; ii++) {
                if (ii != txt.length) {
                    sb.append("* ");
                } else {
                    sb.append(txt[ii - 1]);
                }
            }
            listener.onPatternCellAdded(pattern);
            visiblePass.setText(sb.toString());
            postSwapToStarRunnable();
            // While solving, every digit from the 4th onward passes the current pattern to the
            // solve listener, with false as the second argument, without waiting for enter.
            if (isSolve && pattern.size() >= minPatternLength()) {
                ((PatternSolveListener) listener).onPatternDetected(pattern, false);
            }
        }
    }

    void removeCell() {
        if (patternPin().size() > 0) {
            patternPin().remove();
            listener.onPatternCellAdded(pattern);
            // Every delete on the solve screen adds one to the static counter. Nothing in this
            // class resets it, and from 20 onward each further delete calls onWrongPattern.
            if (getActivity() instanceof ActivityUnlockSolve) {
                MyData.backpressed = MyData.backpressed + 1;
            }
            if (getActivity() instanceof ActivityUnlockSolve && MyData.backpressed >= 20) {
                ((ActivityUnlockSolve) getActivity()).onWrongPattern();
            }
            // Masks at once, so the pending mask timer is no longer needed and is cancelled.
            hidePassword();
            removeSwapToStarRunnable();
        }
    }

    public FragmentPin() {
        pattern = new PatternPin();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        keyPadButtons.add((Button) patternView.findViewById(R.id.b0));
        keyPadButtons.add((Button) patternView.findViewById(R.id.b1));
        keyPadButtons.add((Button) patternView.findViewById(R.id.b2));
        keyPadButtons.add((Button) patternView.findViewById(R.id.b3));
        keyPadButtons.add((Button) patternView.findViewById(R.id.b4));
        keyPadButtons.add((Button) patternView.findViewById(R.id.b5));
        keyPadButtons.add((Button) patternView.findViewById(R.id.b6));
        keyPadButtons.add((Button) patternView.findViewById(R.id.b7));
        keyPadButtons.add((Button) patternView.findViewById(R.id.b8));
        keyPadButtons.add((Button) patternView.findViewById(R.id.b9));

        if (isSolve && MyData.getPrefRandomKeypad()) {
            // Shuffling the list before the labels are set moves digits to different positions on
            // screen, since both the label and the click handler come from the list index.
            Collections.shuffle(keyPadButtons);
        }

        for (int i = 0; i < keyPadButtons.size(); i++) {
            final int finalI = i;
            Button b = keyPadButtons.get(i);
            b.setText("" + i);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addCell(finalI);
                }
            });

        }

        imageButton = patternView.findViewById(R.id.bDel);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeCell();
            }
        });

        Button button = patternView.findViewById(R.id.bEnter);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enter sends the pattern at any length; checking it is up to the listener.
                listener.onPatternDetected(pattern);
            }
        });
        buttons.add(button);

        buttons.addAll(keyPadButtons);

        visiblePass = patternView.findViewById(R.id.star_text);
        visiblePass.setText(R.string.pn_instructions);

        for (Button b : buttons) {
            Utils.resizeTextView(b);
        }

        // Exact class test: subclasses of ActivityUnlockSolve keep the default colours.
        if (getActivity().getClass() == ActivityUnlockSolve.class) {
            TypedValue typedValue = new TypedValue();
            Context currentContext = getContext();
            Theme theme = currentContext.getTheme();
            // Resolves the theme's generalTextColor and applies it to every button, to the digit
            // display and, through a SRC_ATOP filter, to the delete icon.
            theme.resolveAttribute(R.attr.generalTextColor, typedValue, true);
            final int generalTextColor = typedValue.data;
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(i).setTextColor(generalTextColor);
            }
            visiblePass.setTextColor(generalTextColor);
            PorterDuffColorFilter backButtonFilter = new PorterDuffColorFilter(generalTextColor, PorterDuff.Mode.SRC_ATOP);
            imageButton.setColorFilter(backButtonFilter);
        }
        postCreateView();
        return patternView;
    }

    public void hidePassword() {
        // Turns each digit into a star, then replace("", " ") puts spaces between and around them
        // and trim strips the ends: "123" becomes "***", then " * * * ", then "* * *". An empty
        // PIN gives an empty line.
        visiblePass.setText(patternPin().text().replaceAll(".", "*").replace("", " ").trim());
    }

    protected void removeSwapToStarRunnable() {
        patternView.removeCallbacks(swapToStarRunnable);
    }

    protected void postSwapToStarRunnable() {
        // Cancelling first keeps at most one mask pending, so the 400 ms delay restarts with each
        // digit.
        removeSwapToStarRunnable();
        patternView.postDelayed(swapToStarRunnable, SWAP_TO_STAR_WAIT);
    }

    @Override
    protected void resetPattern() {
        super.resetPattern();
        // The display is null until onCreateView has run, so masking waits for it.
        if (visiblePass != null) {
            hidePassword();
        }
    }

    private final Runnable swapToStarRunnable = new Runnable() {
        @Override
        public void run() {
            hidePassword();
        }
    };

    @Override
    public void setInputEnabled(boolean inputEnabled) {
        super.setInputEnabled(inputEnabled);
        for (Button b : buttons) {
            b.setEnabled(inputEnabled);
            b.setClickable(inputEnabled);
        }
        imageButton.setEnabled(inputEnabled);
        imageButton.setClickable(inputEnabled);
    }

    @Override
    public void setStage(Stage stage) {
        super.setStage(stage);
        // Stages that show an error or start confirmation clear the PIN, while Add, AddShort and
        // Solve keep it. Stages with no case here only get super.setStage.
        switch (stage) {
            case Add:
                listener.setInstructions(R.string.pp_add);
                break;
            case AddNotUnique:
                listener.setInstructions(R.string.pp_not_unique);
                clearPattern();
                break;
            case AddShort:
                listener.setInstructions(R.string.pp_short);
                break;
            case Confirm:
                clearPattern();
                listener.setInstructions(R.string.pp_confirm);
                break;
            case ConfirmWrong:
                listener.setInstructions(R.string.pp_confirm_wrong);
                clearPattern();
                break;
            case Solve:
                listener.setInstructions(R.string.pp_solve);
                break;
            case SolveWrong:
                listener.setInstructions(R.string.pp_solve_wrong);
                clearPattern();
                break;
        }
    }
}
