/*
 * List adapter that shows apps, each row with a master lock button and up to three per-profile
 * buttons. The constructor and updateList keep an unfiltered copy in dataOriginal and start a
 * LoadImage task for each package whose icon is not cached yet. getView binds a row: it reads lock
 * state from MyData, attaches click handlers that write changes back to MyData, and uses each
 * button's alpha as its state on screen. Filtering matches names by prefix against dataOriginal
 * and writes the matches into data on the UI thread. Each lock or unlock click also sends an
 * analytics event to the application's tracker.
 */
package com.renrino.photonapplock.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.app.ActivityLock;
import com.renrino.photonapplock.app.ActivityLock.ResolveData;
import com.renrino.photonapplock.data.MyData;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArrayAdapterAppPrimary extends ArrayAdapterTemplate  implements Filterable {
    final PackageManager pm;
    /**
     * Alpha doubles as state. A master button at 0.3 means the app is not locked and at 1.0 that
     * it is locked. A profile button at 1.0 means that profile is unlocked and at 0.3 that it is
     * locked.
     */
    static final float alphaHidden = 0.3f;
    static final float alphaVisible = 1.0f;
    public enum FilterType { ALL,UNLOCKED,LOCKED};
    FilterType currentFilter = FilterType.ALL;
    String filterString ="";
    Tracker mTracker;
    /**
     * Maps a package name to its icon. It is synchronized because LoadImage tasks write to it off
     * the UI thread while getView reads it.
     */
    Map<String,Drawable> appImageMap = Collections.synchronizedMap(new HashMap<String,Drawable>());
    final Context context;
    Drawable defaultDraw;
    int layoutResourceId;
    Drawable lockIcon;
    Drawable unlockIcon;
    int totalButtons;
    private Animation setToLockAnim;
    private Animation setToUnlockAnim;
    LayoutInflater inflater;
    List<ResolveData> dataOriginal;


    public ArrayAdapterAppPrimary(Context context, int layoutResourceId,List<ResolveData> data) {
        super(context, layoutResourceId, data);
        // The context must be an Activity whose application object is this package's Application
        // type, or these casts throw ClassCastException.
        Application application = (Application) ((Activity) context).getApplication();
        mTracker = application.getDefaultTracker();
        pm =  context.getPackageManager();
        this.context = context;
        // Keeps the caller's list object itself, which publishResults later clears and refills
        // with the filtered apps.
        this.data = data;
        this.dataOriginal = new ArrayList<>(data);
        this.layoutResourceId = layoutResourceId;
        inflater = ((Activity) context).getLayoutInflater();
        defaultDraw = context.getResources().getDrawable(R.mipmap.ic_launcher);
        lockIcon = context.getResources().getDrawable(R.mipmap.lockicon);
        unlockIcon = context.getResources().getDrawable(R.mipmap.unlockicon);
        // Buttons used per row: index 0 is the master lock, and indexes 1 to totalButtons-1 match
        // user profiles at the same index.
        totalButtons= MyData.getTotalUserProfiles();
        ActivityLock.MyLog("Profiles " + totalButtons);
        for (ResolveData d:data) {
            // Skips only packages whose icon is already stored; a package that is still loading or
            // that failed gets a new task.
            if (!appImageMap.containsKey(d.packageName))
                new LoadImage().execute(d.packageName);
        }
    }

    public void reloadFilter() {
       // Runs the last query again against dataOriginal; an empty query matches every app.
       getFilter().filter(filterString);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ItemHolder holder;

        // Rows are recycled, so the holder saves view lookups, and every text, icon, visibility
        // and listener below is set again for the new position.
        if (row == null) {
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ItemHolder();
            holder.imgIcon = (ImageView) row.findViewById(R.id.tick);
            holder.txtTitle = (TextView) row.findViewById(R.id.firstLine);
            holder.txtDescription = (TextView) row.findViewById(R.id.secondLine);
            holder.txtPackage = (TextView) row.findViewById(R.id.thirdLine);
            holder.lockButtons = new ImageButton[]{(ImageButton) row.findViewById(R.id.button_lock0),
                    (ImageButton) row.findViewById(R.id.button_lock1),
                    (ImageButton) row.findViewById(R.id.button_lock2),
                    (ImageButton) row.findViewById(R.id.button_lock3)};
            row.setTag(holder);

        } else {
            holder = (ItemHolder) row.getTag();
        }
        ResolveData pair = data.get(position);
        holder.txtTitle.setText(pair.name);
        holder.txtDescription.setText(pair.description);
        holder.txtPackage.setText(pair.packageName);
        Drawable drawable = appImageMap.get(pair.packageName);
        // When the icon isn't loaded yet or the package was missing, the launcher icon is shown. A
        // loaded icon appears the next time this row is bound.
        if (drawable==null) drawable = defaultDraw;
        holder.imgIcon.setImageDrawable(drawable);
        holder.packageName = pair.packageName;
        final  String app = pair.packageName;
        String s = app;

        // Buttons past the profile count are removed from the layout; with two profiles, indexes 2
        // and 3 become GONE.
        for (int i = totalButtons; i<holder.lockButtons.length; i++)
            holder.lockButtons[i].setVisibility(View.GONE);
        final ItemHolder holderForClicks = holder;
        holder.lockButtons[0].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Hidden alpha means the app is unlocked, so this click locks it for the master
                // profile. It then shows each profile button at hidden alpha, which is the locked
                // state.
                if (view.getAlpha()==alphaHidden) {
                    ActivityLock.MyLog("lock everybody");
                    MyData.lockApp(MyData.MASTER_PROFILE, app);
                    holderForClicks.lockButtons[0].setAlpha(alphaVisible);
                    holderForClicks.lockButtons[0].setImageDrawable(lockIcon);
                    setToLockAnim =
                            AnimationUtils.loadAnimation(ArrayAdapterAppPrimary.this.getContext(),
                                    R.anim.lockrotateanim);
                    holderForClicks.lockButtons[0].startAnimation(setToLockAnim);
                    holderForClicks.lockButtons[0].performHapticFeedback( HapticFeedbackConstants.VIRTUAL_KEY);
                    for (int i = 1;i<totalButtons; i++) {
                        holderForClicks.lockButtons[i].setVisibility(View.VISIBLE);
                        holderForClicks.lockButtons[i].setAlpha(alphaHidden);
                    }
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Lock")
                            .setAction("LockAll")
                            .setLabel(holderForClicks.packageName)
                            .build());
                } else {
                    ActivityLock.MyLog("unlock everybody");
                    // Unlocking for everyone only makes the profile buttons INVISIBLE, keeping
                    // their space, and changes no per-profile entries in MyData.
                    MyData.unlockApp(MyData.MASTER_PROFILE, app);
                    holderForClicks.lockButtons[0].setAlpha(alphaHidden);
                    holderForClicks.lockButtons[0].setImageDrawable(unlockIcon);

                    setToUnlockAnim =
                            AnimationUtils.loadAnimation(ArrayAdapterAppPrimary.this.getContext(),
                                    R.anim.unlockanim);
                    holderForClicks.lockButtons[0].startAnimation(setToUnlockAnim);
                    for (int i = 1;i<totalButtons; i++) {
                        holderForClicks.lockButtons[i].setVisibility(View.INVISIBLE);
                    }
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Lock")
                            .setAction("UnlockAll")
                            .setLabel(holderForClicks.packageName)
                            .build());
                }
            }
        });
        for (int i = 1;i<totalButtons; i++) {
            // Read once per button, so each listener works on the profile at its own index.
            String profileID = MyData.getUserProfile(i).profileID;
            final ItemHolder holderForProfile = holder;
            holder.lockButtons[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityLock.MyLog("press button" + profileID);
                    // A click toggles the profile. Hidden becomes unlockApp plus visible alpha,
                    // and visible becomes lockApp plus hidden alpha.
                    if (view.getAlpha() == alphaHidden) {
                        MyData.unlockApp(profileID, app);
                        view.setAlpha(alphaVisible);

                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Lock")
                                .setAction("Unlock")
                                .setLabel(holderForProfile.packageName)
                                .build());


                        setToLockAnim =
                                AnimationUtils.loadAnimation(ArrayAdapterAppPrimary.this.getContext(),
                                        R.anim.keylockanim);
                        view.startAnimation(setToLockAnim);
                        view.performHapticFeedback( HapticFeedbackConstants.VIRTUAL_KEY);
                    } else {
                        MyData.lockApp(profileID, app);
                        view.setAlpha(alphaHidden);

                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Lock")
                                .setAction("Lock")
                                .setLabel(holderForProfile.packageName)
                                .build());

                        setToUnlockAnim =
                                AnimationUtils.loadAnimation(ArrayAdapterAppPrimary.this.getContext(),
                                        R.anim.unlockanim);
                        view.startAnimation(setToUnlockAnim);
                    }
                }
            });
        }

        // When the master lock is on, each profile button gets its alpha from isAppUnlocked. The
        // string s gathers the package name followed by each profile id and alpha, for one log
        // line.
        if (MyData.isAppLocked(app)) {
            holder.lockButtons[0].setAlpha(alphaVisible);
            holder.lockButtons[0].setImageDrawable(lockIcon);

            for (int i = 1;i<totalButtons; i++) {
                holder.lockButtons[i].setVisibility(View.VISIBLE);
                String profileID = MyData.userProfiles.get(i).profileID;
                float alpha = alphaHidden;
                if (MyData.isAppUnlocked(profileID,app)) alpha =alphaVisible;
                s += " "+ profileID + " " + alpha;
                holder.lockButtons[i].setAlpha(alpha);
            }
            ActivityLock.MyLog(s);

        } else {
            holder.lockButtons[0].setAlpha(alphaHidden);
            holder.lockButtons[0].setImageDrawable(unlockIcon);
            for (int i = 1;i<totalButtons; i++) {
                holder.lockButtons[i].setVisibility(View.INVISIBLE);
            }
        }
        return row;
    }

    public void updateList(List<ResolveData> data) {
        // Reads the profile count again so that rows bound from now on get buttons for profiles
        // added or removed since construction.
        totalButtons = MyData.getTotalUserProfiles();
        ActivityLock.MyLog("Profiles " + totalButtons);
        super.updateList(data);
        // A new snapshot replaces the old one, so later filtering works on the new list and a
        // filter pass still running on its worker thread keeps reading the old one whole.
        dataOriginal = new ArrayList<>(data);
        for (ResolveData d:data) {
            if (!appImageMap.containsKey(d.packageName))
                new LoadImage().execute(d.packageName);
        }
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread with the list built in performFiltering;
                // notifyDataSetChanged then rebinds the visible rows.
                data.clear();
                data.addAll((List<ResolveData>) results.values);
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on a worker thread. Storing the lower-cased query lets reloadFilter repeat
                // it.
                filterString =  constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                ArrayList<ResolveData> filteredApps = new ArrayList<ResolveData>();
                List<ResolveData> original = dataOriginal;

                for (int i = 0; i < original.size(); i++) {
                    String appName = original.get(i).name;
                    // Case-insensitive prefix match: "ca" matches "Camera" and "Calculator" but
                    // not "My Calendar".
                    if (appName.toLowerCase().startsWith(filterString) ) {
                        filteredApps.add(original.get(i));
                    }
                }

                results.count = filteredApps.size();
                results.values = filteredApps;

                return results;
            }
        };

        return filter;

    }

    private class LoadImage extends AsyncTask<String, Void, Void> {
        LoadImage() {

        }

        @Override
        protected Void doInBackground(String... params) {

            // Each task loads the icon for one package, its first parameter.
            String pkg = params[0];
            try {
                // Writes the shared, synchronized map from a background thread. A missing package
                // leaves no entry, so its row keeps defaultDraw.
                appImageMap.put(pkg, pm.getApplicationIcon(pkg));
            } catch (PackageManager.NameNotFoundException e) {
                ActivityLock.MyLog("failed to get " + pkg);
            }
            return null;

        }
    }

    /**
     * Holds the child views of one row and the package now bound to it; it is stored as the row's
     * tag.
     */
    public static  class ItemHolder {

        ImageView imgIcon;
        public String packageName;
        TextView txtTitle;
        TextView txtDescription;
        TextView txtPackage;
        ImageButton[] lockButtons;

    }
}
