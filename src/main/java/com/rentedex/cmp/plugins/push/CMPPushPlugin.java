/*
 * Dispatches the page's push actions to CmpPushManager, one call each, and returns false for
 * unknown actions. Two actions pass the callback on so that CmpPushManager answers the page
 * itself. The others send success right after their call returns.
 */
package com.rentedex.cmp.plugins.push;

import com.rentedex.push.CmpPushManager;
import com.rentedex.rongyun.utile.RongUtile;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Push for pages: the vendor's token, the device's registration with the server, the options of the
 * notification the user tapped, the reminder settings (as the IM's rules) and the mute kept on the server.
 */
public class CMPPushPlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case "getRemoteNotificationToken":
                CmpPushManager.getRemoteNotificationToken(cordova.getActivity(), args.optJSONObject(0), callbackContext);
                return true;
            case "registerRemoteNotification":
                CmpPushManager.registerRemoteNotification(cordova.getActivity(), false);
                callbackContext.success();
                return true;
            case "getRemoteNotification":
                CmpPushManager.getRemoteNotification(callbackContext, cordova.getActivity());
                return true;
            case "setPushConfig":
                CmpPushManager.setPushConfig(cordova.getActivity(), args.optJSONObject(0), new CmpPushManager.RongCallback() {
                    // CmpPushManager calls back through these two methods to hand the quiet hours
                    // and the do-not-disturb setting to RongUtile.
                    @Override public void setNotiQuietHours(String start, String end) { RongUtile.setNotiQuietHours(start, end); }
                    @Override public void setDoNotDisturb() { RongUtile.setDoNotDisturb(); }
                });
                callbackContext.success();
                return true;
            case "setMuteConfigToServer":
                // Unlike the other actions, this one uses getJSONObject, so a missing first
                // argument throws JSONException out of execute instead of defaulting. A missing
                // "mute" key reads as false.
                CmpPushManager.setMuteConfigToServer(args.getJSONObject(0).optBoolean("mute"));
                callbackContext.success();
                return true;
            default:
                return false;
        }
    }
}
