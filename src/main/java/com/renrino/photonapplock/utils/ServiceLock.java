package com.renrino.photonapplock.utils;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.renrino.photonapplock.app.ActivityLock;
import com.renrino.photonapplock.app.ActivityUnlockSolve;
import com.renrino.photonapplock.data.MyData;

/**
 * Background service started by ActivityLoader. A few times a second it reads which app came to
 * the front (usage events) and shows ActivityUnlockSolve when that app is locked. It also locks
 * everything again on screen off and offers to lock newly installed packages.
 */
public class ServiceLock extends Service {

	public static final String PACKAGE_NAME = "com.renrino.photonapplock";
	// Same value as MyData.uninstallActivityString, which is package-private there.
	static final String PACKAGE_INSTALLER = "com.android.packageinstaller";

	public static String currLockedPkg = "";	// app the unlock screen is for
	public static String lastUnlockedPkg = "";	// app just unlocked, open until it is left
	public static boolean isLockActivity = false;	// an unlock or recovery screen is showing
	public static boolean changeKeyguard = false;

	UITimer timer;
	UsageStatsManager usageStatsManager;
	String frontPkg = "";

	/**
	 * Called when the unlock screen accepts a key: that profile becomes current and the locked
	 * app stays open until it is left.
	 */
	public static void appUnlocked(String profileID) {
		MyData.setCurrentProfileID(profileID);
		// Must follow the unlock screen's setting of currLockedPkg, which names the app it was
		// shown for.
		lastUnlockedPkg = currLockedPkg;
		MyData.lastUnlockTime = System.currentTimeMillis();
		MyData.incrementUnlocks();
		if (PACKAGE_NAME.equals(currLockedPkg))
			MyData.photonUnlocked = true;
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				ActivityLock.MyLog("screen off");
				lastUnlockedPkg = "";
				MyData.setCurrentProfileID(MyData.NO_PROFILE);
				MyData.photonUnlocked = false;
				MyData.lastUnlockTime = 0;	// the grace period ends too
				// The app left in front counts as newly opened when it comes back.
				frontPkg = "";
			} else if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) && MyData.getPrefPromptLock()) {
				Intent prompt = new Intent(context, DialogLockPrompt.class);
				// The package name is the scheme-specific part of the package: data URI.
				prompt.putExtra("package", intent.getData().getSchemeSpecificPart());
				prompt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(prompt);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
		register(new IntentFilter(Intent.ACTION_SCREEN_OFF));
		IntentFilter added = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		added.addDataScheme("package");
		register(added);
		timer = new UITimer(new Handler(Looper.getMainLooper()), 0.25, true, new Runnable() {
			@Override
			public void run() {
				checkFrontApp();
			}
		});
		timer.start();
	}

	void register(IntentFilter filter) {
		// From API 33, a receiver registered at runtime must state whether it is exported. The
		// screen-off and package-added broadcasts come from the system.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY makes the system recreate the service after killing it.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		timer.stop();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	void checkFrontApp() {
		// While an unlock screen shows, no check runs, so the unlock screen itself is never taken
		// for a newly opened app.
		if (isLockActivity)
			return;
		long now = System.currentTimeMillis();
		// The last app moved to the front within the last 10 s; with none the front is unchanged.
		UsageEvents events = usageStatsManager.queryEvents(now - 10 * 1000, now);
		UsageEvents.Event event = new UsageEvents.Event();
		String pkg = frontPkg;
		while (events != null && events.hasNextEvent()) {
			events.getNextEvent(event);
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
				pkg = event.getPackageName();
		}
		// Only a change of front app is acted on, so staying in one app never locks it again.
		if (pkg.equals(frontPkg))
			return;
		ActivityLock.MyLog("front: " + pkg);
		// Leaving the just-unlocked app ends its exemption. Returning to it asks again unless the
		// grace period covers it.
		if (frontPkg.equals(lastUnlockedPkg))
			lastUnlockedPkg = "";
		if (frontPkg.equals(PACKAGE_NAME))
			MyData.photonUnlocked = false;
		frontPkg = pkg;

		boolean locked = (MyData.getPrefLockApps() && MyData.isAppLocked(pkg))
				|| (MyData.getPrefLockUninstall() && PACKAGE_INSTALLER.equals(pkg));
		// Both sides of the comparison are milliseconds. With a 30000 ms timeout and an unlock 20
		// s ago, an app for which isAppUnlocked is true opens without a prompt.
		boolean inGrace = MyData.isAppUnlocked(pkg) && now - MyData.lastUnlockTime < MyData.getLockScreenTimeOut();
		if (locked && !pkg.equals(lastUnlockedPkg) && !inGrace) {
			currLockedPkg = pkg;
			Intent intent = new Intent(this, ActivityUnlockSolve.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}
