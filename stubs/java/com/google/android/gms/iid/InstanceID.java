// Stand-in for Google Play services' InstanceID (the GCM token source): there are no Play Services on this host.
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;

public class InstanceID {

    public static final String ERROR_MISSING_INSTANCEID_SERVICE = "MISSING_INSTANCEID_SERVICE";

    public static InstanceID getInstance(Context context) {
        // A new instance each call; the library reuses one.
        return new InstanceID();
    }

    /** Tokens are issued by the Instance ID service of Play Services; without it there is none. */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        throw new IOException(ERROR_MISSING_INSTANCEID_SERVICE);
    }
}
