/*
 * Checks the periodic config update: the service fetches an XML document over HTTP and copies its
 * settings into MyData preferences, keeping them as they were when the fetch fails. It also checks
 * that app start schedules a repeating wake-up alarm whose intent, handed to AlarmReceiver, starts
 * that service.
 */
package com.renrino.photonapplock.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.utils.wakeful.AlarmReceiver;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ServiceUpdateTest {

    @Test
    public void configUpdateSetsWhatTheDocumentSaysAndAFailedFetchChangesNothing() throws Exception {
        // The relative path is resolved against the working directory; the file's values are what
        // the assertions below expect.
        final byte[] config = Files.readAllBytes(Paths.get("stubs/config.xml"));
        // The test relies on ServiceUpdate requesting /config.xml from this fixed local host and
        // port; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/config.xml", exchange -> {
            // Giving the exact byte count sends a fixed-length body; a length of 0 would switch to
            // chunked encoding.
            exchange.sendResponseHeaders(200, config.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(config);
            }
        });
        server.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceUpdate.class);
        // Only create() runs; doWakefulWork is called directly below, so the fetch finishes before
        // the assertions.
        ServiceUpdate service = Robolectric.buildService(ServiceUpdate.class, intent).create().get();
        assertFalse(MyData.getShowAds());
        try {
            service.doWakefulWork(intent);
        } finally {
            // Stopped even if the work throws, with no delay, so the port is free and the second
            // fetch below fails.
            server.stop(0);
        }
        assertTrue(MyData.getShowAds());
        assertEquals(20, MyData.preferences.getInt("REVIEWUNLOCKSINITIAL", 0));
        assertEquals(10, MyData.preferences.getInt("REVIEWDAYSSUBSEQUENT", 0));

        service.doWakefulWork(intent); // nothing listening now
        // A failed fetch leaves the values from the first run in place.
        assertTrue(MyData.getShowAds());
        assertEquals(20, MyData.preferences.getInt("REVIEWUNLOCKSINITIAL", 0));
    }

    @Test
    public void appStartSchedulesTheAlarmWhichStartsServiceUpdate() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The application's start has already scheduled the alarm before the test body runs.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // Repeats every 12 hours: 12 × 60 × 60 × 1000 = 43,200,000 ms.
        assertEquals(12 * 60 * 60 * 1000L, alarm.getIntervalMs());

        // Robolectric only records scheduled alarms, so the saved intent is handed to the receiver
        // by hand.
        new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        assertEquals(ServiceUpdate.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
