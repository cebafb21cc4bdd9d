// Part of the stand-in for Huawei Mobile Services 2.x (stubs/com/huawei): a connection to HMS on the
// device, which succeeds when HMS is there and recent enough.
package com.huawei.hms.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class HuaweiApiClient {
    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failed = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * This stub ignores the api argument, while the real builder records each API the client
         * will use.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            failed.add(l);
            return this;
        }

        public HuaweiApiClient build() {
            return new HuaweiApiClient(this);
        }
    }

    private final Builder builder;
    private volatile boolean connected;

    private HuaweiApiClient(Builder builder) {
        this.builder = builder;
    }

    public Context getContext() {
        return builder.context.getApplicationContext();
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect(Activity activity) {
        // This stub only checks the installed HMS package and its version, while the real client
        // binds to the HMS service. This stub never calls onConnectionSuspended.
        int status = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (status == ConnectionResult.SUCCESS) {
                connected = true;
                for (ConnectionCallbacks c : builder.callbacks) c.onConnected();
            } else {
                for (OnConnectionFailedListener l : builder.failed) l.onConnectionFailed(new ConnectionResult(status));
            }
        });
    }

    public void disconnect() {
        connected = false;
    }
}
