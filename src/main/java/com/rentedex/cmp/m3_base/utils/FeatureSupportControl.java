package com.rentedex.cmp.m3_base.utils;

import android.content.Context;

import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

/** Which features the current server and device support. */
public class FeatureSupportControl {
    /** From this server version on, the server is reached directly, without the "/mobile_portal" proxy. */
    public static final String NO_PROXY_SERVICE_VERSION = ServerInfoManager.VERSION.V_8_0;

    public static boolean isPadLayout(Context context) {
        return DeviceUtils.isPad(context);
    }

    /** Per-user folders for files, images, video and voice. */
    /** Which download folders the files are grouped under: the user's own ("files") or the shared one ("download"). */
    public static String getFileSelectKey() {
        return isFileSelectTypeNew() ? "files" : "download";
    }

    public static boolean isFileSelectTypeNew() {
        return ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0);
    }

    public static boolean isSupportPhoneLogin() {
        return ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_0_SP1);
    }

    public static boolean isSupportSmsLogin() {
        return ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0);
    }

    public static boolean isSupportOrgLogin() {
        return isLoginNew();
    }

    /** Mokey login, when the server's checkEnv answer says it supports it. */
    public static boolean isSupportMokeyLogin() {
        ServerInfo server = ServerInfoManager.getServerInfo();
        return server != null && server.getServerResult() != null && server.getServerResult().contains("\"supportMokey\":true");
    }

    /** The new login screen and its phone-number login. */
    public static boolean isLoginNew() {
        return ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0_SP1);
    }
}
