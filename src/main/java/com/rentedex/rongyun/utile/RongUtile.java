package com.rentedex.rongyun.utile;

import android.content.Context;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.m3_base.db.object.RongCacheRealmObject;
import com.rentedex.rongyun.entity.GroupInfo;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.MediaMessageContent;
import io.rong.message.TextMessage;

import java.util.Map;

import org.json.JSONObject;

/** IM notification rules (do-not-disturb, or quiet hours, as the push settings say) and the groups' kept info. */
public class RongUtile {
    private static final String PREFS = "rong_notification";

    public static void setDoNotDisturb() {
        BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("doNotDisturb", true).remove("quietStart").remove("quietEnd").apply();
    }

    public static void setNotiQuietHours(String start, String end) {
        BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("doNotDisturb", false).putString("quietStart", start).putString("quietEnd", end).apply();
    }

    public static void saveGroupInfo(GroupInfo groupInfo, long cacheTime) {
        RongCacheRealmObject.save("group:" + groupInfo.getId(), GsonUtil.toJson(groupInfo), cacheTime);
    }

    /** Puts the fields into the message's extra, as a JSON object (text and media messages carry one). */
    public static void setMessageExp(Message message, Map<String, String> fields) {
        String extra = new JSONObject(fields).toString();
        if (message.getContent() instanceof TextMessage) ((TextMessage) message.getContent()).setExtra(extra);
        else if (message.getContent() instanceof MediaMessageContent) ((MediaMessageContent) message.getContent()).setExtra(extra);
    }

    /** A field of the message's extra (see setMessageExp), or null when it has none. */
    public static String getMessageExp(Message message, String key) {
        MessageContent content = message.getContent();
        String extra = content instanceof TextMessage ? ((TextMessage) content).getExtra()
                : content instanceof MediaMessageContent ? ((MediaMessageContent) content).getExtra() : null;
        try {
            return new JSONObject(extra).getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    /** The group's info as last fetched, or null. */
    public static GroupInfo getGroupInfo(String targetId) {
        String json = RongCacheRealmObject.find("group:" + targetId);
        return json == null ? null : GsonUtil.fromJson(json, GroupInfo.class);
    }
}
