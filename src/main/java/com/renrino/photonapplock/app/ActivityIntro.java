/*
 * Runs a three-page swipeable tutorial whose Next and Back buttons animate in, out and relabel as
 * the pages change. A page-change listener sends one analytics event per selected page, replays
 * the instruction text animation on that page, and picks the button animation from the page just
 * left, which it keeps in previousPosition. Next moves forward or, on the last page, calls
 * proceed, which acts at most once. The static context set in onCreate is shared with the pager's
 * fragments, so onCreate must run before they build their views.
 */
package com.renrino.photonapplock.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.utils.Application;
import com.renrino.photonapplock.utils.Utils;
import com.gc.materialdesign.views.ButtonFlat;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class ActivityIntro extends AppCompatActivity {
    /**
     * Read from the "repeatedTutorial" extra; when true, finishing the tutorial only closes this
     * activity instead of starting setup.
     */
    boolean isRepeat = false;
    /**
     * Guards proceed so a second tap on the last page cannot start setup twice or lock the default
     * apps again.
     */
    boolean isDone = false;
    /**
     * Static so the static PageFragment can load animations with it; it holds this activity and is
     * assigned in onCreate.
     */
    static Context context;

    ButtonFlat nextButton;
    ButtonFlat backButton;
    Resources res;

    Drawable[] circleEmpty;
    Drawable[] circleFull;
    ImageView[] circles;

    private SmartTabLayout indicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is locked only when the portrait_only resource is true; otherwise the
        // system chooses it.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.frame_intro);
        res = getResources();
        // Must be set before the pager builds any page, because PageFragment reads context when it
        // inflates page 0.
        context = this;

        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        FragmentManager fm = getSupportFragmentManager();
        // The adapter builds a PageFragment per position and tells it its index through the "page"
        // argument.
        final MyAdapter pagerAdapter = new MyAdapter(fm);
        pager.setAdapter(pagerAdapter);

        indicator = (SmartTabLayout)findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        // Defaults to false when the extra is absent, so a launch without it is treated as a first
        // run.
        isRepeat = getIntent().getBooleanExtra("repeatedTutorial", false);

        Application application = (Application) getApplication();
        // Final so the anonymous listener below can use it; each selected page sends an event
        // whose action is "Page" plus the index, e.g. "Page2".
        final Tracker mTracker = application.getDefaultTracker();

        // The listener reads nextButton and backButton when it runs, not when it is added, so
        // assigning them further down in onCreate works as long as no page is selected before
        // then.
        pager.addOnPageChangeListener(
                new ViewPager.SimpleOnPageChangeListener() {
                    boolean lastPageChange = false;
                    // Page shown before the current selection; it starts at 0 to match the pager's
                    // first page and is updated at the end of every onPageSelected.
                    int previousPosition = 0;
                    @Override
                    public void onPageSelected(int position) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Intro")
                                .setAction("Page" + position)
                                .build());
                        if (position == pagerAdapter.getCount() - 1) {

                        }
                        // Each case replays the text animation on that page's instruction view,
                        // then chooses the button animation according to the page the user came
                        // from.
                        switch (position)
                        {
                            case 0:
                                Animation introTextAnimation = AnimationUtils.loadAnimation(context, R.anim.introtextanim);
                                findViewById(R.id.tutInstruction1).startAnimation(introTextAnimation);

                                // Coming back from page 1, Back slides out and is hidden only when
                                // that animation ends, so it stays visible while it animates.
                                if(previousPosition == 1)
                                {
                                    Animation introButtonOutAnimation = AnimationUtils.loadAnimation(context, R.anim.introbuttonremove);
                                    introButtonOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                                        @Override
                                        public void onAnimationStart(Animation arg0) { }
                                        @Override
                                        public void onAnimationRepeat(Animation arg0) { }
                                        @Override
                                        public void onAnimationEnd(Animation arg0) {
                                            backButton.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                    backButton.startAnimation(introButtonOutAnimation);
                                }
                                else
                                {
                                    // From any other previous page, Back is hidden at once and
                                    // Next plays its entry animation instead.
                                    backButton.setVisibility(View.INVISIBLE);
                                    Animation introButtonAnimation = AnimationUtils.loadAnimation(context, R.anim.introbuttonanim);
                                    nextButton.startAnimation(introButtonAnimation);
                                }
                                break;
                            case 1:
                                introTextAnimation = AnimationUtils.loadAnimation(context, R.anim.introtextanim);
                                findViewById(R.id.tutInstruction2).startAnimation(introTextAnimation);

                                if(previousPosition == 0)
                                {
                                }
                                // Leaving the last page: Next animates out, its label returns to
                                // the next string only once that animation ends so the change is
                                // not seen, then it animates back in; each half is set to 500 ms.
                                if(previousPosition == 2)
                                {
                                    Animation changeButtonAnimation = AnimationUtils.loadAnimation(context, R.anim.introbuttonremove);
                                    changeButtonAnimation.setDuration(500);
                                    changeButtonAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override public void onAnimationStart(Animation animation) { }
                                        @Override public void onAnimationRepeat(Animation animation) { }
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            Animation gobackupAnimation = AnimationUtils.loadAnimation(context, R.anim.introbuttonanim);
                                            gobackupAnimation.setDuration(500);
                                            nextButton.setText(getResources().getString(R.string.next));
                                            nextButton.startAnimation(gobackupAnimation);
                                        }
                                    });
                                    nextButton.startAnimation(changeButtonAnimation);
                                }
                                else
                                {
                                    // Arriving from any other page (normally page 0), Back is made
                                    // visible before its entry animation so the animation can be
                                    // seen.
                                    Animation introButtonAnimation = AnimationUtils.loadAnimation(context, R.anim.introbuttonanim);
                                    backButton.setVisibility(View.VISIBLE);
                                    backButton.startAnimation(introButtonAnimation);
                                }
                                break;
                            case 2:
                                introTextAnimation = AnimationUtils.loadAnimation(context, R.anim.introtextanim);
                                findViewById(R.id.tutInstruction3).startAnimation(introTextAnimation);
                                // Same out, relabel and in sequence as for page 1, but switching
                                // Next's label to the get-started string; arriving here from any
                                // page other than 1 leaves the label as it was.
                                if(previousPosition == 1)
                                {
                                    Animation changeButtonAnimation = AnimationUtils.loadAnimation(context, R.anim.introbuttonremove);
                                    changeButtonAnimation.setDuration(500);
                                    changeButtonAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override public void onAnimationStart(Animation animation) { }
                                        @Override public void onAnimationRepeat(Animation animation) { }
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            Animation gobackupAnimation = AnimationUtils.loadAnimation(context, R.anim.introbuttonanim);
                                            gobackupAnimation.setDuration(500);
                                            nextButton.setText(getResources().getString(R.string.tutorial_get_started));
                                            nextButton.startAnimation(gobackupAnimation);
                                        }
                                    });
                                    nextButton.startAnimation(changeButtonAnimation);
                                }
                                break;
                        }
                        // Recorded after the switch so that each case above still sees the page
                        // being left.
                        previousPosition = position;
                    }
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        if(lastPageChange && position == pagerAdapter.getCount() - 1) {
                        }
                    }
                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // True only when a drag starts while the last page is current; every other
                        // state change clears it.
                        if(pager.getCurrentItem() == pagerAdapter.getCount() - 1 && state == ViewPager.SCROLL_STATE_DRAGGING ) {
                            lastPageChange = true;
                        } else {
                            lastPageChange = false;
                        }
                    }
                }
        );

        nextButton = (ButtonFlat) findViewById(R.id.button_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page (index 2 of three) Next finishes the tutorial instead of
                // advancing.
                if(pager.getCurrentItem()==pagerAdapter.getCount() - 1) {
                    proceed();
                }
                else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });

        backButton = (ButtonFlat) findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pager.getCurrentItem() >= 0) {
                    // On page 0 this asks for page -1, which ViewPager clamps to 0, so the page
                    // stays where it is.
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                }
            }
        });


        // Animates Next in for the first page, which is on screen before any page change reaches
        // the listener.
        Animation introButtonAnimation = AnimationUtils.loadAnimation(context, R.anim.introbuttonanim);
        nextButton.startAnimation(introButtonAnimation);
    }

    /**
     * On a first run, locks five packages in the master profile, opens ActivityUnlockSet for that
     * profile and finishes so Back cannot return to the tutorial; a repeated tutorial only
     * finishes. Because isDone is set first, any later call does nothing.
     */
    void proceed() {
        if(!isDone) {
            isDone = true;

            if (!isRepeat) {
                Intent intent = new Intent(context, ActivityUnlockSet.class);
                // The same "profile" key and MASTER_PROFILE value that ActivityLoader passes to
                // ActivityLock.
                intent.putExtra("profile", MyData.MASTER_PROFILE);

                // lock some apps by default
                MyData.lockApp(MyData.MASTER_PROFILE, "com.android.settings");
                MyData.lockApp(MyData.MASTER_PROFILE, "com.android.vending");
                MyData.lockApp(MyData.MASTER_PROFILE, "com.google.android.gm");
                MyData.lockApp(MyData.MASTER_PROFILE, "com.google.android.gms");
                MyData.lockApp(MyData.MASTER_PROFILE, "com.google.android.apps.photos");

                // The default locks are written before the next activity starts, so they are
                // already in place when it opens.
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Application application = (Application) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        // Runs on every return to the foreground, so one screen view is reported per resume, not
        // only on creation.
        mTracker.setScreenName("Intro");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Inflates the layout for its "page" argument, falling back to the first tutorial layout for
     * any index other than 0 to 2. Every page resizes its instruction text, and page 0 also starts
     * its text animation here because it is already on screen when the activity opens. It loads
     * that animation with the activity's static context, so that context must already be set.
     */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Requires the arguments bundle that MyAdapter.getItem attaches.
            int index = getArguments().getInt("page");
            int resource = R.layout.tutorial_1_layout;
            switch (index) {
                case 0:
                    resource = R.layout.tutorial_1_layout;
                    break;
                case 1:
                    resource = R.layout.tutorial_2_layout;
                    break;
                case 2:
                    resource = R.layout.tutorial_3_layout;
                    break;
            }
            View view = inflater.inflate(resource, container, false);

            if(index == 0) {
                Utils.resizeTextView((TextView) view.findViewById(R.id.tutInstruction1));
                Animation introTextAnimation = AnimationUtils.loadAnimation(context, R.anim.introtextanim);
                view.findViewById(R.id.tutInstruction1).startAnimation(introTextAnimation);
            } else if(index ==1) {
                Utils.resizeTextView((TextView) view.findViewById(R.id.tutInstruction2));

            } else if(index == 2) {
                Utils.resizeTextView((TextView) view.findViewById(R.id.tutInstruction3));
            }

            return view;
        }
    }

    /**
     * Fixed three-page adapter; FragmentPagerAdapter calls getItem only when the fragment manager
     * holds no fragment for a position, so each page is normally built once and then reused.
     */
    public static class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Must match the three layouts in PageFragment and the cases in the page listener; the
            // last-page checks use getCount() - 1, which is 2.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putInt("page", position);
            Fragment f = new PageFragment();
            f.setArguments(args);
            return f;
        }

    }
}
