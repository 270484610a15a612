/*
 * Lists MyData.userProfiles through ArrayAdapterProfile and opens ActivityUnlockSet when a row of
 * view type 1 is tapped. The adapter is given the shared list directly, so onResume and a
 * successful delete only call notifyDataSetChanged instead of building a new adapter. onResume
 * also records a Profile screen view. When a master account is ready but photonUnlocked is false,
 * onResume opens ActivityUnlockSolve, in the same way the lock screen does.
 */
package com.renrino.photonapplock.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.utils.ArrayAdapterProfile;
import com.renrino.photonapplock.utils.ServiceLock;
import com.google.android.gms.analytics.HitBuilders;

import java.util.List;

public class ActivityProfileList extends ActivityMain{
	ArrayAdapterProfile adapter;
	ListView listView;
	
	@Override
	protected int getInnerLayout() {
		return R.layout.frame_profile_list;
	}
	@Override
	protected boolean isBackEnabled() {
		// Makes ActivityMain show the up arrow, whose home id is handled as Back.
		return true;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getResources().getBoolean(R.bool.portrait_only)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Profiles are pruned before the list is bound, so the first drawing skips the ones
		// removeUnusedProfiles drops.
		MyData.removeUnusedProfiles();

		final List<MyData.Profile> mProfiles = MyData.userProfiles;
		listView = (ListView) findViewById(R.id.listView);		  
		    
		adapter = new ArrayAdapterProfile(this, R.layout.listview_profile_details, mProfiles);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	   
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			   // Taps on rows of any other view type do nothing here.
			   switch(adapter.getItemViewType(position)) {
			   // row that creates a new profile
			   case 1:
				   Intent intent = new Intent(context, ActivityUnlockSet.class);
				   startActivity(intent);
				   break;
				   
			   default:
				   break;
			   }
			   
			}
		});
	}
	
    @Override
    public void onResume() {
        super.onResume();
        MyData.removeUnusedProfiles();
        // Shared profile data may have changed while another screen was open, so the list is
        // refreshed.
        adapter.notifyDataSetChanged();

        mTracker.setScreenName("Profile");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Runs after the refresh and screen hit. currLockedPkg is pointed at
        // ServiceLock.PACKAGE_NAME, and the unlock screen opens in its own task without animation.
        if(!MyData.photonUnlocked && MyData.isMasterAccountReady()) {
            ServiceLock.currLockedPkg = ServiceLock.PACKAGE_NAME;
            Intent intent = new Intent(this, ActivityUnlockSolve.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		// The list is redrawn only for ITEM_DELETED_REQUEST returning RESULT_OK; other request
		// codes and cancelled results are ignored.
		case ArrayAdapterProfile.DeleteConfirmFragment.ITEM_DELETED_REQUEST:
			if(resultCode == RESULT_OK)
				adapter.notifyDataSetChanged();
			break;
		}
	}
}
