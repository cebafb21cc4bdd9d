/*
 * The receiver is registered on the application context for one action. Each broadcast reads the
 * error extra and uses its "message" field when the extra parses as JSON. The result is shown on
 * the top activity, either through the web screen's session alert or as a plain OK dialog.
 */
package com.rentedex.cmp.m3_base.receiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.lib_http.utile.HandlerCommonErrorUtile;
import com.rentedex.cmp.m3_base.activity.CMPBaseWebActivity;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.manager.activity.CMPActivityManager;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Shows, over the screen on top, the errors the HTTP layer broadcasts for every screen (a lost login): a web
 * screen's own session alert, which leads back to the login; a plain dialog over any other screen.
 */
public class ShowDialogBroadReciver extends BroadcastReceiver {
    /**
     * init registers for this string, so senders must use the same action for their broadcast to
     * arrive.
     */
    public static String C_sShowDialogBroadReciver_Action = "com.rentedex.cmp.SHOW_ERROR_DIALOG";

    /**
     * Each call registers a new receiver instance, so calling init twice makes every broadcast
     * show two dialogs.
     */
    public static void init() {
        Context app = BaseApplication.getInstance();
        IntentFilter filter = new IntentFilter(C_sShowDialogBroadReciver_Action);
        // From API 33 a receiver registered at runtime must declare whether it is exported;
        // NOT_EXPORTED limits delivery to this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(new ShowDialogBroadReciver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(new ShowDialogBroadReciver(), filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity top = CMPActivityManager.getTopActivity();
        // With no screen, or one that is closing, the broadcast is dropped, since a dialog needs a
        // live activity window.
        if (top == null || top.isFinishing()) return;
        String message;
        // The extra is tried as JSON first: {"message":"Login expired"} gives "Login expired", and
        // an object without "message" gives "". A plain string fails to parse and is shown as it
        // is, and a missing extra leaves the message null.
        try {
            message = new JSONObject(intent.getStringExtra(HandlerCommonErrorUtile.EXTRA_ERROR)).optString("message");
        } catch (Exception e) {
            message = intent.getStringExtra(HandlerCommonErrorUtile.EXTRA_ERROR);
        }
        if (top instanceof CMPBaseWebActivity) {
            CMPDialogEntity entity = new CMPDialogEntity();
            entity.setMessage(message);
            // The web alert gets one button, the platform's localized OK.
            entity.setButtonTitles(Collections.singletonList(top.getString(android.R.string.ok)));
            ((CMPBaseWebActivity) top).showSessionInvalidAlert(entity);
        } else {
            // The OK button has no listener, so it only dismisses the dialog.
            new AlertDialog.Builder(top).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
