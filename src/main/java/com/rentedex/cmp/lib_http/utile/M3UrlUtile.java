package com.rentedex.cmp.lib_http.utile;

import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.common.utils.UrlUtils;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;

/** The app server's URLs. */
public class M3UrlUtile {
    /**
     * The path of an app-server service, to append to the server's address: older servers take it
     * through their /mobile_portal proxy (already in the address), newer ones under the context path.
     */
    public static String getVersionedUrlPath(String path) {
        return versionedPath(ServerInfoManager.getServerInfo(), path);
    }

    public static String getRequestM3Path(String path) {
        return getRequestM3Path(ServerInfoManager.getServerInfo(), path);
    }

    public static String getRequestM3Path(ServerInfo server, String path) {
        return server.getServerurl() + versionedPath(server, path);
    }

    private static String versionedPath(ServerInfo server, String path) {
        boolean direct = server != null && server.getServerVersion() != null
                && StringUtils.compareVersion(server.getServerVersion(), FeatureSupportControl.NO_PROXY_SERVICE_VERSION) >= 0;
        return direct ? server.getContextPath() + path : path;
    }

    public static String getRequestM3PathForRentedex(String path) {
        return ServerInfoManager.getServerInfo().getServerurlForRentedex() + path;
    }

    /** A REST service of the server itself (the "V5" services), under its context path. */
    public static String getRequestV5Path(String path) {
        return ServerInfoManager.getServerInfo().getServerurlForRentedex() + path;
    }

    /** The page's url with the screen orientation it is shown in (an ActivityInfo.SCREEN_ORIENTATION_ value). */
    public static String getM3LocalUrl(String url, int screenOrientation) {
        return UrlUtils.splicingUrl(url, "screenOrientation", String.valueOf(screenOrientation));
    }

    public static String getUserAvatarUrl(String memberId) {
        ServerInfo server = ServerInfoManager.getServerInfo();
        return server == null ? null : server.getServerurlForRentedex() + "/rest/orgMember/avatar/" + memberId;
    }
}
