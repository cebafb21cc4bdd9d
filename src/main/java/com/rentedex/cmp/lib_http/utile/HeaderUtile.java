/*
 * Builds the header map the app sends to its server and keeps a cache of headers the server
 * returned. setCacheMapHander picks the ticket, extension and set-cookie headers out of a
 * response, stores them as JSON under app_ticket and reloads them, while initCacheMapHeader reads
 * that JSON back into the static cacheMapHeader. getHander fills a caller's map with a token, user
 * agent, a Cookie header merging the session id with the cached values, a scheme header and an
 * Accept-Language chosen from server version and language settings. The cache is loaded lazily the
 * first time getHander finds it null.
 */
package com.rentedex.cmp.lib_http.utile;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.utils.LanguageUtil;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.m3_base.utils.M3StaticValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HeaderUtile {

    /**
     * Cached response headers by name, each with all its values; null means nothing is stored or
     * it is not loaded yet, and getHander then tries loading again.
     */
    private static Map<String, List<String>> cacheMapHeader;

    private static final String C_sCacheKey_Content_Ticket = "Content-Ticket";

    private static final String C_sCacheKey_Content_Extension = "Content-Extension";

    public static final String C_sCacheKey_SetCookies = "set-cookie";


    //加载缓存
    public static void initCacheMapHeader() {
        // A missing or empty stored value sets the cache to null, so the next getHander call
        // retries the load.
        String value = LocalDataUtile.getDataForKey("app_ticket", false);
        if (TextUtils.isEmpty(value)) {
            cacheMapHeader = null;
        } else {
            cacheMapHeader = GsonUtil.fromJson(value, new TypeToken<Map<String, List<String>>>() {
            }.getType());
        }
    }

    public static Map<String, String> getHander(Map<String, String> map, String urlKey) {
        // Defaults needSessionJSessionId to true, so the session id and cached headers go into
        // Cookie.
        return getHander(map, urlKey, true);
    }

    /**
     * Fills and returns the given map, or a new one when it is null; ltoken, User-Agent, Cookie,
     * Accept-Language and accessm3-scheme overwrite any value already under those keys.
     */
    public static Map<String, String> getHander(Map<String, String> map, String urlKey, boolean needSessionJSessionId) {
        if (map == null) {
            map = new HashMap<String, String>();
        }
        SessionInfo sessionInfo = CookieManager.getSession();
        if (sessionInfo != null && !StringUtils.isEmpty(sessionInfo.getToken())) {
            map.put("ltoken", sessionInfo.getToken());
        }
        map.put("User-Agent", "rentedex-m3/" + M3StaticValue.CHECK_UPDATE_VERSION);
        if (cacheMapHeader == null) {
            initCacheMapHeader();
        }

        String sessionKey = "";
        // Cookie always starts from JSESSIONID=; when the session id is not wanted or is empty,
        // that prefix is sent alone.
        String jsessionId = "JSESSIONID=";
        if (needSessionJSessionId && !StringUtils.isEmpty(getSession())) {
            if (cacheMapHeader != null) {
                for (String key : cacheMapHeader.keySet()) {
                    // set-cookie values are joined with ';' as they are, while every other cached
                    // header is both copied into the map and appended as ';key=value'.
                    boolean isSet = key.equals(C_sCacheKey_SetCookies);
                    List<String> headerValue = cacheMapHeader.get(key);
                    if (headerValue != null) {
                        for (String v : headerValue) {
                            if (isSet) {
                                if (getSession().equals("")) {
                                    continue;
                                }
                                if (StringUtils.isEmpty(sessionKey)) {
                                    sessionKey = v;
                                } else {
                                    sessionKey += (";" + v);
                                }
                            } else {
                                map.put(key, v);
                                sessionKey += (";" + key + "=" + v);
                            }
                        }
                    }
                }
            }
            // If a cached cookie already holds JSESSIONID= the joined string is used alone;
            // otherwise the session goes in front, e.g. session abc with cached Content-Ticket t1
            // gives JSESSIONID=abc;;Content-Ticket=t1.
            if (sessionKey.contains(jsessionId)) {
                jsessionId = sessionKey;
            } else {
                jsessionId += (getSession() + ";" + sessionKey);
            }
        }


        map.put("Cookie", jsessionId);

        if (urlKey.contains(":")) {
            map.put("accessm3-scheme", urlKey.substring(0, urlKey.indexOf(":")));
        }
        if (!map.containsKey("Accept")) {
            map.put("Accept", "application/json,text/html,application/xhtml+xml,application/xml,image/webp,image/apng,*/*; charset=utf-8");
        }

        // HashMap keys are case-sensitive, so both spellings can be present here; when they are,
        // only Content-Type is kept.
        if (map.containsKey("Content-type")) {
            if (map.containsKey("Content-Type")) {
                map.remove("Content-type");
            }
        }

        Locale locale = Locale.getDefault();
        String accept;
        // With no server info, or when versionCompare(V_7_1_SP1) or isLowSupport is true, a set
        // app language tag wins with _ turned into -; otherwise the device locale is used, keeping
        // the country only for zh, e.g. zh-CN but fr for fr_FR.
        if (ServerInfoManager.getServerInfo() == null) {
            if (LanguageUtil.getCurLanguageTag().isEmpty()) {
                accept = locale.getLanguage() + (StringUtils.isEmpty(locale.getCountry()) ? "" : "-" + locale.getCountry());
                if (!"zh".equals(locale.getLanguage())) {
                    accept = locale.getLanguage();
                }
            } else {
                accept = LanguageUtil.getCurLanguageTag().replace("_", "-");
            }
        } else {
            if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1_SP1) || LanguageUtil.isLowSupport()) {
                if (LanguageUtil.getCurLanguageTag().isEmpty()) {
                    accept = locale.getLanguage() + (StringUtils.isEmpty(locale.getCountry()) ? "" : "-" + locale.getCountry());
                    if (!"zh".equals(locale.getLanguage())) {
                        accept = locale.getLanguage();
                    }
                } else {
                    accept = LanguageUtil.getCurLanguageTag().replace("_", "-");
                }
            } else {
                // In this branch the device locale is used only for Chinese, e.g. zh-TW, and every
                // other language is sent as en.
                accept = locale.getLanguage()
                        + (StringUtils.isEmpty(locale.getCountry()) ? "" : "-" + locale.getCountry());
                if (!"zh".equals(locale.getLanguage())) {
                    accept = "en";
                }
            }
        }
        map.put("Accept-Language", accept);
        return map;
    }

    //http的默认header
    public static Map<String, String> getDefHander() {
        // A new map on each call, for JSON bodies; it carries no cookies or token.
        Map<String, String> hander = new HashMap<>();
        hander.put("Content-Type", "application/json;charset=utf-8");
        hander.put("Accept", "application/json; charset=utf-8");
        return hander;
    }

    //保存刚和服务器连接过的信息
    public static void setCacheMapHander(Map<String, List<String>> mapHander) {
        // Only three headers are cached; storage is written and the cache reloaded from it only
        // when at least one is present, and an empty set-cookie list keeps the cookies already
        // cached.
        boolean needSave = false;
        if (cacheMapHeader == null) {
            cacheMapHeader = new HashMap<>();
        }
        if (mapHander != null) {
            if (mapHander.containsKey(C_sCacheKey_Content_Ticket)) {
                cacheMapHeader.put(C_sCacheKey_Content_Ticket, mapHander.get(C_sCacheKey_Content_Ticket));
                needSave = true;
            }
            if (mapHander.containsKey(C_sCacheKey_Content_Extension)) {
                cacheMapHeader.put(C_sCacheKey_Content_Extension, mapHander.get(C_sCacheKey_Content_Extension));
                needSave = true;
            }
            if (mapHander.containsKey(C_sCacheKey_SetCookies)) {
                ArrayList<String> strings = (ArrayList<String>) mapHander.get(C_sCacheKey_SetCookies);
                if (!strings.isEmpty()) {
                    cacheMapHeader.put(C_sCacheKey_SetCookies, strings);
                    needSave = true;
                }
            }
            if (needSave) {
                LocalDataUtile.saveDataForKey("app_ticket", GsonUtil.toJson(cacheMapHeader), true, false);
                initCacheMapHeader();
            }
            // accessed-timeout is stored as current millis, an underscore and the value, e.g.
            // 1000_30 for 30 at time 1000; a missing or unparsable value stores -1.
            if (mapHander.containsKey("accessed-timeout")) {
                try {
                    long saveTimeOut = Long.valueOf(mapHander.get("accessed-timeout").get(0).toString());
                    LocalDataUtile.saveDataForKey("Accessed_Timeout",
                            System.currentTimeMillis() + "_" + saveTimeOut,
                            true, false);
                } catch (Exception e) {
                    LocalDataUtile.saveDataForKey("Accessed_Timeout", "-1", true, false);
                }
            } else {
                LocalDataUtile.saveDataForKey("Accessed_Timeout", "-1", true, false);
            }
        }
    }

    public static Map<String, List<String>> getCacheMapHander() {
        // Returns the static field itself, which may be null.
        return cacheMapHeader;
    }

    /**
     * 取当前session
     */
    private static String getSession() {
        // Gives an empty string when there is no session and otherwise the session's jsessionId.
        SessionInfo sInfo = CookieManager.getSession();
        if (sInfo == null) {
            return "";
        } else {
            return sInfo.getJsessionId();
        }
    }
}
