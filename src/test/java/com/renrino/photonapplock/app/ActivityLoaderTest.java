/*
 * Checks where ActivityLoader sends a launch, reading the start requests Robolectric records on
 * the application. With fresh data it starts ServiceLock and ActivityIntro and finishes itself.
 * Once a recovery hint is stored and ServiceLock is listed as running, it starts no service and
 * opens ActivityLock for profile "0".
 */
package com.renrino.photonapplock.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.utils.ServiceLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First launch: the lock service is started, then the intro or the app list. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoaderTest {
	/**
	 * JUnit makes a new instance for each test method, so this field is read again and points at
	 * that test's application.
	 */
	ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	@Test
	public void firstLaunchStartsServiceAndIntro() {
		ActivityLoader loader = Robolectric.buildActivity(ActivityLoader.class).setup().get();

		assertEquals(ServiceLock.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertEquals(ActivityIntro.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		assertTrue(loader.isFinishing()); // Back on the next screen leaves the app
	}

	@Test
	public void readyMasterAccountOpensLockForProfile0AndRunningServiceIsLeftAlone() {
		// A stored hint and a running ServiceLock, put in place through the ActivityManager
		// shadow, are the only setup here; a second start of the service is expected not to
		// happen.
		MyData.setRecoveryHint("First pet?");
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(RuntimeEnvironment.getApplication(), ServiceLock.class);
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setServices(Collections.singletonList(running));

		Robolectric.buildActivity(ActivityLoader.class).setup();

		assertNull(app.getNextStartedService());
		Intent next = app.getNextStartedActivity();
		assertEquals(ActivityLock.class.getName(), next.getComponent().getClassName());
		// The profile id travels as the string "0", not as an int.
		assertEquals("0", next.getStringExtra("profile"));
	}
}
