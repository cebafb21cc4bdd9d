/*
 * Sends an ACTION_LOGIN broadcast, limited to this app's own package, carrying the current user's
 * id and name from CMPUserInfoManager.
 */
package com.rentedex.cmp.m3_base.utils;

import android.content.Context;
import android.content.Intent;

import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;

/** Tells the voice assistant who logged in. */
public class SpeechRobotUtil {
    public static final String ACTION_LOGIN = "com.rentedex.cmp.speech.LOGIN";

    public static void sendLoginInSpeechRobotBroadcast(Context context) {
        UserInfo user = CMPUserInfoManager.getUserInfo();
        Intent intent = new Intent(ACTION_LOGIN).setPackage(context.getPackageName());
        // With no user the broadcast still goes out, only without the userId and userName extras.
        if (user != null) intent.putExtra("userId", user.getUserID()).putExtra("userName", user.getUserName());
        context.sendBroadcast(intent);
    }
}
