/*
 * Lets the user unlock by answering the stored recovery question, which is shown in the hint
 * title. Next checks the answer through MyData. A match clears the lockout counters, unlocks the
 * master profile and this app, and opens ActivityUnlockSet to set a new unlock pattern; a mismatch
 * only marks the field. Back, by button or key, returns to ActivityUnlockSolve with
 * movingSomewhere set. The lifecycle methods keep ServiceLock.isLockActivity true only while this
 * screen is resumed, and onStop leaves the flag alone when the screen is being left for the unlock
 * screen.
 */
package com.renrino.photonapplock.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.utils.ServiceLock;
import com.renrino.photonapplock.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;

public class ActivityRecoverySolve extends ActivityMain{  
 
    EditText recoveryPassword;     
    Button nextButton;

    @Override
    protected int getInnerLayout() {
        return R.layout.frame_recovery_solve;
    }  

    @Override
    protected boolean isBackEnabled(){
        return true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(this.getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        int colorIndex = MyData.getThemeIndex();
        setTheme(Utils.getThemeIdentifierFromIndex(context, colorIndex));
        
        nextButton = ((Button) findViewById(R.id.button_next)); 
        nextButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view){
                 // Reads the field at click time; the field is looked up later in onCreate, which
                 // still runs before any click can happen.
                 String passwordText = recoveryPassword.getText().toString();
                 if (MyData.checkRecoveryPassword(passwordText)){
                     // A correct answer resets the failed-attempt counter and back-press count,
                     // marks profile "0" and this app unlocked, and then sends the user to set a
                     // new unlock pattern.
                     MyData.preferences.edit().putInt("failedAttempts", 0).apply();
                     MyData.backpressed = 0;
                     
                     // The master profile is passed to appUnlocked and photonUnlocked is set, so
                     // the onResume guards on the other screens stop sending the user to the
                     // unlock screen.
                     ServiceLock.appUnlocked(MyData.MASTER_PROFILE);
                     MyData.photonUnlocked = true;
                     //Sets up new unlock pattern and password
                     Intent intent = new Intent(context, ActivityUnlockSet.class);
                     intent.putExtra("profile", MyData.MASTER_PROFILE);
                     context.startActivity(intent);
                 }
                 else{
                     // A wrong answer only sets an error; nothing here counts failed recovery
                     // attempts.
                     recoveryPassword.setError(getResources().getString(R.string.wrong_recovery_answer_prompt));
                 }
             }
         });      
        ((TextView) findViewById(R.id.hint_title)).setText(MyData.getRecoveryHint());
        
        recoveryPassword = (EditText) findViewById(R.id.recovery_text);
        Utils.setFocusAndEnableKeyboard(context, recoveryPassword, "");
        recoveryPassword.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after){
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count){
                // The error is cleared on every edit and raised again only for answers shorter
                // than three characters. "ab" keeps Next off and shows the short-answer prompt,
                // while "abc" turns Next on; whether the answer is correct is checked only on
                // Next.
                recoveryPassword.setError(null);
                String passwordText = recoveryPassword.getText().toString();
                boolean ok = true;
                if(passwordText.length()<3){
                    recoveryPassword.setError(getResources().getString(R.string.short_recovery_answer_prompt));
                    ok = false;                     
                }
                nextButton.setEnabled(ok);
            }
            
            @Override
            public void afterTextChanged(Editable s){
            }
        });    
        
        
        TextView back = (TextView) findViewById(R.id.button_back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                returnToLockScreen();
            }
        }); 
    }  
    
    void returnToLockScreen() {
        // Flags the move so onStop does not clear isLockActivity while control passes to the
        // unlock screen.
        movingSomewhere = true;
        Intent intent = new Intent(this, ActivityUnlockSolve.class);
        startActivity(intent);           
    }    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recovery_solve, menu);
        return true;
    } 
    
    @Override
    public void onBackPressed(){
        // Works like the back button: back never leaves the recovery flow except to the unlock
        // screen.
        movingSomewhere = true;
        Intent intent = new Intent(this, ActivityUnlockSolve.class);
        startActivity(intent);           
    }  

    @Override
    public void onStop(){
        super.onStop();
        ActivityLock.MyLog("stop");
        if (!movingSomewhere)
            ServiceLock.isLockActivity = false;
    }
    
    @Override
    public void onResume(){
        super.onResume();
        ActivityLock.MyLog("resume");
        ServiceLock.isLockActivity = true;
        mTracker.setScreenName("RecoverySolve");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    
    @Override
    public void onPause(){
        super.onPause();
        // Cleared on every pause, whether or not the user is moving to another screen.
        ServiceLock.isLockActivity = false;
    }
}
