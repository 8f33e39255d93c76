// Stand-in for Google Play services' GoogleApiClient: connects at once to the stand-in APIs.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private final ConnectionCallbacks mCallbacks;

    private GoogleApiClient(ConnectionCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void connect() {
        if (mCallbacks != null) {
            mCallbacks.onConnected(null);
        }
    }

    public void disconnect() {
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private ConnectionCallbacks mCallbacks;

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mCallbacks);
        }
    }
}
