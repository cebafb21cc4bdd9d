package com.rentedex.cmp.plugins.uc;

import android.app.Activity;
import android.content.Intent;

import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.ui.ZhiXinDebugActivity;
import com.rentedex.cmp.ui.main.conversation.manager.ConversationInfoManager;
import com.rentedex.rongyun.activity.ContactForwardActivity;
import com.rentedex.rongyun.activity.MultiPictureActivity;
import com.rentedex.rongyun.utile.ContactForwardUtil;

import io.rong.imkit.RongIM;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/** The IM plugin of the pages. */
public class CMPChatPlugin extends CordovaPlugin {
    /** A user logs out (or another logs in): the IM logs out and forgets the user's conversations and settings. */
    public static void doLogoutThings(Activity activity, boolean clearConfig) {
        RongIM.getInstance().logout();
        ConversationInfoManager.getInstance().clear();
        if (clearConfig) CMPUserInfoManager.cleanUcInfoJsonObj();
    }

    /**
     * forward [{"type": 4 (OA card, its JSON under "params") or 5 (person card: title, id, dept, post)}]: the user
     * picks the conversation; the page hears success, or an error (36010 when the user cancelled).
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Activity activity = cordova.getActivity();
        if ("openPictures".equals(action)) {
            // [{"targetId", "conversationType"}]: the conversation's pictures (the chat's detail page offers them).
            JSONObject conversation = args.getJSONObject(0);
            activity.startActivity(new Intent(activity, MultiPictureActivity.class)
                    .putExtra("targetId", conversation.getString("targetId"))
                    .putExtra("conversationType", conversation.getString("conversationType").toUpperCase(Locale.ROOT)));
            callbackContext.success();
            return true;
        }
        if ("openDebug".equals(action)) {
            // The IM's engineering page (connection, key, token, last error, settings).
            activity.startActivity(new Intent(activity, ZhiXinDebugActivity.class));
            callbackContext.success();
            return true;
        }
        if (!"forward".equals(action)) return false;
        JSONObject card = args.getJSONObject(0);
        ContactForwardUtil.getInstance().obtain(activity, callbackContext);
        activity.startActivity(new Intent(activity, ContactForwardActivity.class)
                .putExtra(ContactForwardActivity.FORWARD_TYPE, card.getInt("type"))
                .putExtra(ContactForwardActivity.PARAMS, card.toString()));
        return true;
    }
}
