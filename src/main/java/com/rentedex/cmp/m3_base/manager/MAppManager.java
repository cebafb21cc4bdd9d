package com.rentedex.cmp.m3_base.manager;

import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.m3_base.db.object.not_realm.AppBean;
import com.rentedex.cmp.manager.app.ServerAppInfoManager;

import java.io.File;
import java.util.List;

/** The H5 app packages on the device. */
public class MAppManager {
    /** True when packages are installed for the current server and each one's zip is still there. */
    public static boolean checkAppDownloadComplete() {
        List<AppBean> apps = ServerAppInfoManager.getLocalApps();
        if (apps.isEmpty()) return false;
        for (AppBean app : apps) {
            if (app.getAppPath() == null || !new File(AndroidKt.removeFileScheme(app.getAppPath())).exists()) return false;
        }
        return true;
    }
}
