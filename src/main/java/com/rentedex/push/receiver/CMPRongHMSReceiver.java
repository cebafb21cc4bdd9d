/*
 * Extends the Rong HMS receiver to route Huawei push tokens and pass-through messages by user
 * type. A token is discarded and the stored token cleared when app notifications are off, and is
 * otherwise saved under "huawei". When the user type is "rong", both tokens and messages also go
 * to the Rong base class. Otherwise messages are decoded as UTF-8 JSON and handed to
 * NotifierUtils.
 */
package com.rentedex.push.receiver;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.PushReceiver;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.push.entity.PushMessageEntity;
import com.rentedex.push.manager.CMPHuaweiConnectManager;
import com.rentedex.push.utiles.NotifierUtils;
import com.rentedex.push.utiles.PushUtile;

import io.rong.push.platform.hms.HMSReceiver;

import java.io.UnsupportedEncodingException;

public class CMPRongHMSReceiver extends HMSReceiver {
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        LogUtils.i("CMPPush", "get token successful, token = " + token);
        try {
            NotificationManagerCompat notification = NotificationManagerCompat.from(context);
            boolean isEnabled = notification.areNotificationsEnabled();
            // The delete needs the static client from CMPHuaweiConnectManager; if it was never
            // built, the token is kept even with notifications off.
            if (!isEnabled&&CMPHuaweiConnectManager.huaweiApiClient!=null) {
                LogUtils.i("CMPPush", "notification is disable, delete the token :  " + token);
                HuaweiPush.HuaweiPushApi.deleteToken(CMPHuaweiConnectManager.huaweiApiClient, token);
                PushUtile.cleanPushToken();
                // Returning here skips both saving the token and forwarding it to Rong.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PushUtile.setPushToken("huawei", token);
        if ("rong".equals(CMPUserInfoManager.getUcType()))
            super.onToken(context, token, extras);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] bytes, Bundle extras) {
        LogUtils.i("CMPPush", "收到华为透传消息~~");
        if ("rong".equals(CMPUserInfoManager.getUcType()))
            super.onPushMsg(context, bytes, extras);
        else {
            String msg = null;
            try {
                msg = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtils.e("CMPPush", "加载华为推送消息错误");
                e.printStackTrace();
                return false;
            }
            // The payload is parsed as one JSON object matching PushMessageEntity before
            // NotifierUtils dispatches it.
            PushMessageEntity mmsBody = new Gson().fromJson(msg, PushMessageEntity.class);
            NotifierUtils.disintegrateMessage(mmsBody, context);
        }
        // Returns false on every path, including the Rong branch, where the base class's return
        // value is ignored.
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        super.onEvent(context, event, extras);
    }
}
