// Stand-in for Google Play services' Scope (an OAuth scope): there are no Play Services on this host.
package com.google.android.gms.common.api;

public final class Scope {

    final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
