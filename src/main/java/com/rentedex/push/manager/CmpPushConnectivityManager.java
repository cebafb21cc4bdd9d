/*
 * Starts and stops the vendor push SDKs (Huawei, Xiaomi, Baidu, OPPO and vivo) through static
 * calls, each reading its credentials from DevTokenUtile. OPPO and vivo first check whether the
 * device supports them and return early if not. Tokens reach PushUtile through the vivo listener
 * here and the OPPO adapter. stopPushWork clears the stored tokens and then shuts down the Baidu,
 * Xiaomi, OPPO and vivo clients.
 */
package com.rentedex.push.manager;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.push.receiver.CMPOppoPushAdapter;
import com.rentedex.push.utiles.DevTokenUtile;
import com.rentedex.push.utiles.PushUtile;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 连接Push服务管理
 */
public class CmpPushConnectivityManager {

    /**
     * Created on the first initHuaWei call and kept, so later calls reuse the manager bound to the
     * first activity passed in.
     */
    private static CMPHuaweiConnectManager cmpHuaweiConnectManager;

    public static void initHuaWei(Activity activity) {
        if (cmpHuaweiConnectManager == null) {
            cmpHuaweiConnectManager = new CMPHuaweiConnectManager(activity);
        }
        // connect is called on every init, which asks for a fresh token if the shared client is
        // already connected.
        cmpHuaweiConnectManager.connect();
    }

    public static void initXiaoMi(Context context) {
        MiPushClient.registerPush(context, DevTokenUtile.getXiaomiAppID(context), DevTokenUtile.getXiaomiToken(context));
    }

    public static void initBaidu(Context context) {
        PushManager.startWork(context,
                0,
                DevTokenUtile.getBaiduApiKey(context));
        // Debug mode is switched off right after the Baidu service starts.
        PushSettings.enableDebugMode(context, false);
    }

    public static void initOppO(final Context context) {
        if (!com.heytap.mcssdk.PushManager.isSupportPush(context)) {
            LogUtils.d("pushLog", "PushManager.isSupportPush(context) == false!");
            return;
        }
        LogUtils.d("pushLog", "initOPPOPush");
        com.heytap.mcssdk.PushManager.getInstance().register(context, DevTokenUtile.getOPPOAppKey(context), DevTokenUtile.getOPPOAppSecret(context), CMPOppoPushAdapter.getInstance());
        // NotificationChannel exists only from API 26. Creating the channel again with the same id
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建NotificationChannel
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotifyMgr != null) {
                NotificationChannel notificationChannel = new NotificationChannel("m3_notification_id", "M3离线消息通知",NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.GREEN);
                mNotifyMgr.createNotificationChannel(notificationChannel);
            }
        }
    }

    public static void initVIVO(final Context context) {
        if (!PushClient.getInstance(context).isSupport()) {
            LogUtils.d("pushLog", "PushClient.getInstance(context).isSupport() == false!");
            return;
        }
        PushClient.getInstance(context).initialize();
        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                LogUtils.d("pushLog", "onStateChanged: " + state);
                // A state of 0 is treated as success, and only then is the registration id stored
                // under "vivo".
                if (state == 0) {
                    PushUtile.setPushToken("vivo", PushClient.getInstance(context).getRegId());
                }
            }
        });
    }

    public static void stopPushWork(Context context) {
        LogUtils.e("停止所有消息推送服务");
        // Stored tokens are cleared before the SDKs are stopped, so they are gone even if a later
        // call throws.
        PushUtile.clean();
        PushManager.stopWork(context);
        MiPushClient.unregisterPush(context);
        // OPPO unregister is wrapped and its exception ignored, so vivo push is still turned off.
        try {
            com.heytap.mcssdk.PushManager.getInstance().unRegister();
        } catch (Exception e) {
        }
        PushClient.getInstance(context).turnOffPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {

            }
        });
    }

}
