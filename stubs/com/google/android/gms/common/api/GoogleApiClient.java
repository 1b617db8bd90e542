// Stand-in for Google Play services (com.google.android.gms.common.api): the client that connects to the services.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in services live in the app, so connecting always succeeds at once: isConnected() is true as
 * soon as connect() returns, and onConnected is posted to the callbacks on the main looper.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<ConnectionCallbacks> connectionCallbacks;
    private boolean connected;

    private GoogleApiClient(List<ConnectionCallbacks> connectionCallbacks) {
        this.connectionCallbacks = new ArrayList<>(connectionCallbacks);
    }

    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    return;
                }
                for (ConnectionCallbacks callbacks : new ArrayList<>(connectionCallbacks)) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private FragmentActivity managingActivity;

        public Builder(Context context) {
        }

        /** Every stand-in API is served by the same in-app services, so nothing more is needed to use it. */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /** Connecting to the stand-in services never fails, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * The built client connects when the activity starts and disconnects when it stops. Connecting never
         * fails, so the listener is never called.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            managingActivity = activity;
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(connectionCallbacks);
            if (managingActivity != null) {
                managingActivity.getApplication().registerActivityLifecycleCallbacks(
                        new AutoManager(managingActivity, client));
            }
            return client;
        }
    }

    private static final class AutoManager implements Application.ActivityLifecycleCallbacks {
        private final Activity activity;
        private final GoogleApiClient client;

        AutoManager(Activity activity, GoogleApiClient client) {
            this.activity = activity;
            this.client = client;
        }

        @Override
        public void onActivityStarted(Activity a) {
            if (a == activity) {
                client.connect();
            }
        }

        @Override
        public void onActivityStopped(Activity a) {
            if (a == activity) {
                client.disconnect();
            }
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            if (a == activity) {
                a.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }
    }
}
