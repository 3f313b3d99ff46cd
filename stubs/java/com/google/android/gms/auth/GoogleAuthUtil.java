// Stand-in for Google Play services' GoogleAuthUtil: there are no Play Services on this host.
package com.google.android.gms.auth;

import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /** Google OAuth tokens are issued by Play Services; without them getting one fails. */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        throw new GoogleAuthException("GooglePlayServicesNotAvailable");
    }

    /** Drops the token from the system's cache of Google account tokens. */
    public static void invalidateToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }
}
