package com.rentedex.cmp.manager.bg;

import android.app.Activity;
import android.content.Context;

import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.lib_http.handler.CMPCheckSuccessStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.manager.ConnectionManager;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;

import io.rong.imkit.RongIM;

import org.json.JSONObject;

/**
 * Requests made after login in the background: the server's start page and login page looks (kept
 * for the next start) and the IM login settings.
 */
public class CMPBackgroundRequestsManager {
    private static final String KEY_START_STYLE = "start_style";
    private static final String KEY_LOGIN_STYLE = "login_style";

    /** The start page the server set: its background image. */
    public static class StartStyle {
        private String bg;

        public String getBg() { return bg; }
    }

    public static StartStyle getStartStyle() {
        StartStyle style = GsonUtil.fromJson(LocalDataUtile.getDataForKey(KEY_START_STYLE, false), StartStyle.class);
        return style == null ? new StartStyle() : style;
    }

    public static LoginStyle getLoginStyle() {
        LoginStyle style = GsonUtil.fromJson(LocalDataUtile.getDataForKey(KEY_LOGIN_STYLE, false), LoginStyle.class);
        return style == null ? new LoginStyle() : style;
    }

    public static void requestCustomStartPage(Context context) {
        keep("/rest/m3/config/startPage", KEY_START_STYLE);
    }

    public static void requestLoginBGPage(Context context) {
        keep("/rest/m3/config/loginPage", KEY_LOGIN_STYLE);
    }

    /** Fetches the user's IM settings, which decide how the IM logs in (local, rong or none). */
    public static void ucLogin(Activity activity) {
        OkHttpRequestUtil.getAsync(M3UrlUtile.getRequestV5Path("/rest/m3/uc/config"), new CMPCheckSuccessStringHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject uc = new JSONObject(data).getJSONObject("data");
                    CMPUserInfoManager.setUcInfoJsonObj(uc);
                    // The IM's token, kept per server and user for the conversation screens' login.
                    if (uc.has("rongToken")) SpeechApp.getInstance().getSharedPreferences().edit()
                            .putString("TOKEN" + ServerInfoManager.getServerInfo().getServerID() + CMPUserInfoManager.getUserInfo().getUserID(),
                                    uc.getString("rongToken")).apply();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onError(JSONObject error) {
            }
        });
    }

    /** Before a conversation: the IM settings (with the IM's token) are asked for when the IM is not logged in and they have not come. */
    public static void checkRongConnection(Activity activity) {
        if (RongIM.getInstance().getRongIMClient() == null && CMPUserInfoManager.getUcInfoJsonObj() == null) ucLogin(activity);
    }

    public static void ucLoginIfOnline(Activity activity) {
        if (!"none".equals(ConnectionManager.getCmpNetinfo().getNetworkType())) ucLogin(activity);
    }

    private static void keep(String path, String key) {
        OkHttpRequestUtil.getAsync(M3UrlUtile.getRequestV5Path(path), new CMPCheckSuccessStringHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                try {
                    LocalDataUtile.saveDataForKey(key, new JSONObject(data).getJSONObject("data").toString(), true, false);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onError(JSONObject error) {
            }
        });
    }
}
