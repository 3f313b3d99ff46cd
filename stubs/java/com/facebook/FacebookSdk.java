// Stand-in for the Facebook SDK's FacebookSdk: the Facebook SDK is not served here and there is no Facebook app on this host.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static String applicationId;
    private static Context applicationContext;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    /** As in the SDK, the application id must be set first. */
    public static void sdkInitialize(Context context) {
        // The manifest's app id is not read here, unlike the SDK.
        if (applicationId == null) {
            throw new FacebookException("A valid Facebook app id must be set before the SDK is initialized.");
        }
        applicationContext = context.getApplicationContext();
    }
}
