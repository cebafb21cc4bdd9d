// Stand-in for vivo's push SDK (a device push service that cannot be had here): push works on vivo
// devices; turning it on gives this installation a registration id.
package com.vivo.push;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushClient {
    private static PushClient instance;
    private final Context context;
    private boolean initialized;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) instance = new PushClient(context);
        return instance;
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.BRAND) || "iqoo".equalsIgnoreCase(Build.BRAND);
    }

    public void initialize() {
        initialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        int state = 1002;
        if (initialized && isSupport()) {
            if (getRegId() == null) {
                // The registration id is made here from a random UUID and kept in the app's shared
                // preferences; vivo's SDK gets it from vivo's push service.
                context.getSharedPreferences("vivo_push_stand_in", Context.MODE_PRIVATE).edit()
                        .putString("regId", "vivo" + UUID.randomUUID().toString().replace("-", "")).apply();
            }
            state = 0;
        }
        int result = state;
        new Handler(Looper.getMainLooper()).post(() -> listener.onStateChanged(result));
    }

    public void turnOffPush(IPushActionListener listener) {
        context.getSharedPreferences("vivo_push_stand_in", Context.MODE_PRIVATE).edit().remove("regId").apply();
        new Handler(Looper.getMainLooper()).post(() -> listener.onStateChanged(0));
    }

    public String getRegId() {
        return context.getSharedPreferences("vivo_push_stand_in", Context.MODE_PRIVATE).getString("regId", null);
    }
}
