// Stand-in for Google Play services' GoogleApiClient: there are no Play Services on this host.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

/**
 * A client that never connects: as on a device without Play Services, each connect() ends, on the
 * main thread, in onConnectionFailed with a result that has no resolution.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final List<Api> apis;
    private final List<Scope> scopes;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable connectionAttempt = this::failConnection;
    private boolean connecting = false;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        connectionCallbacks = builder.connectionCallbacks;
        failedListeners = builder.failedListeners;
        apis = builder.apis;
        scopes = builder.scopes;
    }

    public void connect() {
        if (connecting) return;
        connecting = true;
        handler.post(connectionAttempt);
    }

    private void failConnection() {
        connecting = false;
        ConnectionResult result = new ConnectionResult(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context), null);
        for (OnConnectionFailedListener listener : new ArrayList<>(failedListeners)) {
            listener.onConnectionFailed(result);
        }
    }

    public void disconnect() {
        handler.removeCallbacks(connectionAttempt);
        connecting = false;
    }

    /** Never true: there is no Play Services process to connect to. */
    public boolean isConnected() {
        return false;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final List<Api> apis = new ArrayList<>();
        private final List<Scope> scopes = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            // Builds even without an API, unlike the library, which requires addApi first.
            return new GoogleApiClient(this);
        }
    }
}
