package com.rentedex.cmp.manager.app;

import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.lib_http.handler.CMPCheckSuccessStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.manager.AppConfingManager;
import com.rentedex.cmp.manager.app.db.SynDataToHtmlUtile;
import com.rentedex.cmp.manager.app.entity.ServerAppinfo;
import com.rentedex.cmp.m3_base.db.object.not_realm.AppBean;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The H5 app packages installed for the current server. */
public class ServerAppInfoManager {
    private static final String KEY_LOCAL_APPS = "h5_app_packages";
    private static final String KEY_APP_LIST = "server_app_list";

    public static List<AppBean> getLocalApps() {
        String json = LocalDataUtile.getDataForKey(KEY_LOCAL_APPS, false);
        List<AppBean> apps = json == null ? null : GsonUtil.fromJson(json, new TypeToken<List<AppBean>>() {
        }.getType());
        return apps == null ? new ArrayList<>() : apps;
    }

    /** Whether the list asked for by initAppInfo has not come yet; the H5 database sync then waits for it. */
    private static boolean appListPending;
    private static Runnable afterAppList;

    /** Fetches the server's app list for the user and keeps it; the H5 database sync uses it. */
    public static void initAppInfo() {
        AppConfingManager.applistBack = false;
        appListPending = true;
        OkHttpRequestUtil.getAsync(M3UrlUtile.getRequestV5Path("/rest/m3/appManager/appList"), new CMPCheckSuccessStringHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                try {
                    LocalDataUtile.saveDataForKey(KEY_APP_LIST, new JSONObject(data).getJSONArray("data").toString(), true);
                    AppConfingManager.applistBack = true;
                } catch (Exception ignored) {
                }
                appListDone();
            }

            @Override
            public void onError(JSONObject error) {
                appListDone();
            }
        });
    }

    /** The list came (or failed, and the kept one stands): a sync that waited for it runs now. */
    private static void appListDone() {
        appListPending = false;
        Runnable waiting = afterAppList;
        afterAppList = null;
        if (waiting != null) waiting.run();
    }

    public static List<ServerAppinfo> getAppList() {
        String json = LocalDataUtile.getDataForKey(KEY_APP_LIST);
        List<ServerAppinfo> apps = json == null ? null : GsonUtil.fromJson(json, new TypeToken<List<ServerAppinfo>>() {
        }.getType());
        return apps == null ? new ArrayList<>() : apps;
    }

    /**
     * Older servers' H5 pages read the app list from their own database: it is brought up to date with the
     * list the server returns to this login's request (initAppInfo), once that has come.
     */
    public static void sysHtmlDataBase(CMPResultCallback<String> callback, String baseTime) {
        Runnable sync = () -> {
            try {
                SynDataToHtmlUtile.initHtmlDataBase();
                SynDataToHtmlUtile.synAppListToHtml_160(getAppList());
                callback.onSuccess("");
            } catch (RuntimeException e) {
                callback.onError(new CMPErrorCode(-1, "H5 database", e.toString()));
            }
        };
        if (appListPending) afterAppList = sync;
        else sync.run();
    }

    public static void saveLocalApps(List<AppBean> apps) {
        LocalDataUtile.saveDataForKey(KEY_LOCAL_APPS, GsonUtil.toJson(apps), true, false);
    }
}
