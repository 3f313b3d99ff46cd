// Stand-in for Google Play services' GcmListenerService: there are no Play Services on this host.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Receives GCM message intents (as the GCM receiver hands them on) and passes each to
 * onMessageReceived or onSendError on a background thread, one message at a time.
 */
public abstract class GcmListenerService extends Service {

    private static final String TAG = "GcmListenerService";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final Executor executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(() -> {
            handleIntent(intent);
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    private void handleIntent(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) return;

        Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        if ("send_error".equals(data.getString("message_type"))) {
            onSendError(data.getString("google.message_id"), data.getString("error"));
        } else {
            // Every other message type, deleted_messages and send_event included, goes to
            // onMessageReceived here. The library sends those to their own callbacks.
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
    }

    public void onMessageReceived(String from, Bundle data) {
        Log.d(TAG, "message from " + from + ": " + data);
    }

    public void onSendError(String msgId, String error) {
        Log.w(TAG, "message " + msgId + " not sent: " + error);
    }
}
