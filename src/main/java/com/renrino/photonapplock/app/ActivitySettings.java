/*
 * Shows and saves app settings. A spinner picks the lock-screen timeout from the durations list,
 * and three switches store the random keypad, hidden swipe and uninstall lock preferences, each
 * showing a toast that names the new state. Each spinner selection is stored as its index and
 * converted through grace_seconds into milliseconds. Any selection the user makes after the first
 * callback also clears the last unlocked package and profile: right away for position 0, and for
 * any other position only after the warning is accepted. On resume the unlock screen is shown
 * while the app is locked and a master account exists.
 */
package com.renrino.photonapplock.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.utils.ServiceLock;
import com.google.android.gms.analytics.HitBuilders;

//Activity to change settings
public class ActivitySettings extends ActivityMain implements AdapterView.OnItemSelectedListener {

    /**
     * Set in onCreate before any listener can fire; onItemSelected and onNothingSelected both use
     * it.
     */
    Spinner spinner;
    
    @Override
    protected boolean isBackEnabled(){
        return true;
    }
    
    @Override
    protected int getInnerLayout() {
        return R.layout.frame_settings;
    }

    /**
     * Stays true until the first onItemSelected returns. The callback the spinner makes for its
     * initial selection therefore stores the timeout without showing the warning or clearing
     * unlock state.
     */
    boolean isInitiateCall = true;
    
    /**
     * Converts the selected index to a timeout in milliseconds through the grace_seconds array,
     * which must line up with the durations entries shown in the spinner. An entry of 5 is stored
     * as 5000. An index outside the array leaves the saved timeout untouched.
     */
    private void setSelectionToTime(int position){
        
        int[] grace_seconds =  getResources().getIntArray(R.array.grace_seconds);
        if (position >=0 && position < grace_seconds.length)
            MyData.setLockScreenTimeOut(1000 * grace_seconds[position]);
        
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position,long id) {
        // Stores both the index, which is used to restore the spinner, and the timeout derived
        // from it.
        spinner.setSelection(position);
        MyData.setLockScreenTimeoutSelection(position); 
        setSelectionToTime(position);
            
        if(!isInitiateCall){
            // A non-zero position is treated as lowering security. The unlock state is cleared
            // only when the user accepts the warning; dismissing the dialog keeps the new timeout
            // but leaves the unlock state as it was.
            if (position != 0){
                
                new AlertDialog.Builder(context).
                 setTitle("Warning")
                .setMessage("You are lowering the security level. \n\nFor your security, "+
                        "please turn off your device screen to lock all apps before passing to someone else.")
                .setPositiveButton("Understood, I will remember to turn off the screen.", new DialogInterface.OnClickListener() {
                    //Callback function when yes button clicked
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Forgets which package and which profile were last unlocked.
                        ServiceLock.lastUnlockedPkg = "";
                        MyData.setCurrentProfileID(MyData.NO_PROFILE);
                        MyData.lastUnlockedProfileId=MyData.NO_PROFILE;
                        
                    }
                    
                }
                )
                .setIcon(R.drawable.warning)
                
                .show();
            } else {
                ServiceLock.lastUnlockedPkg = "";
                MyData.setCurrentProfileID(MyData.NO_PROFILE);
                MyData.lastUnlockedProfileId=MyData.NO_PROFILE;
            }
        }
        isInitiateCall = false;
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        
        // With nothing selected, the spinner and the timeout fall back to the saved index.
        spinner.setSelection(MyData.getLockScreenTimeoutSelection());
        setSelectionToTime(MyData.getLockScreenTimeoutSelection());
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(this.getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.durations, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
        
        // Restores the saved index and reapplies its timeout before the first selection callback
        // arrives.
        spinner.setSelection(MyData.getLockScreenTimeoutSelection()); 
        setSelectionToTime(MyData.getLockScreenTimeoutSelection());

        Switch randomizeSwitchRawNumbers = (Switch)findViewById(R.id.randomizeNum);
        // Each switch is set from its saved preference before its listener is attached, so this
        // first setChecked neither writes the preference back nor shows a toast.
        randomizeSwitchRawNumbers.setChecked(MyData.getPrefRandomKeypad());

        randomizeSwitchRawNumbers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                MyData.setPrefRandomKeypad(b);
                if (b)
                    Toast.makeText(context, getResources().getString(R.string.settings_randomize_number) + " " + getResources().getString(R.string.turned_on), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, getResources().getString(R.string.settings_randomize_number) + " " + getResources().getString(R.string.turned_off), Toast.LENGTH_SHORT).show();
            }
        });

        Switch invisibleSwipeSwitch = (Switch)findViewById(R.id.invisibleSwipe);
        invisibleSwipeSwitch.setChecked(MyData.getPrefHiddenSwipe());

        invisibleSwipeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                MyData.setPrefHiddenSwipe(b);
                if (b)
                    Toast.makeText(context, getResources().getString(R.string.settings_invisible_unlock) + " " +  getResources().getString(R.string.turned_on), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, getResources().getString(R.string.settings_invisible_unlock) + " " +  getResources().getString(R.string.turned_off), Toast.LENGTH_SHORT).show();
            }
        });


        Switch uninstallLockSwitch = (Switch)findViewById(R.id.lockUninstall);
        uninstallLockSwitch.setChecked(MyData.getPrefLockUninstall());

        uninstallLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                MyData.setPrefLockUninstall(b);
                if (b)
                    Toast.makeText(context, getResources().getString(R.string.settings_lock_uninstall) + " " + getResources().getString(R.string.turned_on), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, getResources().getString(R.string.settings_lock_uninstall) + " " + getResources().getString(R.string.turned_off), Toast.LENGTH_SHORT).show();
            }
        });
        getSupportActionBar().setTitle(getResources().getString(R.string.action_settings));
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }    

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("Settings");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Same guard as the other screens: while the app is locked and a master account exists,
        // the unlock screen opens over this one.
        if (!MyData.photonUnlocked && MyData.isMasterAccountReady()){
            ServiceLock.currLockedPkg = ServiceLock.PACKAGE_NAME;                        
            Intent intent = new Intent(this, ActivityUnlockSolve.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }        
    }     
}
