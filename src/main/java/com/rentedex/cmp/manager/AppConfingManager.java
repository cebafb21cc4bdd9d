package com.rentedex.cmp.manager;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.lib_http.handler.CMPCheckSuccessStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.ui.main.utile.NavBarUtile;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

/** The app config the server gives after login (tabs, portal), kept per user and handed to the H5 pages. */
public class AppConfingManager {
    /** Which parts of the login data are in: the config, the app list, the user. */
    public static boolean configBack, applistBack, userBack;

    public static void initAPPConfigFromService(CordovaWebView view, boolean isAuto, CMPResultCallback callback) {
        configBack = false;
        OkHttpRequestUtil.getAsync(M3UrlUtile.getRequestV5Path("/rest/m3/config/app"), new CMPCheckSuccessStringHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject config = new JSONObject(data).getJSONObject("data");
                    LocalDataUtile.saveDataForKey(NavBarUtile.KEY_APP_CONFIG, config.toString(), true);
                    configBack = true;
                    userBack = true;
                    sysAll(view);
                    callback.onSuccess(config);
                } catch (Exception e) {
                    callback.onError(new CMPErrorCode(-1001, "app config", e.toString()));
                }
            }

            @Override
            public void onError(JSONObject error) {
                callback.onError(new CMPErrorCode(error.optInt("code", -1001), error.optString("message"), error.toString()));
            }
        });
    }

    /** Hands the kept config to the H5 pages of the web view. */
    public static void sysAll(CordovaWebView view) {
        String config = LocalDataUtile.getDataForKey(NavBarUtile.KEY_APP_CONFIG);
        if (view == null || config == null) return;
        view.loadUrl("javascript:window.cmpAppConfig=" + config + ";");
    }
}
