// Stand-in for Google Play services' GoogleAuthException: there are no Play Services on this host.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
