/*
 * Shows the launchable apps in a list, ordered by lock state, and adds a navigation drawer, a
 * search box and a profile-limit dialog around it. onCreate builds the list through loadApps
 * before it creates the adapter, because the adapter is handed namePairs. On each onResume,
 * refreshList rebuilds namePairs and passes the new list to that adapter. onResume also runs the
 * usage-access prompt inherited from ActivityMain. When a master account is ready but
 * photonUnlocked is false, onResume opens ActivityUnlockSolve on top. Drawer items start other
 * screens, and the drawer switch writes the app-lock preference through MyData.
 */
package com.renrino.photonapplock.app;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.utils.ArrayAdapterAppPrimary;
import com.renrino.photonapplock.utils.DialogRating;
import com.renrino.photonapplock.utils.ServiceLock;
import com.renrino.photonapplock.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SwitchDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityLock extends ActivityMain {
	/**
	 * Writes to logcat under the tag LOG, but only while Utils.isDebug is set; the search-collapse
	 * listener below calls it.
	 */
	static public void MyLog(String what) {
		if (Utils.isDebug)
			Log.d("LOG",what);
	}
	
    /**
     * Taken from the launching intent's "package" extra and compared without regard to case. An
     * empty value means no app is pinned; otherwise loadApps moves the matching entry to the top
     * of the list.
     */
    String searchApp = "";
    /**
     * Created once in onCreate over the first namePairs. refreshList and both search listeners go
     * through it, so none of them may run before onCreate has assigned it.
     */
    ArrayAdapterAppPrimary primaryAdapter;
    Resources resources;

    /**
     * The steps run in order: check usage access, record the screen view, rebuild the list from
     * the current MyData lock state, and only then cover the screen with the unlock activity if
     * needed.
     */
    public void onResume() {
        super.onResume();

        callUsageStatsDialog();

        mTracker.setScreenName("Lock");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        MyData.removeUnusedProfiles();
        refreshList();
        // currLockedPkg is pointed at ServiceLock.PACKAGE_NAME before the unlock screen starts.
        // NEW_TASK and NO_ANIMATION open that screen as its own task with no transition.
        if(!MyData.photonUnlocked && MyData.isMasterAccountReady()) {
        	ServiceLock.currLockedPkg = ServiceLock.PACKAGE_NAME;
			Intent intent = new Intent(this, ActivityUnlockSolve.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
        }
    }

	/**
	 * One list row: the cleaned display label, a third-party or system description string, the
	 * package name and the launcher ResolveInfo it came from. toString returns only the label.
	 */
	public class ResolveData {
		public String name;
		public String description;
		public String packageName;

		public ResolveInfo resolveInfo;

		public ResolveData(ResolveInfo resolveInfo, String name, String pkg, String description) {
			this.name = name;
            this.description = description;
			this.packageName = pkg;
			this.resolveInfo = resolveInfo;
		}

		public String toString() {
			return name;
		}
	}
	/**
	 * loadApps replaces this field with a new list on every call rather than clearing it. The
	 * adapter therefore only sees a fresh list when refreshList hands it over with updateList.
	 */
	List<ResolveData> namePairs = new ArrayList<>();

	/**
	 * Asks the package manager for activities that handle MAIN with the LAUNCHER category and
	 * keeps one entry per package. It then sorts the entries and, if searchApp is set, pins that
	 * package to the top. A package whose resources or info cannot be found raises
	 * NameNotFoundException and is dropped without notice.
	 */
	void loadApps() {
		PackageManager pm = getPackageManager();
        Intent mainIntent = new Intent().setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> ril = pm.queryIntentActivities(mainIntent, 0);
		List<String> addedPackages = new ArrayList<>();
		namePairs = new ArrayList<>();
		for (ResolveInfo r : ril) {
			if (r.activityInfo != null) {
                try
                {
                    String n;
                    String pkg = r.activityInfo.packageName;
                    // Skips ServiceLock.PACKAGE_NAME and any package already added. An app with
                    // several launcher activities thus appears once, under the label of the first
                    // activity returned.
                    if (pkg.equals(ServiceLock.PACKAGE_NAME)) continue;
                    if(addedPackages.contains(pkg)) continue;

                    // The activity's own labelRes, read from the app's resources, takes priority.
                    // The application label is used only when labelRes is 0.
                    Resources res = pm.getResourcesForApplication(r.activityInfo.applicationInfo);
                    if (r.activityInfo.labelRes != 0)
                        n = res.getString(r.activityInfo.labelRes);
                    else
                        n = r.activityInfo.applicationInfo.loadLabel(pm).toString();

                    // Flattens the label to one line. For example, "My\nApp   Two" becomes "My App
                    // Two" after the newline is replaced, the ends are trimmed and runs of spaces
                    // collapse to one.
                    n = n.replace("\n", " ");
                    n = n.trim().replaceAll(" +", " ");
                    String desc = getResources().getString(R.string.third_party_app_label);
                    // The description starts as the third-party string and switches to the system
                    // string when FLAG_SYSTEM is set in the application flags. getApplicationInfo
                    // can also throw NameNotFoundException, which drops the app.
                    ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                    pm.getApplicationIcon(info);
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
                        desc = getResources().getString(R.string.system_app_label);
                    
                    addedPackages.add(pkg);
                    namePairs.add(new ResolveData(r, n, pkg, desc));
                    
                } catch (PackageManager.NameNotFoundException e) {

                }
            }
		}
		// Apps that MyData.isAppLocked reports as locked sort first. Ties are ordered by label,
		// ignoring case. For example, a locked "Zoom" comes before an unlocked "Alarm", while
		// unlocked "alarm" and "Bank" keep alphabetical order.
		Collections.sort(namePairs, new Comparator<ResolveData>() {
            @Override
            public int compare(ResolveData t1, ResolveData t2) {
                boolean sel1 = MyData.isAppLocked(t1.packageName);
                boolean sel2 = MyData.isAppLocked(t2.packageName);

                if(sel1 == sel2) return t1.name.compareToIgnoreCase(t2.name);
                else return sel1?-1:1;
            }
        });
		
		// Each entry whose package equals searchApp is removed and reinserted at index 0, so it
		// shows even above the locked group. If no package matches, the sorted order is left as it
		// is.
		if(!searchApp.equals(""))
			for(int i = 0; i < namePairs.size(); i++) {
				ResolveData d = namePairs.get(i);
				if(d.packageName.equalsIgnoreCase(searchApp)) {
					namePairs.remove(i);
					namePairs.add(0, d);
				}
			}
	}

    /**
     * Set in onCreate just before the first loadApps. Until then refreshList returns without
     * touching the adapter.
     */
    boolean created = false;
	
	/**
	 * Rebuilds namePairs and passes the new list to the adapter with updateList, since loadApps
	 * replaces the list instead of changing it in place. reloadFilter then runs on the adapter
	 * after the swap. removeUnusedProfiles runs first, so loadApps sorts against the pruned
	 * profile data.
	 */
	void refreshList() {
		if(!created) return;
		MyData.removeUnusedProfiles();
		loadApps();
        primaryAdapter.updateList(namePairs);
        primaryAdapter.reloadFilter();
    }

	/**
	 * ActivityMain inflates this layout into the main_layout frame of its toolbar layout.
	 */
	@Override
	protected int getInnerLayout() {
		return R.layout.frame_lock;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate sets the content view and toolbar, so the findViewById calls below only
		// work after it returns.
		super.onCreate(savedInstanceState);

		if(getResources().getBoolean(R.bool.portrait_only)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

        MyData.removeUnusedProfiles();

        // Extras are optional. The "package" extra becomes searchApp before loadApps runs, so the
        // very first list already has that app pinned.
        Bundle extras = getIntent().getExtras();
    	if(extras != null) {
    		extras.getString("profile", MyData.MASTER_PROFILE);
    		searchApp = extras.getString("package", "");    		
    	}
    	resources = getResources();

    	// created is set before the first load. refreshList is only reached from onResume, which
    	// the framework calls after onCreate has also built the adapter.
    	created = true;
    	loadApps();

		final ListView primaryListView = (ListView) findViewById(R.id.main_list);
		primaryAdapter = new ArrayAdapterAppPrimary(ActivityLock.this, R.layout.listview_app_details2, namePairs);
		primaryListView.setAdapter(primaryAdapter);
        
        // The drawer needs the toolbar that setupDrawer installs again as the support action bar,
        // so the action bar options below are applied after it.
        setupDrawer(savedInstanceState);
        
        // setDisplayOptions with a single flag replaces the whole options mask, so only the custom
        // abs_layout view is shown in the action bar.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout);

    	MyData.preferences.getBoolean("first_sign_on", true);
	}

    /**
     * Built in onCreate. onBackPressed tolerates null, but onSaveInstanceState calls it directly.
     */
    Drawer result;
    /**
     * Identifiers link items to the listeners: 1 starts ActivityUnlockSet, 2 ActivityProfileList,
     * 3 ActivitySettings, 4 sends feedback, 5 opens DialogRating, 8 ActivityThemeSelection and 10
     * the tutorial again. 6 is the switch handled by onCheckedChangeListener. Items are not
     * selectable, so none stays highlighted after a tap.
     */
    private void setupDrawer(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        result = new DrawerBuilder(this)
                .withRootView(R.id.drawer_container)
                .withToolbar(toolbar)
                .withActionBarDrawerToggleAnimated(true)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(getResources().getString(R.string.menu_secondary_key)).withIcon(GoogleMaterial.Icon.gmd_add).withIdentifier(1).withSelectable(false),
                        new PrimaryDrawerItem().withName(getResources().getString(R.string.menu_manage_keys)).withIcon(GoogleMaterial.Icon.gmd_vpn_key).withIdentifier(2).withSelectable(false),
                        new DividerDrawerItem().withSelectable(false),
                        new PrimaryDrawerItem().withName(getResources().getString(R.string.menu_change_theme)).withIcon(GoogleMaterial.Icon.gmd_theaters).withIdentifier(8).withSelectable(false),
                        new SwitchDrawerItem().withName(getResources().getString(R.string.menu_app_lock)).withIcon(GoogleMaterial.Icon.gmd_security).withChecked(MyData.getPrefLockApps()).withIdentifier(6).withOnCheckedChangeListener(onCheckedChangeListener),
                        new PrimaryDrawerItem().withName(getResources().getString(R.string.menu_settings)).withIcon(GoogleMaterial.Icon.gmd_settings).withIdentifier(3).withSelectable(false),
                        new DividerDrawerItem().withSelectable(false),
                        new PrimaryDrawerItem().withName(getResources().getString(R.string.menu_feedback)).withIcon(GoogleMaterial.Icon.gmd_feedback).withIdentifier(4).withSelectable(false),
                        new PrimaryDrawerItem().withName(getResources().getString(R.string.menu_rating)).withIcon(GoogleMaterial.Icon.gmd_grade).withIdentifier(5).withSelectable(false),
                        new PrimaryDrawerItem().withName(getResources().getString(R.string.how_to_use)).withIcon(GoogleMaterial.Icon.gmd_help).withIdentifier(10).withSelectable(false)
                )

                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem) {
                        if (iDrawerItem != null) {
                            if(iDrawerItem.getIdentifier() == 1) {
                                // At four or more user profiles, item 1 shows
                                // TooManyProfilesDialog instead of ActivityUnlockSet and returns
                                // true to mark the click consumed. Every other path falls through
                                // to the final false.
                                if(MyData.getTotalUserProfiles() >= 4) {
                                    ActivityLock.TooManyProfilesDialog dialog = new ActivityLock.TooManyProfilesDialog();
                                    dialog.context = context;
                                    dialog.show(getSupportFragmentManager(), "");
                                    return true;
                                }
                                startActivity(new Intent(getApplicationContext(), ActivityUnlockSet.class));
                            } else if(iDrawerItem.getIdentifier() == 2) {
                                startActivity(new Intent(getApplicationContext(), ActivityProfileList.class));
                            } else if(iDrawerItem.getIdentifier() == 3) {
                                startActivity(new Intent(getApplicationContext(), ActivitySettings.class));
                            } else if(iDrawerItem.getIdentifier() == 4) {
                                Utils.sendFeedback(context);
                            } else if(iDrawerItem.getIdentifier() == 5) {
                                Intent mIntent = new Intent(context, DialogRating.class);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mIntent);
                            } else if(iDrawerItem.getIdentifier() == 8) {
                                startActivity(new Intent(getApplicationContext(), ActivityThemeSelection.class));
                            } else if(iDrawerItem.getIdentifier() == 10) {
                                // The repeatedTutorial extra tells ActivityIntro that it was
                                // opened from the drawer rather than at first launch.
                                Intent intent = new Intent(context, ActivityIntro.class);
                                intent.putExtra("repeatedTutorial", true);
                                startActivity(intent);
                            }
                        }
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .build();

        // -2 matches none of the identifiers given above, so the drawer starts with no item
        // selected.
        result.setSelection(-2);
    }

    /**
     * A switch change is saved at once through the MyData setter and confirmed with an on or off
     * toast. Identifier 6 drives the app-lock preference and identifier 7 the screen-lock
     * preference.
     */
    private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(IDrawerItem drawerItem, CompoundButton buttonView, boolean isChecked) {
            if(drawerItem.getIdentifier() == 6) {
                MyData.setPrefLockApps(isChecked);
                if(isChecked) {
                    Toast.makeText(ActivityLock.this.context, getResources().getString(R.string.toast_applock_on), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ActivityLock.this.context, getResources().getString(R.string.toast_applock_off), Toast.LENGTH_SHORT).show();
                }
            } else if(drawerItem.getIdentifier() == 7) {
                MyData.setPrefLockScreen(isChecked);
                if(isChecked) {
                    Toast.makeText(ActivityLock.this.context, getResources().getString(R.string.toast_screenlock_on), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ActivityLock.this.context, getResources().getString(R.string.toast_screenlock_off), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Back first closes an open drawer; only when the drawer is closed or not built does the
     * activity handle Back normally.
     */
    @Override
    public void onBackPressed() {
        if (result != null && result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        outState = result.saveInstanceState(outState);
        // The drawer's state is added to the bundle before super saves it, and withSavedInstance
        // in setupDrawer reads it back on recreation.
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu ids are handled by ActivityMain.
        return super.onOptionsItemSelected(item);
    }

    /**
     * This is the root screen, so ActivityMain does not enable the home-as-up arrow.
     */
    @Override
    protected boolean isBackEnabled() {
        return false;
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lock, menu);
        // The SearchView takes its searchable configuration from this activity's component. Typing
        // filters the adapter live, one filter call per change.
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem menuItem = menu.findItem(R.id.action_search);
        menuItem.setIcon(new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_search).sizeDp(24).color(Color.WHITE));
        final SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {            
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false on submit leaves the SearchView's default submit handling in
                // place, since filtering already happened while typing.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                primaryAdapter.getFilter().filter(s);
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Each expansion sends one Lock/Search analytics event. Returning true lets the
				// expand go ahead.
				mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Lock")
				.setAction("Search")
				.build());
				return true;
			}
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				ActivityLock.MyLog("collapse");
				// Collapsing filters with an empty query, so the full list returns when the search
				// box closes.
				primaryAdapter.getFilter().filter("");
				return true;
			}        	
        });

        return true;
    }
    
    /**
     * Dialog shown when the profile limit is reached. The caller sets context before show because
     * onCreateView inflates through it; a dialog the system restores takes its activity instead.
     */
    public static class TooManyProfilesDialog extends DialogFragment{
		public Context context;
		/**
		 * Kept so the click listener's anonymous class can dismiss this fragment.
		 */
		TooManyProfilesDialog frag = this;
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        if (context == null) context = getActivity();
	        LayoutInflater i = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View view = i.inflate(R.layout.dialog_generic, container);
	        // The generic layout has three buttons. Only button_1 is used, labelled Ok, and it
	        // only dismisses; the other two are hidden.
	        Button b = (Button) view.findViewById(R.id.button_1); b.setText("Ok");
	        b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					frag.dismiss();
				}
			});
	        b = (Button) view.findViewById(R.id.button_2); b.setVisibility(View.GONE);
	        b = (Button) view.findViewById(R.id.button_3); b.setVisibility(View.GONE);
	        TextView instructionText = (TextView) (view.findViewById(R.id.instruction_text));
			instructionText.setText(getText(R.string.max_keys));
			
	        return view;
	    }
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        Dialog dialog = super.onCreateDialog(savedInstanceState);
	        // Window features must be requested before the dialog gets its content, which the
	        // DialogFragment sets after onCreateDialog returns, so the title bar is removed here.
	        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	        return dialog;
	    }
	}
}
