/*
 * Sends one form POST per start intent; IntentService handles intents one at a time on a worker
 * thread and stops itself once none are left. Each send is tried once, and failures are only
 * logged.
 */
package com.midavel.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.midavel.android.net.NetUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Run by the alarm that BitrixMobile.startSendService sets: each run POSTs the extra "data" (a
 * form-encoded string) to the extra "url".
 */
public class SendPeriodicDataService extends IntentService {

    private static final String TAG = "SendPeriodicDataService";

    public SendPeriodicDataService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        String data = intent.getStringExtra("data");
        // Without a URL the intent is dropped and no request is made.
        if (url == null || url.isEmpty()) return;

        // The alarm may start the process without the app's activity, which sets NetUtils up.
        if (!NetUtils.isInitialized()) NetUtils.init(getApplicationContext());

        HttpURLConnection connection = null;
        try {
            connection = NetUtils.setupUrlConnection(new URL(url));
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body stream is closed before the response is read; getResponseCode then
            // completes the request and waits for the server's status.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data.getBytes(StandardCharsets.UTF_8));
            }
            Log.i(TAG, "sent data to " + url + ": HTTP " + connection.getResponseCode());
        } catch (IOException e) {
            Log.w(TAG, "sending data to " + url + " failed: " + e.getMessage());
        } finally {
            // disconnect runs after failures too, releasing the connection.
            if (connection != null) connection.disconnect();
        }
    }
}
