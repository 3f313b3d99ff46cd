/*
 * Runs on the IntentService worker thread, so the blocking token request stays off the main
 * thread. Each start fetches a token for the app's sender id and overwrites any earlier one. The
 * contents of the intent are ignored.
 */
package com.midavel.push;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Registers the app for GCM push and keeps the token under "token" in the default preferences,
 * where BitrixMobile.getToken hands it to the page (the page registers it with the portal).
 */
public class BXGCMIntentService extends IntentService {

    private static final String TAG = "BXGCMIntentService";
    /** The Instance ID scope of GCM push tokens. */
    private static final String GCM_SCOPE = "GCM";

    public BXGCMIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // getToken blocks while it contacts the Instance ID service, which the worker thread
            // allows.
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId), GCM_SCOPE);
            // apply writes to disk asynchronously, but readers of the same preferences see the new
            // value at once.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("token", token).apply();
        } catch (IOException e) {
            // Nothing is stored, so getToken gives the page no token and push stays off.
            Log.w(TAG, "GCM registration failed: " + e.getMessage());
        }
    }
}
