package com.rentedex.cmp.manager.app;

import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.m3_base.db.object.not_realm.AppBean;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;

import java.util.ArrayList;
import java.util.List;

/** The H5 app packages installed for the current server. */
public class ServerAppInfoManager {
    private static final String KEY_LOCAL_APPS = "h5_app_packages";

    public static List<AppBean> getLocalApps() {
        String json = LocalDataUtile.getDataForKey(KEY_LOCAL_APPS, false);
        List<AppBean> apps = json == null ? null : GsonUtil.fromJson(json, new TypeToken<List<AppBean>>() {
        }.getType());
        return apps == null ? new ArrayList<>() : apps;
    }

    public static void saveLocalApps(List<AppBean> apps) {
        LocalDataUtile.saveDataForKey(KEY_LOCAL_APPS, GsonUtil.toJson(apps), true, false);
    }
}
