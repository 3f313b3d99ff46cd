// Stand-in for Google Play services' Google+ API (Plus): there are no Play Services on this host.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {

    public static final Api API = new Api();

    /**
     * Each call needs a connected client, and a client here never connects: like the real API on
     * an unconnected client, each one throws IllegalStateException.
     */
    public static final class AccountApi {

        public static void clearDefaultAccount(GoogleApiClient client) {
            throw notConnected();
        }

        public static void revokeAccessAndDisconnect(GoogleApiClient client) {
            throw notConnected();
        }

        public static String getAccountName(GoogleApiClient client) {
            throw notConnected();
        }

        private static IllegalStateException notConnected() {
            return new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
