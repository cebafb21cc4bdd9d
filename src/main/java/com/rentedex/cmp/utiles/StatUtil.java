package com.rentedex.cmp.utiles;

import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

/** Usage statistics the server keeps. */
public class StatUtil {
    /** Tells the server's log how many servers this device logs in to. */
    public static void reportMultiAccount() {
        try {
            JSONObject body = new JSONObject().put("actionId", 5502)
                    .put("message", "servers=" + ServerInfoManager.getServerInfoList().size());
            OkHttpRequestUtil.postAsync(M3UrlUtile.getRequestV5Path("/rest/m3/common/applog"), body.toString(), null);
        } catch (JSONException | RuntimeException ignored) {
        }
    }
}
