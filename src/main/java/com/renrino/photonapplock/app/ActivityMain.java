/*
 * Base class for the app's toolbar screens. onCreate queues ServiceUpdate as wakeful work and
 * fetches the analytics tracker from the Application before calling super. It then places the
 * subclass's inner layout inside layout_main and installs its toolbar. Subclasses supply
 * getInnerLayout and isBackEnabled, and can override hasToolbar to build their own content view.
 * onOptionsItemSelected handles the menu ids the screens share. callUsageStatsDialog shows or
 * removes the usage-access prompt, finding a restored prompt again through its "usage" tag.
 */
package com.renrino.photonapplock.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.utils.Application;
import com.renrino.photonapplock.utils.ServiceUpdate;
import com.renrino.photonapplock.utils.Utils;
import com.renrino.photonapplock.utils.wakeful.WakefulIntentService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public abstract class ActivityMain extends AppCompatActivity {
	/**
	 * The activity itself as a Context, exposed for anonymous listeners and for the dialogs that
	 * inflate through it.
	 */
	public final Context context = this;
    /**
     * Set when action_forgot starts ActivityRecoverySolve.
     */
    boolean movingSomewhere = false;
	
	public boolean hasToolbar() {
		return true;
	}
    /**
     * Assigned at the start of onCreate, so subclasses and the dialogs they start can send hits
     * from then on.
     */
    protected Tracker mTracker;
	protected abstract int getInnerLayout();	
	protected abstract boolean isBackEnabled();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Queued on every creation of any subclass, including creations caused by configuration
        // changes.
        WakefulIntentService.sendWakefulWork(this, ServiceUpdate.class);
        
        Application application = (Application) getApplication();
		mTracker = application.getDefaultTracker();

        super.onCreate(savedInstanceState);

		if(getResources().getBoolean(R.bool.portrait_only)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// When hasToolbar returns false, no content view is set here and the subclass must set its
		// own.
		if(hasToolbar()) {
			this.setContentView(R.layout.layout_main);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			// The subclass layout is added as a child of main_layout's FrameLayout, so its ids are
			// found through this activity's findViewById.
			inflater.inflate(getInnerLayout(), (FrameLayout) findViewById(R.id.main_layout));
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
	        if(isBackEnabled()) {
	        	assert(getSupportActionBar() != null);
	        	getSupportActionBar().setDisplayHomeAsUpEnabled(true);        	
	        }	        
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and action_unlock both act as Back. Ids not listed go to the framework, and its
        // answer is returned.
        boolean ret = true;

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
        	case android.R.id.home:
            case R.id.action_unlock:
                onBackPressed();
                break;
        	case R.id.action_settings:
        		startActivity(new Intent(this, ActivitySettings.class));
        		break;
        	case R.id.action_manage_passwords:
        		startActivity(new Intent(this, ActivityProfileList.class));
        		break;
        	case R.id.action_forgot:
        		movingSomewhere = true;
        		Intent mIntent = new Intent(this, ActivityRecoverySolve.class);
        		startActivity(mIntent);
        		break;
        	default:
        		ret = super.onOptionsItemSelected(item);
        		break;
        }
        return ret;
    }    

    /**
     * Shows the usage-access prompt while the permission is missing. Once it is granted, a prompt
     * still showing is dismissed. While it is missing, a prompt already showing is kept, also one
     * the system restored with a recreated screen.
     */
    public void callUsageStatsDialog() {
        // After a recreation the field is null, so the prompt the system restored is looked up by
        // its tag before deciding.
        if (settingsDialog == null) {
            settingsDialog = (UsageSettingsFragment) getSupportFragmentManager().findFragmentByTag("usage");
        }
        if (Utils.needToActivatePermission(this)) {
            if (settingsDialog != null && settingsDialog.isAdded()) return;
            settingsDialog = new UsageSettingsFragment();
            // Both fields are filled before show, so onCreateView does not fall back to the host
            // activity for this instance.
            settingsDialog.context = context;
            settingsDialog.mTracker = mTracker;
            settingsDialog.show(getSupportFragmentManager(), "usage");
        } else {
            if (settingsDialog != null) settingsDialog.dismiss();
        }
    }

    UsageSettingsFragment settingsDialog;
    /**
     * Explains usage access. context and mTracker are set before show, and taken from the host
     * activity when the system restores the dialog without them.
     */
    public static class UsageSettingsFragment extends DialogFragment {
		public Context context;
		/**
		 * Kept so the button's anonymous listener can dismiss this fragment.
		 */
		UsageSettingsFragment frag = this;
		Tracker mTracker;

	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	getArguments();
	        if (context == null) {
	        	context = getActivity();
	        	// The host is cast to ActivityMain to reuse its tracker, and context and mTracker
	        	// are filled together.
	        	mTracker = ((ActivityMain) context).mTracker;
	        }
	        
	        LayoutInflater i = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View view = i.inflate(R.layout.dialog_l_instructions, container);
	        
	        // The only button, button_next, closes the dialog, and onDismiss then opens the
	        // settings screen.
	        View b = view.findViewById(R.id.button_next);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					frag.dismiss();
				}
			});
			
			TextView instructionText = (TextView)(view.findViewById(R.id.instruction_text));
			instructionText.setText(getText(R.string.l_message));				

			// One Lock/SettingsDisabled event is sent each time the view is created, so a restored
			// dialog sends another.
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Lock")
					.setAction("SettingsDisabled")
					.build());
			
	        return view;
	    }
	    
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        Dialog dialog = super.onCreateDialog(savedInstanceState);
	        // The title is removed before the DialogFragment attaches the content view, when
	        // requesting window features is still allowed.
	        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	        return dialog;
	    }
			
		
		/**
		 * While access is still missing, a dismissal (by the button or by Back) opens the
		 * usage-access settings screen. A dialog closed with its screen by a recreation opens none.
		 */
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			if (!isAdded() || !Utils.needToActivatePermission(context)) return;
			Intent startSettings = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
			// NEW_TASK opens the system usage-access settings in their own task.
			startSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startSettings);
		}
	}
}
