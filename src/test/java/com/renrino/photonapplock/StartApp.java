/*
 * Walks the app screen by screen using Robolectric's record of start requests: each pass idles the
 * main looper, saves the current activity's decor view as a numbered PNG, starts every queued
 * service, then builds whatever activity was asked for next. The walk ends when no activity inside
 * the app was requested, or after twenty screens, so screens that keep opening one another cannot
 * loop forever.
 */
package com.renrino.photonapplock;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.renrino.photonapplock.app.ActivityLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test (left out of the default run): launches ActivityLoader in Robolectric as
 * the phone's launcher would, then starts each activity and service the app asks for in turn,
 * prints their names and writes a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(ActivityLoader.class, launch).setup().get();
		int n = 0;
		// With the cap of 20, n runs from 0 to 19, so the %02d prefix keeps the file names sorted
		// in the order the screens were shown.
		while (activity != null && n < 20) {
			// Idling first runs posted work, so the picture shows the settled screen and any
			// starts that screen posts are already recorded.
			shadowOf(Looper.getMainLooper()).idle();
			String name = String.format("%02d-%s", n++, activity.getClass().getSimpleName());
			System.out.println("screen: " + activity.getClass().getName() + " -> " + screenshot(activity, new File(dir, name + ".png")));
			Intent service;
			while ((service = app.getNextStartedService()) != null) {
				Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
				Robolectric.buildService(cls, service).create().startCommand(0, 1);
				System.out.println("service: " + cls.getName());
			}
			Intent next = app.getNextStartedActivity();
			// Cleared first, so a request without a component, such as an implicit intent to
			// another app, is printed and ends the walk.
			activity = null;
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(cls, next).setup().get();
			} else if (next != null) {
				System.out.println("outside the app: " + next);
			}
		}
	}

	private static File screenshot(Activity activity, File file) throws Exception {
		View view = activity.getWindow().getDecorView();
		// A view that has not been laid out reports 0 by 0, which Bitmap.createBitmap refuses, so
		// each side is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
