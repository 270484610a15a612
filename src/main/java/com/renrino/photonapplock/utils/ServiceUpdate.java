/*
 * Runs as WakefulIntentService work: it opens the URL in the config_url string, reads the whole
 * body into memory and passes it as UTF-8 text to MyData.parseConfigString. Any IOException,
 * including a timeout, is logged and dropped, and the connection is disconnected in every case.
 */
package com.renrino.photonapplock.utils;

import android.content.Intent;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.app.ActivityLock;
import com.renrino.photonapplock.data.MyData;
import com.renrino.photonapplock.utils.wakeful.WakefulIntentService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the config document (ads and review prompt numbers) and stores what it says. A failed
 * fetch leaves the settings as they were.
 */
public class ServiceUpdate extends WakefulIntentService {
    /**
     * Both timeouts are 10 s; the read timeout limits each wait for data, not the whole download.
     */
    static final int TIMEOUT_MILLISECONDS = 10 * 1000;

    public ServiceUpdate() {
        super("ServiceUpdate");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getString(R.string.config_url)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLISECONDS);
            connection.setReadTimeout(TIMEOUT_MILLISECONDS);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decoding happens once, after the full read, so multi-byte characters split across
            // 4096-byte buffers stay whole.
            MyData.parseConfigString(out.toString("UTF-8"));
        } catch (IOException e) {
            ActivityLock.MyLog("config update failed: " + e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
