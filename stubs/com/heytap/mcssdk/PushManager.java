// Stand-in for OPPO's heytap push SDK (a device push service that cannot be had here): push works on
// OPPO-family devices, and registering hands this installation's register id to the app's callback.
package com.heytap.mcssdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.heytap.mcssdk.callback.PushCallback;

import java.util.Locale;
import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private Context context;
    private PushCallback callback;

    public static PushManager getInstance() {
        return instance;
    }

    public static boolean isSupportPush(Context context) {
        String brand = (Build.BRAND == null ? "" : Build.BRAND).toLowerCase(Locale.US);
        return brand.equals("oppo") || brand.equals("realme") || brand.equals("oneplus");
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        String id = null;
        if (appKey != null && appSecret != null) {
            id = this.context.getSharedPreferences("heytap_stand_in", Context.MODE_PRIVATE).getString("id", null);
            if (id == null) {
                // This stub makes the register id on the device and keeps it in preferences, while
                // the real SDK gets it from the push service.
                id = "OPPO_" + UUID.randomUUID().toString().replace("-", "");
                this.context.getSharedPreferences("heytap_stand_in", Context.MODE_PRIVATE).edit().putString("id", id).apply();
            }
        }
        String registerId = id;
        new Handler(Looper.getMainLooper()).post(() -> callback.onRegister(registerId == null ? -1 : 0, registerId));
    }

    public void unRegister() {
        if (context == null) throw new IllegalStateException("register first");
        context.getSharedPreferences("heytap_stand_in", Context.MODE_PRIVATE).edit().remove("id").apply();
        PushCallback cb = callback;
        new Handler(Looper.getMainLooper()).post(() -> cb.onUnRegister(0));
    }
}
