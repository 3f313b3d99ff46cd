/*
 * Checks whether Google Play services can be used on the device before push registration, logging
 * the result code when they cannot.
 */
package com.midavel.push;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class BXGoogleServiceUtils {

    private static final String TAG = "BXGoogleServiceUtils";

    /**
     * Push registration needs Google Play services. Returns false, and so leaves push off, when
     * they are not available on the device.
     */
    public static boolean checkPlayServices(Activity activity) {
        // Any result other than SUCCESS counts as unavailable, including codes the user could
        // resolve, and no dialog is shown; only the code goes to the log.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.i(TAG, "Google Play services are not available (" + resultCode + "): no push notifications");
            return false;
        }
        return true;
    }
}
