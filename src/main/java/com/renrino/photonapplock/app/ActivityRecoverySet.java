/*
 * Collects the recovery question (the hint) and its answer for the master profile, then stores
 * them and moves on to ActivityLock. Both fields share one text watcher that runs
 * validateAndActivateNext, which is the only place Next gets enabled. The Done key on the answer
 * field simply clicks Next when it is enabled. The question can be typed or picked from
 * SelectQuestionFragment, whose choice is written into the hint field and so goes through the same
 * validation. Back opens ActivityUnlockSet for the master profile, and on resume the unlock screen
 * is shown while the app is locked and a master account exists.
 */
package com.renrino.photonapplock.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.utils.ServiceLock;
import com.renrino.photonapplock.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;

public class ActivityRecoverySet extends ActivityMain{  
    
    EditText recoveryPassword;
    EditText recoveryHint;
    TextView.OnEditorActionListener listener;

    Button nextButton;
    
    @Override
    protected boolean isBackEnabled(){
        return true;
    }
    
    @Override
    protected int getInnerLayout() {
        return R.layout.frame_recovery_add;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(this.getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        int colorIndex = MyData.getThemeIndex();
        setTheme(Utils.getThemeIdentifierFromIndex(context, colorIndex));
        
        recoveryPassword = (EditText) findViewById(R.id.field_password);
        recoveryHint = (EditText) findViewById(R.id.field_hint);
        Button prevButton = (Button) findViewById(R.id.button_back);
        ImageButton dropButton = (ImageButton) findViewById(R.id.button_selection);
        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        dropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                                
                DialogFragment newFragment = new SelectQuestionFragment();
                newFragment.show(getSupportFragmentManager(), "");
            }
        });

        nextButton = ((Button) findViewById(R.id.button_next));
        // Starts disabled because the watcher only runs on edits, so nothing has passed validation
        // until the user types or picks a question.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recovery data is saved under the master profile, which is made current before
                // the hint and answer are stored. Both package fields are set to this app's
                // package before ActivityLock opens.
                MyData.setCurrentProfileID(MyData.MASTER_PROFILE);
                MyData.setRecoveryHint(recoveryHint.getText().toString());
                MyData.setRecoveryPassword(recoveryPassword.getText().toString());
                ServiceLock.lastUnlockedPkg = ServiceLock.PACKAGE_NAME;
                ServiceLock.currLockedPkg = ServiceLock.PACKAGE_NAME;
                context.startActivity(new Intent(context,ActivityLock.class));
            }
        });

        // One watcher serves both fields because validation always looks at both, so an edit to
        // either field can clear or raise errors on the other.
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence s, int start,
                    int count,
                    int after){
            }

            @Override
            public void onTextChanged (CharSequence s, int start,
                    int before,
                    int count){
                validateAndActivateNext();
            }

            @Override
            public void afterTextChanged (Editable s){
            }
        };

        recoveryHint.addTextChangedListener(tw);
        recoveryPassword.addTextChangedListener(tw);
        // Done on the answer field's keyboard submits like Next, once Next is on.
        listener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id,KeyEvent event) {
                // Logs every editor action, not only Done.
                ActivityLock.MyLog("DONE");
                if (id == EditorInfo.IME_ACTION_DONE && nextButton.isEnabled()) { //Enter
                    nextButton.performClick();
                    return true;
                }
                return false;
            }
        };
        recoveryPassword.setOnEditorActionListener(listener);
        
        Utils.resizeTextView(prevButton);        
        Utils.resizeTextView(nextButton);        
    } 
    
    /**
     * Checks both fields every time and shows each field's own error, so the user sees all
     * problems at once; Next is on only if no problem is found. The hint must have non-space text,
     * the answer must be at least three characters, and the answer must differ from the trimmed
     * hint. Only the hint is trimmed: a hint of "abc " becomes "abc", so the answer "abc" is
     * refused but "abc " passes.
     */
    void validateAndActivateNext() {
        
        boolean ok = true;
        
        String hintText = recoveryHint.getText().toString().trim();
        String passwordText = recoveryPassword.getText().toString();
        
        if(hintText.trim().equals("")){
            recoveryHint.setError(getString(R.string.pw_error_no_hint));
            ok = false;
        }
        else{
            recoveryHint.setError(null);
        }
        
        if(passwordText.equals("") ||
                passwordText.length()<3){
            recoveryPassword.setError(getString(R.string.pw_error_too_short));
            ok = false;
        }
        else if(hintText.equals(passwordText)){
            recoveryPassword.setError(getString(R.string.pw_error_same_hint));
            ok = false;
        }
        else{
            recoveryPassword.setError(null);
        }

        nextButton.setEnabled(ok);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_empty, menu);        
        return true;
    } 
     
    @Override
    public void onBackPressed(){
        // Replaces the default back action: instead of finishing, it opens ActivityUnlockSet for
        // the master profile.
        Intent intent = new Intent(this, ActivityUnlockSet.class);
        intent.putExtra("profile", MyData.MASTER_PROFILE);
        startActivity(intent);
        
    }

    /**
     *A dialog fragment to show list of sample security questions for user to select from
     */
    public static class SelectQuestionFragment extends DialogFragment {
        /**
         * Holds the fragment itself so the anonymous click listener below can dismiss it.
         */
        SelectQuestionFragment frag = this;
        
        @Override            
        public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
            // Uses the host activity's inflater instead of the one passed in.
            LayoutInflater activityInflater =
                    (LayoutInflater) getActivity().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
            final View v = activityInflater.inflate(R.layout.dialog_recovery_dropdown,container);
            
            TextView instructionText = (TextView) v.findViewById(R.id.instruction_text);
            instructionText.setText(getText(R.string.security_select));
            ListView listView = (ListView)v.findViewById(R.id.listView);
            final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.challenge_questions, R.layout.listview_security_qn);            
                
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Assumes the host activity is ActivityRecoverySet. Setting the hint text fires
                // that activity's watcher, so a picked question is validated like typed text
                // before the dialog closes.
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    
                    ((ActivityRecoverySet)getActivity()).recoveryHint.
                    setText(adapter.getItem(position));
                                
                    frag.dismiss();
                }
            });
            
            Utils.resizeTextView(instructionText);
            
            return v;
        }
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState){
            // The title bar is removed here because requestFeature has to be called before the
            // window receives content, and onCreateDialog runs before onCreateView supplies that
            // content.
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            
            return dialog;
        }
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("RecoverySet");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Same guard as the other screens: while the app is locked and a master account exists,
        // the unlock screen opens over this one with no animation.
        if (!MyData.photonUnlocked && MyData.isMasterAccountReady()){
            ServiceLock.currLockedPkg = ServiceLock.PACKAGE_NAME;                        
            Intent intent = new Intent(this, ActivityUnlockSolve.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }        
    }
}
