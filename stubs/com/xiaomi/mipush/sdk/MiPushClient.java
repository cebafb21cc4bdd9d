// Stand-in for Xiaomi's MiPush SDK (a device push service that cannot be had here): registering gives
// this installation a registration id and hands it to the app's MiPush receiver, as the service does.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    static final String PREFS = "mipush_stand_in";

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage result = new MiPushCommandMessage();
        result.setCommand(COMMAND_REGISTER);
        if (appId == null || appKey == null) {
            result.setResultCode(70000001L);
        } else {
            String regId = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", null);
            if (regId == null) {
                // The id is made here from a random UUID and kept in shared preferences until
                // unregisterPush removes it; MiPush gets it from Xiaomi's push service.
                regId = "mi" + UUID.randomUUID().toString().replace("-", "");
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regId", regId).apply();
            }
            result.setCommandArguments(Collections.singletonList(regId));
        }
        context.sendBroadcast(new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.KEY_COMMAND, result));
    }

    public static void unregisterPush(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("regId").apply();
    }

    public static String getRegId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", null);
    }
}
