/*
 * Asks the server asynchronously whether sharing is allowed and stores the answer as "true" or
 * "false" under share_permission.
 */
package com.rentedex.cmp.utiles;

import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;

import org.json.JSONObject;

/** Whether the user may share files out of the app, as the server allows. */
public class ShareUtil {
    public static void getSharePermission() {
        OkHttpRequestUtil.getAsync(M3UrlUtile.getRequestV5Path("/rest/m3/config/share/permission"), new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                JSONObject json = new JSONObject();
                try {
                    // A body that cannot be parsed leaves an empty object, so sharing is stored as
                    // allowed.
                    json = new JSONObject(data);
                } catch (Exception ignored) {
                }
                JSONObject permission = json.optJSONObject("data");
                // Sharing is denied only when a data object exists and its share field is false; a
                // missing field counts as allowed.
                boolean allowed = permission == null || permission.optBoolean("share", true);
                LocalDataUtile.saveDataForKey("share_permission", String.valueOf(allowed), true);
            }

            // On error nothing is saved, so any earlier value stays.
            @Override
            public void onError(JSONObject error) {
            }
        });
    }
}
