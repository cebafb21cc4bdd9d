package com.rentedex.push.utiles;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.Map;

/** The intent a tapped notification opens: the launcher screen with the message's options. */
public class NotifierIntentUtils {
    public static final String LAUNCHER = "com.rentedex.cmp.ui.LoadActivity";

    /** The options of the message that opened the app, read once by the page. */
    public static Map<String, Object> mapOptions;

    public static Intent createNotifierIntent(Map<String, ?> options, Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (options != null) intent.putExtra("options", new JSONObject(options).toString());
        return intent;
    }
}
