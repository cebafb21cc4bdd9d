package com.rentedex.cmp.lib_http.utile;

import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

/** The app server's URLs. */
public class M3UrlUtile {
    public static String getUserAvatarUrl(String memberId) {
        ServerInfo server = ServerInfoManager.getServerInfo();
        return server == null ? null : server.getServerurlForRentedex() + "/rest/orgMember/avatar/" + memberId;
    }
}
