/*
 * Sets cookies for one URL: JSESSIONID scoped to the server's context path, the login token, and
 * two cached response headers, then flushes the store. The URL and path come from the stored
 * server info when there is one, otherwise from the session's base URL with path "/". A null URL
 * from either source ends the call before any cookie is set.
 */
package com.rentedex.cmp.manager.user;


import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

import org.apache.cordova.ICordovaCookieManager;

import java.util.List;
import java.util.Map;

/** Gives the web views the session's cookies, so H5 pages call the server as the logged-in user. */
class SetWebViewCookieUtil {
    static void setCookieToWebView(ICordovaCookieManager cookieManager, SessionInfo session, Map<String, List<String>> cachedHeaders) {
        ServerInfo server = ServerInfoManager.getServerInfo();
        String url = server != null ? server.getServerurl() : session.getBaseUrl();
        if (url == null) return;
        String path = server != null ? server.getContextPath() : "/";
        cookieManager.setCookie(url, "JSESSIONID=" + session.getJsessionId() + "; path=" + path);
        if (session.getToken() != null) cookieManager.setCookie(url, "ltoken=" + session.getToken() + "; path=/");
        if (cachedHeaders != null) {
            // Only the first value of each header is used. A header that is absent or has an empty
            // list is skipped, and the whole loop is skipped when no headers were cached.
            for (String name : new String[]{"Content-Ticket", "Content-Extension"}) {
                List<String> values = cachedHeaders.get(name);
                if (values != null && !values.isEmpty()) cookieManager.setCookie(url, name + "=" + values.get(0) + "; path=/");
            }
        }
        cookieManager.flush();
    }
}
