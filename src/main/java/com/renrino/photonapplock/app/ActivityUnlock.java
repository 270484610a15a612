/*
 * Hosts the interchangeable unlock input fragments and keeps them in step with the stored lock
 * method. onCreate applies the saved theme, fetches the vibrator and instruction text, checks the
 * radio button that matches the stored method, and loads the matching fragment through
 * changeFragment. When the user picks another radio button, the choice is stored and the fragment
 * is replaced, so the preference and the visible input stay the same. Pattern callbacks from the
 * fragment arrive here, and subclasses override them to act on the input.
 */
package com.renrino.photonapplock.app;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.data.MyPattern;
import com.renrino.photonapplock.fragment.FragmentPin;
import com.renrino.photonapplock.fragment.FragmentSwipe;
import com.renrino.photonapplock.fragment.PatternFragment;
import com.renrino.photonapplock.utils.Application;
import com.renrino.photonapplock.utils.Utils;
import com.renrino.photonapplock.utils.ViewAccessibilityCompat;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public abstract class
		ActivityUnlock extends ActivityMain implements PatternFragment.PatternListener {

	public Vibrator vibrator;
	/**
	 * Set in onCreate, so it refers to whichever unlock activity was created most recently.
	 */
	public static ActivityUnlock instance = null;

	//layout views
	protected TextView messageText ;
	protected RadioGroup radioGroup;
	public PatternFragment patternFragment;

	@Override
	public void setInstructions(int resourceID) {
		CharSequence seq = getResources().getText(resourceID);
		messageText.setText(seq);
		ViewAccessibilityCompat.announceForAccessibility(messageText, seq);
	}

	public void setInstructions(String seq) {
		messageText.setText(seq);
		ViewAccessibilityCompat.announceForAccessibility(messageText, seq);
	}

	@Override
	public void onPatternStart() {
		ActivityLock.MyLog("onPatternStart");
	}

	public void onPatternCleared() {
		ActivityLock.MyLog("onPatternCleared");
	}

	@Override
	public void onPatternDetected(MyPattern pattern) {
		ActivityLock.MyLog("onPatternDetected");
	}


	/**
	 * Index into classes for the fragment now shown; changeFragment keeps it in range.
	 */
	int currentFragment = 0;

	//oncreate selects the appropriate fragment to show
	Class[] classes = new Class[]
			{
            FragmentPin.class,
            FragmentSwipe.class
			};
	
	/**
	 * Wraps an out-of-range index instead of failing: with two classes, 2 becomes 0 and -1 becomes
	 * 1. The stored lock method is passed straight in as this index, so the order of classes has
	 * to match those constants.
	 */
	void changeFragment(int index){
		if (index >= classes.length) index = 0;
		else if (index < 0) index = classes.length - 1;
		currentFragment = index;
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		try {
			// Built through the class's no-argument constructor; registering this activity as
			// listener is what routes the fragment's pattern events to the callbacks here.
			patternFragment = (PatternFragment) classes[currentFragment].newInstance();
			patternFragment.setListener(this);
		} catch (Exception e){}
		
		ft.replace(R.id.pattern_view, patternFragment);
		ft.commit();
	}
	
	/**
	 * Acts on whichever fragment changeFragment installed last, so it needs changeFragment to have
	 * run first.
	 */
	protected void updateStage(PatternFragment.Stage newStage) {
		patternFragment.setStage(newStage);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getResources().getBoolean(R.bool.portrait_only)){
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }

		instance = this;
		// The theme resource comes from the stored theme index rather than being fixed in the
		// manifest.
		int themeIndex = MyData.getThemeIndex();
		int themeResource = Utils.getThemeIdentifierFromIndex(context, themeIndex);
		setTheme(themeResource);
		
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		messageText = (TextView) findViewById(R.id.instruction_text);
		Utils.resizeTextView(messageText);
		
		// Stays on the PIN button when the stored method matches neither known constant.
		int selected = R.id.button_pin;
		switch (MyData.getPrefLockMethod()) {
		case MyData.LockTypePin:
			selected = R.id.button_pin;
			break;
		case MyData.LockTypeSwipe:
			selected = R.id.button_swipe;
			break;
		default:
			break;
		}
		radioGroup = (RadioGroup) findViewById(R.id.radio_select);
		radioGroup.check(selected);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int selected = MyData.LockTypePin;
				switch (checkedId) {
				case R.id.button_pin:
					selected = MyData.LockTypePin;
					break;
				case R.id.button_swipe:
					selected = MyData.LockTypeSwipe;
					break;

				default:
					break;
				}
				// The stored value is read back and used to pick the fragment, so the fragment
				// always follows what was saved.
				MyData.setPrefLockMethod(selected);
				changeFragment(MyData.getPrefLockMethod());
			}
		});
		RadioButton pinButton = (RadioButton) findViewById(R.id.button_pin);
		Utils.resizeTextView(pinButton);
		RadioButton swipeButton = (RadioButton) findViewById(R.id.button_swipe);
		Utils.resizeTextView(swipeButton);

		// Shows the input for the saved method when the screen first opens.
		changeFragment(MyData.getPrefLockMethod());
	}
	
	public void trackScreen(){
		Tracker mTracker= ((Application)this.getApplication()).getDefaultTracker();
		// Any method other than PIN is reported under the swipe screen name.
		if (MyData.getPrefLockMethod() == MyData.LockTypePin){
			mTracker.setScreenName("UnlockSolvePin");
		}else{
			mTracker.setScreenName("UnlockSolveSwipe");
		}
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	public void vibratePhone() {
		// The vibrator is checked first because the device may not provide one; when it does, it
		// vibrates for 100 ms.
		if (vibrator != null) {
			vibrator.vibrate(100);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_unlock, menu);
		return true;
	}

}
