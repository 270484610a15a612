/*
 * Shows the theme list, saves the tapped position through MyData and closes. Each resume records a
 * screen view and, while this app is not unlocked and a master account is ready, opens the unlock
 * screen over it.
 */
package com.renrino.photonapplock.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.utils.ServiceLock;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Lists themes 0 to 7 by name. Picking one stores its index, which the unlock screens read, and
 * closes the screen.
 */
public class ActivityThemeSelection extends ActivityMain {

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected int getInnerLayout() {
        return R.layout.frame_theme_selection;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView themeList = (ListView) findViewById(R.id.themeList);
        // The list position is the theme index, so theme_names must be in theme order.
        themeList.setAdapter(ArrayAdapter.createFromResource(
                this, R.array.theme_names, android.R.layout.simple_list_item_1));
        themeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                MyData.setThemeIndex(position);
                finish();
            }
        });
        getSupportActionBar().setTitle(getResources().getString(R.string.theme_select_title));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the unlock screen, so one visit can log
        // several screen views.
        mTracker.setScreenName("ThemeSelection");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (!MyData.photonUnlocked && MyData.isMasterAccountReady()){
            // Marks this app as the one being unlocked, so ServiceLock.appUnlocked sets
            // photonUnlocked once a key is accepted and this check passes on the next resume.
            ServiceLock.currLockedPkg = ServiceLock.PACKAGE_NAME;
            Intent intent = new Intent(this, ActivityUnlockSolve.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The unlock screen appears at once over the theme list, with no transition.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }
}
