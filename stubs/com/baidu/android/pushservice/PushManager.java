// Stand-in for Baidu's push SDK (a push service that cannot be had here): starting it binds this
// installation and tells the app's Baidu receivers (the RECEIVE broadcast, method "method_bind").
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    private static BasicPushNotificationBuilder defaultBuilder;

    public static void startWork(Context context, int loginType, String apiKey) {
        String channelId = context.getSharedPreferences("baidu_push_stand_in", Context.MODE_PRIVATE).getString("channelId", null);
        if (channelId == null && apiKey != null) {
            channelId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
            context.getSharedPreferences("baidu_push_stand_in", Context.MODE_PRIVATE).edit().putString("channelId", channelId).apply();
        }
        context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra("method", "method_bind").putExtra("error_msg", channelId == null ? 10001 : 0)
                .putExtra("channel_id", channelId));
    }

    public static void stopWork(Context context) {
        context.getSharedPreferences("baidu_push_stand_in", Context.MODE_PRIVATE).edit().remove("channelId").apply();
    }

    public static void setDefaultNotificationBuilder(Context context, BasicPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }
}
