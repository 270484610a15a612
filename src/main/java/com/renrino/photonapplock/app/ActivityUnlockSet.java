/*
 * Lets the user set a profile's unlock input by entering it twice, then saves it and moves on. A
 * null "profile" extra means a new profile is being created. onPatternDetected moves the fragment
 * through the add stages, where the length and uniqueness checks run, and then through the confirm
 * stages, where the entry must match the first. resolve stores the result and opens the next
 * screen. Back presses step from confirming back to adding, and onResume sends the user to the
 * unlock screen when the app is locked and a master account exists.
 */
package com.renrino.photonapplock.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.data.MyPattern;
import com.renrino.photonapplock.fragment.PatternFragment;
import com.renrino.photonapplock.utils.ArrayAdapterProfile;
import com.renrino.photonapplock.utils.ServiceLock;
import com.renrino.photonapplock.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;

public class ActivityUnlockSet extends ActivityUnlock {

	/**
	 * Null after onCreate when no "profile" extra was sent; resolve takes that as the signal to
	 * create a new profile.
	 */
	private String userProfileID="";
	private String userProfileName = "";
	/**
	 * Only when true, and the master account is ready, does the menu offer delete.
	 */
	private boolean hasDelete = false;

	@Override
	protected boolean isBackEnabled() {
		return true;
	}

	@Override
	protected int getInnerLayout() {
		return R.layout.frame_pattern_add;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getResources().getBoolean(R.bool.portrait_only)){
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }

		userProfileID = getIntent().getStringExtra("profile");
		userProfileName = getIntent().getStringExtra("profilename");
		hasDelete = getIntent().getBooleanExtra("hasDelete", false);

		View textView4 = findViewById(R.id.textView4);
		textView4.setBackgroundColor(Utils.getColorFromProfile(this, userProfileID));
		// A new profile has no colour yet, so it takes the colour for the next index, which is the
		// current profile count.
		if (userProfileID == null){
			textView4.setBackgroundColor(Utils.getColorFromIndex(this, MyData.getTotalUserProfiles()));
		}

		MyData.removeUnusedProfiles();
		
		CharSequence headerText = getText(R.string.pw_instruction_1);
		// The master profile gets its own header; every other profile, including a new one, uses
		// the general instruction.
		if (MyData.MASTER_PROFILE.equals(userProfileID)) {
			headerText = getText(R.string.pw_instruction_0);
		}
		if (userProfileID != null && !MyData.isMasterAccountReady()) {
		}
		
		TextView text = (TextView) findViewById(R.id.text_header);
		text.setText(headerText);
		Utils.resizeTextView(text);
	}

	/**
	 * First accepted entry; the confirm stages compare against it and resolve saves it.
	 */
	private MyPattern pattern;


	@Override
	public void onPatternCellAdded(MyPattern pattern) {
		if (patternFragment.maxPatternLength() > 0 && pattern.size() >= patternFragment.maxPatternLength())
		{
		}
	}

	/**
	 * This is called when the whole pattern has been detected
	 * @param newPattern
	 */
	@Override
	public void onPatternDetected(MyPattern newPattern)
	{
		// Every add stage accepts a fresh entry, so after a short or duplicate attempt the user
		// simply tries again.
		switch (patternFragment.mStage) {
		case Add:
        case AddShort:
        case AddNotUnique:
			// The length check runs before the uniqueness check, so an entry that is both short
			// and taken is reported as short.
			if (newPattern.size() < patternFragment.minPatternLength())
			{
                updateStage(PatternFragment.Stage.AddShort);
				vibratePhone();
			}
			else if (!MyData.isPasswordUnique(userProfileID, newPattern))
			{
                updateStage(PatternFragment.Stage.AddNotUnique);
				vibratePhone();
			}
			else
			{
				// Stored through copy() as the reference that the second entry must equal.
				pattern = newPattern.copy();
                updateStage(PatternFragment.Stage.Confirm);
			}
			break;
        case Confirm:
        case ConfirmWrong:
			// A mismatch keeps the stored first entry, so the user can retry the confirmation
			// without entering it again.
			if (newPattern.equals(pattern))
			{
                updateStage(PatternFragment.Stage.ConfirmValid);
                // When the fragment skips confirmation, the entry is saved as soon as it matches.
                if (patternFragment.skipConfirm())
                {
                    resolve();
                }
			}
            else
			{
                updateStage(PatternFragment.Stage.ConfirmWrong);
				vibratePhone();
			}
			break;
		default:
			// cannot receive a pattern
			break;
		}
	}

	/**
	 * Returns true when the press was handled here; false lets the system close the activity.
	 */
	boolean handleBack() {
		// if we are confirming, go back to entering a new pattern.
		boolean result = true;
		if (patternFragment.mStage == PatternFragment.Stage.Confirm
                || patternFragment.mStage == PatternFragment.Stage.ConfirmValid
                || patternFragment.mStage == PatternFragment.Stage.ConfirmWrong
                || patternFragment.mStage == PatternFragment.Stage.AddValid)
		{
			// Discards the first entry so the next one starts the add step over.
			pattern.clear();
            updateStage(PatternFragment.Stage.Add);
		}
		else if (!MyData.isMasterAccountReady()){
			// Before a master account exists, back leads to the intro screen instead of leaving
			// setup.
			Intent homeIntent = new Intent(this, ActivityIntro.class);
			startActivity(homeIntent);
		}
		else 
		{
			result = false;
		}
    	return result;
    }
	
	@Override
	public void onBackPressed() {
		if (!handleBack()){
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
		// Delete is hidden both during first-time setup and when the caller did not allow it.
		if (!MyData.isMasterAccountReady()){
			inflater.inflate(R.menu.menu_empty, menu);
        }else{
        	if (!hasDelete){
    			inflater.inflate(R.menu.menu_empty, menu);
            }else{
    			inflater.inflate(R.menu.menu_edit_lock, menu);
            }
		}

        return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();
		if (id == R.id.action_delete){
			// The confirmation dialog is shown only when a profile name was passed in.
			if (!userProfileName.isEmpty()){
				ArrayAdapterProfile.DeleteConfirmFragment frag = new ArrayAdapterProfile.DeleteConfirmFragment();
				frag.context = context;
				frag.profileID = userProfileID;
				frag.profileName = userProfileName;
				frag.mTracker = mTracker;
				frag.show(((AppCompatActivity)context).getSupportFragmentManager(), "");
			}
		}
		return super.onOptionsItemSelected(item);
    }

	@Override
	public void onResume() {
		super.onResume();
		callUsageStatsDialog();

		mTracker.setScreenName("UnlockSet");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Locked and already set up, so the unlock screen opens on top of this one, with this
		// app's own package marked as the locked one.
		if (!MyData.photonUnlocked && MyData.isMasterAccountReady()){

            ServiceLock.currLockedPkg = ServiceLock.PACKAGE_NAME;

            Intent intent = new Intent(this, ActivityUnlockSolve.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
		}
	}

	@Override
	public void resolve() {
		Intent intent;
		// store the pattern for the profile and start the next activity
		if (userProfileID == null) {
			// A new profile is created with the entry and then sent on to be named.
			userProfileID = MyData.createNewProfile(pattern);
			intent = new Intent(this, ActivityProfileName.class);
			intent.putExtra("profile", userProfileID);
		} else{
			MyData.setProfilePassword(userProfileID, pattern);

			// Without a ready master account the flow goes on to recovery setup; otherwise it
			// opens the lock screen for this profile.
			if (!MyData.isMasterAccountReady()) {
				intent = new Intent(this, ActivityRecoverySet.class);
			}else{
                intent = new Intent(this, ActivityLock.class);
				intent.putExtra("profile", userProfileID);
			}
		}
        // Set before leaving, so onResume on return does not send the user to the unlock screen.
        MyData.photonUnlocked = true;

        startActivity(intent);
	}

}
