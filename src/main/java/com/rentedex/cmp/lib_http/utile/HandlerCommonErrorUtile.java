package com.rentedex.cmp.lib_http.utile;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Errors every screen handles the same way (a 401 from the server): they are broadcast under the name
 * the app registers, so its dialog receiver tells the user; or kept for the caller to read.
 */
public class HandlerCommonErrorUtile {
    public static final String EXTRA_ERROR = "error";
    private static String broadcastName;
    private static JSONObject cachedError;

    public static void setBroadcastName(String name) {
        broadcastName = name;
    }

    public static void handlerHttpRequestError(JSONObject error, Context context) {
        storeRequestError(error);
        if (broadcastName == null || context == null) return;
        Intent intent = new Intent(broadcastName);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_ERROR, error.toString());
        context.sendBroadcast(intent);
    }

    public static synchronized void storeRequestError(JSONObject error) {
        cachedError = error;
    }

    public static synchronized JSONObject getCachedErrorInfo() {
        return cachedError;
    }

    public static synchronized void clearCachedErrorInfo() {
        cachedError = null;
    }
}
