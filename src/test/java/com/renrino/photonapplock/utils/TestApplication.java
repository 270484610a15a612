package com.renrino.photonapplock.utils;

import android.provider.Settings;

import com.renrino.photonapplock.data.MyData;

import java.lang.reflect.Field;
import java.security.Provider;
import java.security.Security;

/**
 * The app's Application as Robolectric runs it (picked by its name): before the app's own
 * onCreate it sets up what a phone has and the JVM lacks, an ANDROID_ID and the BC provider first,
 * and resets the statics that the app's classes keep within one JVM, so each test starts as a
 * fresh install.
 */
public class TestApplication extends Application {

	@Override
	public void onCreate() {
		// A fixed ANDROID_ID makes anything derived from it the same on every run.
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "3f8a1c2b9d4e5f60");
		Provider bc = Security.getProvider("BC");
		Security.removeProvider("BC");
		// getProvider returns null when BC is not registered, and insertProviderAt then throws
		// NullPointerException.
		Security.insertProviderAt(bc, 1);

		set(MyData.class, "init", false);
		set(MyData.class, "checkKeyguard", false);
		MyData.currentProfileID = MyData.NO_PROFILE;
		MyData.photonUnlocked = false;
		MyData.backpressed = 0;
		MyData.lastUnlockTime = 0;
		MyData.lastMainAppTime = 0;
		MyData.lastUnlockedProfileId = "";
		ServiceLock.currLockedPkg = "";
		ServiceLock.lastUnlockedPkg = "";
		ServiceLock.isLockActivity = false;
		ServiceLock.changeKeyguard = false;
		// The app's own onCreate runs last, so it starts from the reset statics.
		super.onCreate();
	}

	private static void set(Class<?> c, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			// A misnamed field fails the run at startup instead of leaving a stale static.
			throw new RuntimeException(e);
		}
	}
}
