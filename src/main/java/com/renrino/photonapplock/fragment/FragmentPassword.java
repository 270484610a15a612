/*
 * Password entry screen. A text field capped at 12 characters feeds this fragment as its
 * TextWatcher. After each edit, validate checks the length and the hint field before a new
 * PatternPassword is handed to the listener. Disabling input sets the field's input type to 0, so
 * it no longer accepts typed text.
 */
package com.renrino.photonapplock.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.app.ActivityLock;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.data.PatternPassword;

public class FragmentPassword extends PatternFragment implements TextWatcher {
    EditText pw, hint;
    TextView text1, text2;
    /**
     * Set on the first afterTextChanged call, which is otherwise ignored.
     */
    boolean triggeredBefore = false;

    @Override
    protected int getLayout() {
        return R.layout.key_password;
    }

    @Override
    public int maxPatternLength() {
        return 12;
    }

    @Override
    public int minPatternLength() {
        return 6;
    }

    @Override
    public int lockType() {
        return MyData.LockTypePassword;
    }

    @Override
    public boolean skipConfirm() {
        return false;
    }

    PatternPassword patternPassword() {
        return (PatternPassword) pattern;
    }

    public FragmentPassword() {
        pattern = new PatternPassword();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        patternView = inflater.inflate(R.layout.key_password, container, false);
        pw = patternView.findViewById(R.id.pw);
        InputFilter[] filterArray = new InputFilter[1];
        // The filter stops typing past maxPatternLength, so the password holds at most 12
        // characters.
        filterArray[0] = new InputFilter.LengthFilter(maxPatternLength());
        pw.setFilters(filterArray);
        pw.addTextChangedListener(this);
        text1 = patternView.findViewById(R.id.text1);
        hint = patternView.findViewById(R.id.hint);
        return patternView;
    }

    /**
     * Errors show on one field at a time: a password under 6 characters is flagged first, and only
     * a long enough password with an empty hint flags the hint.
     */
    boolean validate() {
        String password = pw.getText().toString();
        if (password.length() < minPatternLength()) {
            pw.setError(getText(R.string.pw_error_too_short));
        } else if (hint.length() == 0) {
            hint.setError(getText(R.string.pw_error_no_hint));
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void resetPattern() {
        super.resetPattern();
        // Setting the text fires afterTextChanged again, this time with an empty password.
        pw.setText("");
    }

    @Override
    public void setInputEnabled(boolean inputEnabled) {
        ActivityLock.MyLog("input" + inputEnabled);
        super.setInputEnabled(inputEnabled);
        // Enabled gives masked text entry; 0 is TYPE_NULL, which takes no typed text.
        int inputType = inputEnabled ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : 0;
        pw.setInputType(inputType);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!triggeredBefore) {
            triggeredBefore = true;
            return;
        }
        // Every valid edit replaces pattern with a fresh object and reports it again, e.g. with a
        // hint present, typing a 7th character after a valid 6 reports twice.
        if (validate()) {
            pattern = new PatternPassword(pw.getText().toString());
            listener.onPatternDetected(pattern);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
