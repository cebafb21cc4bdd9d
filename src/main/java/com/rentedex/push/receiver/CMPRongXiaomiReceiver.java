/*
 * Routes Xiaomi push events either to the Rong base receiver or to this app's own notification
 * handling. Pass-through messages and the arrival callback choose by user type. Clicks choose by
 * whether the message content holds an "rc" key. Each arrival updates the launcher badge, and a
 * successful register command stores the first argument as the "xiaomi" token before any Rong
 * forwarding.
 */
package com.rentedex.push.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.push.entity.PushMessageEntity;
import com.rentedex.push.utiles.NotifierIntentUtils;
import com.rentedex.push.utiles.NotifierUtils;
import com.rentedex.push.utiles.PushUtile;
import com.rentedex.push.utiles.ShortcutBadgerUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import io.rong.push.platform.mi.MiMessageReceiver;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CMPRongXiaomiReceiver extends MiMessageReceiver {
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        LogUtils.i("CMPRongXiaomiReceiver", "onReceivePassThroughMessage is called. " + message.toString());
        if ("rong".equals(CMPUserInfoManager.getUcType())) {
            super.onReceivePassThroughMessage(context, message);
        } else
            try {
                // For non-Rong users the entity is built from the message's description and title,
                // and its JSON content is parsed into a Map used as the options.
                PushMessageEntity mmsBody = new PushMessageEntity();
                mmsBody.setDescription(message.getDescription());
                mmsBody.setTitle(message.getTitle());
                Gson gson = new Gson();
                Map options = gson.fromJson(message.getContent(), Map.class);
                mmsBody.setOptions(options);
                NotifierUtils.disintegrateMessage(mmsBody, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        LogUtils.i("CMPRongXiaomiReceiver", " 小米 ：" + "onNotificationMessageClicked is called. " + message.toString());
        // A click is routed to Rong only when the content parses as a JSON object with a top-level
        // "rc" key. For example, {"rc":{}} goes to super, while {"id":"1"}, empty content or
        // invalid JSON uses this app's own intent.
        boolean isRyMessage = false;
        String content = message.getContent();

        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                isRyMessage = jsonObject.has("rc");
            } catch (JSONException e) {
            }
        }
        if (isRyMessage) {
            super.onNotificationMessageClicked(context, message);
        } else {
            try {
                Gson gson = new Gson();
                // The same content is parsed again into a map, from which NotifierIntentUtils
                // builds the intent to start.
                Map<String, String> hashMap = gson.fromJson(message.getContent(), Map.class);
                context.startActivity(NotifierIntentUtils.createNotifierIntent(hashMap, context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        if ("rong".equals(CMPUserInfoManager.getUcType()))
            super.onNotificationMessageArrived(context, message);
        //接收到消息，调用角标工具
        ShortcutBadgerUtils.onReceiveOfflineMessage(context);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        LogUtils.i("CMPRongXiaomiReceiver", "小米：" + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The first command argument, or null when there are none; for "register" this is the
        // registration id.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Only result code 0 stores the token, so a failed registration keeps the previously
            // stored one.
            if (message.getResultCode() == 0L) {
                PushUtile.setPushToken("xiaomi", cmdArg1);
            }
        }

        //调用融云的处理
        if ("rong".equals(CMPUserInfoManager.getUcType()))
            super.onCommandResult(context, message);

    }
}
