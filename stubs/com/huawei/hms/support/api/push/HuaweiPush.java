// Part of the stand-in for Huawei Mobile Services 2.x (stubs/com/huawei): asking for a push token makes
// HMS hand one to the app's push receiver (the REGISTRATION broadcast), as HMS does.
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HuaweiPush {
    public static final Object PUSH_API = new Object();
    public static final PushApi HuaweiPushApi = new PushApi();
    private static final String PREFS = "hms_push_stand_in";

    public static class PushApi {
        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            if (!client.isConnected()) return new PendingResult<>(new TokenResult(new Status(907135000)));
            Context context = client.getContext();
            String token = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token", null);
            if (token == null) {
                // This stub makes the token on the device and keeps it in preferences, while real
                // HMS issues it from its push service.
                token = "hw" + UUID.randomUUID().toString().replace("-", "");
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("token", token).apply();
            }
            context.sendBroadcast(new Intent(PushReceiver.ACTION_REGISTRATION).setPackage(context.getPackageName())
                    .putExtra(PushReceiver.EXTRA_TOKEN, token.getBytes(StandardCharsets.UTF_8)));
            return new PendingResult<>(new TokenResult(new Status(0)));
        }

        /**
         * This stub ignores the token argument and only forgets the stored token, while real HMS
         * deletes the given token.
         */
        public void deleteToken(HuaweiApiClient client, String token) {
            client.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("token").apply();
        }
    }
}
