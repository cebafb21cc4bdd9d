/*
 * Sets the app's launcher badge number. setBadgerCount uses a launcher content-provider call when
 * DeviceUtils.isHUAWEI is true and the ShortcutBadger library otherwise, and removeBadger does the
 * same with zero. onReceiveOfflineMessage, called by NotifierUtils before posting, keeps a static
 * count of offline messages, adds the host context's unread count and shows the sum;
 * clearOfflineCount resets that count. The two setXiaomiBadgerCount overloads are separate paths,
 * one by reflection with a broadcast fallback and one through a notification.
 */
package com.rentedex.push.utiles;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.push.CmpPushManager;

import java.lang.reflect.Field;
import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;
import me.leolin.shortcutbadger.util.BroadcastHelper;

public class ShortcutBadgerUtils {

    /**
     * Extras of the broadcast sent by the reflection fallback: the component as package/class and
     * the count as text.
     */
    public static final String EXTRA_UPDATE_APP_COMPONENT_NAME = "android.intent.extra.update_application_component_name";
    public static final String EXTRA_UPDATE_APP_MSG_TEXT = "android.intent.extra.update_application_message_text";

    // This system broadcast action informs the current application count
    public static final String INTENT_ACTION = "android.intent.action.APPLICATION_MESSAGE_UPDATE";

    private static ResolveInfo resolveInfo;

    public static void setBadgerCount(Context context, int count) {
        if (DeviceUtils.isHUAWEI()) {
            setHuaweiBagerCount(context, count);
        } else {
            ShortcutBadger.applyCount(context, count);
        }
    }

    private static int offLineCount;

    public static void clearOfflineCount() {
        offLineCount = 0;
    }

    public static void onReceiveOfflineMessage(final Context context) {
        // The update is posted to the main looper, so the counter change and the badge call happen
        // on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If the host context says the badge should not change, the offline counter is
                // left as it is.
                if (null != CmpPushManager.cmpPushContext && !CmpPushManager.cmpPushContext.needUpdateBadger(context)) {
                    return;
                }
                offLineCount++;
                int count = offLineCount;
                if (null != CmpPushManager.cmpPushContext) {
                    // Example: three offline messages and five unread reported by the host give a
                    // badge of 8.
                    count = count + CmpPushManager.cmpPushContext.getUnreadMessageCount();
                }
                setBadgerCount(context, count);
            }
        });
    }

    public static void removeBadger(Context context) {
        if (DeviceUtils.isHUAWEI()) {
            setHuaweiBagerCount(context, 0);
        } else {
            ShortcutBadger.applyCount(context, 0);
        }
    }

    public static void setXiaomiBadgerCount(Context context, int count) {
        String miuiNotificationClass = "android.app.MiuiNotification";
        // The component is built from the runtime class of the given context.
        ComponentName componentName = new ComponentName(context, context.getClass());
        try {
            // Any failure here, such as the class or its messageCount field not existing, falls
            // through to the broadcast below.
            Object miuiNotification = Class.forName(miuiNotificationClass).newInstance();
            Field field = miuiNotification.getClass().getDeclaredField("messageCount");
            field.setAccessible(true);
            try {
                field.set(miuiNotification, count == 0 ? 0 : count);
            } catch (Exception e) {
                field.set(miuiNotification, count);
            }
        } catch (Exception e) {
            // 反射不可用时改用系统广播
            Intent localIntent = new Intent(INTENT_ACTION);
            localIntent.putExtra(EXTRA_UPDATE_APP_COMPONENT_NAME, componentName.getPackageName() + "/" + componentName.getClassName());
            // A zero count is sent as an empty string, other counts as their decimal text.
            localIntent.putExtra(EXTRA_UPDATE_APP_MSG_TEXT, String.valueOf(count == 0 ? "" : count));
            // The broadcast is sent only when some receiver can resolve it.
            if (BroadcastHelper.canResolveBroadcast(context, localIntent)) {
                context.sendBroadcast(localIntent);
            }
        }
    }

    /**
     * 有通知栏的机型使用这个方法 通过系统通知设置Application数量
     */
    public static void setXiaomiBadgerCount(Context context, NotificationManager manager, Notification notification, int badgeCount){
        // The library attaches the count to the notification, which is then posted under a random
        // id.
        ShortcutBadger.applyNotification(context,notification,badgeCount);
        manager.notify(new Random().nextInt(), notification);
    }

    /**
     * 华为的
     */
    public static void setHuaweiBagerCount(Context context, int count) {
        try {
            Bundle bunlde = new Bundle();
            // A null cmpPushContext raises an exception here that the catch block prints, so no
            // badge is set.
            bunlde.putString("package", CmpPushManager.cmpPushContext.getPackageName());
            bunlde.putString("class", "com.rentedex.cmp.ui.LoadActivity");
            bunlde.putInt("badgenumber", count);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, bunlde);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
