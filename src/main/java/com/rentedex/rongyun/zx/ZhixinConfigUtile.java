package com.rentedex.rongyun.zx;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;

import io.rong.imlib.model.Conversation;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * What the user may do in the IM (send and receive files, send media, who may join a video call), from the
 * IM settings the server gave after login (the uc config). Anything the settings leave out is allowed.
 */
public class ZhixinConfigUtile {
    /** Answers true once the IM settings are there, an error while they are not. */
    public static void getZhixinConfig(Conversation.ConversationType type, String targetId, CMPResultCallback<Boolean> callback) {
        if (CMPUserInfoManager.getUcInfoJsonObj() == null) callback.onError(new CMPErrorCode(-1, "no IM settings", ""));
        else callback.onSuccess(true);
    }

    public static boolean getCanSendFile(Conversation.ConversationType type, String targetId) {
        return "1".equals(CMPUserInfoManager.getUcConfig("file_send_enable", "1"));
    }

    public static boolean getCanReceiveFile(Conversation.ConversationType type, String targetId) {
        return "1".equals(CMPUserInfoManager.getUcConfig("file_receive_enable", "1"));
    }

    public static boolean getCanSendMediaEnable() {
        return "1".equals(CMPUserInfoManager.getUcConfig("media_enable", "1"));
    }

    /** The ids that may join a video call (all members when fewer than two are named). */
    public static void getVideoConfig(Conversation.ConversationType type, String targetId, CMPResultCallback<ArrayList<String>> callback) {
        try {
            JSONArray ids = new JSONArray(CMPUserInfoManager.getUcConfig("video_members", "[]"));
            ArrayList<String> members = new ArrayList<>();
            for (int i = 0; i < ids.length(); i++) members.add(ids.getString(i));
            callback.onSuccess(members);
        } catch (Exception e) {
            callback.onError(new CMPErrorCode(-1, e.getMessage(), ""));
        }
    }
}
