// Stand-in for MobTech's MobSDK (a sharing/analytics service that cannot be had here): it keeps the app's
// context for the sharing calls; nothing is sent anywhere.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context ctx, String key, String secret) {
        context = ctx.getApplicationContext();
    }
}
