/*
 * Lets the user name or rename the profile given in the "profile" extra, checking the name as it
 * is typed and saving it only through the Next button. validateAndExtractText is the one check
 * used by the text watcher and by Next. The keyboard Done action works through the button's
 * enabled state, so Next is on exactly when the current text is acceptable. After saving, the
 * screen opens ActivityLock for the same profile. On resume it sends the user to
 * ActivityUnlockSolve while the app is still locked and a master account exists.
 */
package com.renrino.photonapplock.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.utils.ServiceLock;
import com.renrino.photonapplock.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;

public class ActivityProfileName extends ActivityMain {
    
    EditText nameText;
    Button buttonNext;
    String originalName;
    String profileID;
                                                                
    @Override
    protected boolean isBackEnabled() {
        return true;
    }  
    
    /**
     * Disables Next first and turns it back on only in the accepted branch, so every call leaves
     * the button matching the current text. The profile's own current name passes even though that
     * name is already taken by this profile; any other name must be unique. Blank is judged after
     * trim, but the returned name is not trimmed, so " a" is saved with its leading space. Returns
     * "" for any rejected text, and callers treat "" as failure.
     */
    String validateAndExtractText (EditText nameText, String originalName){
        String newName = nameText.getText().toString();
        buttonNext.setEnabled(false);
        if (newName.trim().length() == 0) {
            nameText.setError(getText(R.string.name_blank));
        } else if (newName.equals(originalName) || MyData.isProfileNameUnique(newName)){
            nameText.setError(null);
            buttonNext.setEnabled(true);
            return newName;
        } else {
            nameText.setError(getText(R.string.name_not_unique));            
        }
        return "";        
    }
    
   @Override
    protected int getInnerLayout() {
        return R.layout.frame_profile_name;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(this.getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The profile ID must be present in the intent, because it colors the title and is used
        // for every MyData lookup below.
        profileID = getIntent().getStringExtra("profile");     
        
        findViewById(R.id.title_text).setBackgroundColor(Utils.getColorFromProfile(this,profileID));

        ((Button)findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        buttonNext = (Button) findViewById(R.id.button_next);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String newName = validateAndExtractText(nameText, originalName);
                if (!newName.equals("")){
                    MyData.getUserProfile(profileID).changeName(newName);
                    Intent intent = new Intent(context, ActivityLock.class);
                    intent.putExtra("profile",profileID);
                    startActivity(intent);
                }
            }
        });        

        nameText = (EditText) findViewById( R.id.field_name);
        nameText.setOnEditorActionListener (new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id,KeyEvent event) {
                // Enter only submits when the current text already passed validation.
                if (id == EditorInfo.IME_ACTION_DONE && buttonNext.isEnabled()) { //Enter 
                    buttonNext.performClick();
                    return true;
                }
                return false;
            }
        });
     

        originalName = MyData.getUserProfile(profileID).name;
        String proposedName = originalName;
        String profileTitle = getText(R.string.profile_name).toString();
        // A new profile has an empty name, so the field is prefilled with the profile title plus
        // the lowest free number. For a title T where T1 is taken and T2 is free, i goes from 1 to
        // 2 and the proposal is T2.
        if (originalName.equals("")){ //First unused numbered name
            int i = 1;
            proposedName = profileTitle + i;
            while(!MyData.isProfileNameUnique(proposedName)){
                proposedName = profileTitle + ++i;
            }
        }
        Utils.setFocusAndEnableKeyboard(context, nameText, proposedName);


        // Every later edit revalidates against originalName, which keeps Next's enabled state and
        // the field error in step with the text.
        nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                validateAndExtractText(nameText, originalName);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });        

    }
    
    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("UnlockName");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        
        // While this app is still locked and a master account is set up, this screen is covered by
        // the unlock screen. currLockedPkg is first pointed at this package, so the unlock flow
        // sees this app as the locked package.
        if (!MyData.photonUnlocked && MyData.isMasterAccountReady()){
            ServiceLock.currLockedPkg = ServiceLock.PACKAGE_NAME;                        
            Intent intent = new Intent(this, ActivityUnlockSolve.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }        
    }
}
