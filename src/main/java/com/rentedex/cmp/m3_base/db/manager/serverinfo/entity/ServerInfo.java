/*
 * Holds the settings of one server address: its URL, IDs, version, language tags, nested app,
 * push, desktop and update configuration, and account flags. The derived accessors read serverurl
 * through android.net.Uri to produce the base URL, scheme, host and port, and scan by hand for a
 * bracketed host written as "[...]" before falling back to Uri. getServerurlForRentedex and
 * getContextPath join the URL with a context path that defaults to DEF_RENTEDEX. getRealmObj
 * serialises the whole object to JSON with GsonUtil and wraps it in a ServerInfoRealmObject keyed
 * by pKey, together with the in-use flag.
 */
package com.rentedex.cmp.m3_base.db.manager.serverinfo.entity;

import android.net.Uri;

import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;

/**
 * description:服务端地址信息
 */
public class ServerInfo {
    public boolean forceSystemWebview;

    /**
     * Key stored as the server ID of the database row in getRealmObj, so the stored row is keyed
     * by this value and not by serverID.
     */
    private String pKey;
    /**
     * 服务器地址
     */
    private String serverurl;
    /**
     * 服务器ID
     */
    private String serverID;
    /**
     * 服务版本号
     */
    private String serverVersion;
    /**
     * 服务信息（一般为名称或寄语：如公司名称信息变更）
     */
    private String hint;
    /**
     * 是否为当前在使用服务器地址
     */
    private boolean isUse = false;
    /**
     * 服务端所配置预制应用信息实体类
     */
    private PresetAppsInfo preSetAppsInfo;
    /**
     * UC中服务端的信息
     */
    private UCServerInfo ucServerInfo;
    /**
     * 服务端消息推送信息配置
     */
    private PushMsgAppInfo handlePushMsgAppInfo;
    /**
     * 桌面应用绑定
     */
    private DesktopAppInfo handleDesktopAppInfo;
    /**
     * 增量更新地址和信息等
     */
    private UpdateServer updateServer;

    private String serverResult;

    /**
     * 指定语言
     */
    private String languageTag;
    /**
     * 告知支持哪些语言
     */
    private String supportLanguageTags;

    /**
     * 附属账号 标识
     */
    private boolean isFromAssAccount;
    /**
     * 用于区分绑定账号和受邀绑定的手机号
     * true为受邀绑定
     * false为绑定账号
     */
    private boolean isFromCloud;

    public boolean isFromCloud() {
        return isFromCloud;
    }

    public void setFromCloud(boolean fromCloud) {
        isFromCloud = fromCloud;
    }

    /**
     * 受邀绑定用于传递被邀的手机号的字段
     */
    private String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * cloud唯一标识
     */
    private String cloudId;

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public void setLanguageTag(String languageTag) {
        this.languageTag = languageTag;
    }

    public String getSupportLanguageTags() {
        return supportLanguageTags;
    }

    public void setSupportLanguageTags(String supportLanguageTags) {
        this.supportLanguageTags = supportLanguageTags;
    }

    public ServerInfo() {

    }

    /**
     * 允许旋转
     */
    private boolean allowRotation = true;

    public boolean isAllowRotation() {
        return allowRotation;
    }

    public void setAllowRotation(boolean allowRotation) {
        this.allowRotation = allowRotation;
    }

    public String getpKey() {
        return pKey;
    }

    public void setpKey(String pKey) {
        this.pKey = pKey;
    }

    /**
     * Returns the server URL with the context path appended, so a server with no context path set
     * gets "/rentedex" after its URL.
     */
    public String getServerurlForRentedex() {
        // String concatenation turns a null serverurl into the text "null" followed by the context
        // path.
        return serverurl + getContextPath();
    }

    public String getServerurl() {
        return serverurl;
    }

    public void setServerurl(String serverurl) {
        this.serverurl = serverurl;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public PresetAppsInfo getPreSetAppsInfo() {
        return preSetAppsInfo;
    }

    public void setPreSetAppsInfo(PresetAppsInfo preSetAppsInfo) {
        this.preSetAppsInfo = preSetAppsInfo;
    }

    public UCServerInfo getUcServerInfo() {
        return ucServerInfo;
    }

    public void setUcServerInfo(UCServerInfo ucServerInfo) {
        this.ucServerInfo = ucServerInfo;
    }

    public PushMsgAppInfo getHandlePushMsgAppInfo() {
        return handlePushMsgAppInfo;
    }

    public void setHandlePushMsgAppInfo(PushMsgAppInfo handlePushMsgAppInfo) {
        this.handlePushMsgAppInfo = handlePushMsgAppInfo;
    }

    public DesktopAppInfo getHandleDesktopAppInfo() {
        return handleDesktopAppInfo;
    }

    public void setHandleDesktopAppInfo(DesktopAppInfo handleDesktopAppInfo) {
        this.handleDesktopAppInfo = handleDesktopAppInfo;
    }


    public UpdateServer getUpdateServer() {
        return updateServer;
    }

    public void setUpdateServer(UpdateServer updateServer) {
        this.updateServer = updateServer;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean isUse() {
        return isUse;
    }

    public void setUse(boolean use) {
        isUse = use;
    }

    public String getServerResult() {
        return serverResult;
    }

    public void setServerResult(String serverResult) {
        this.serverResult = serverResult;
    }

    public String getBaseUrl() {
        try {
            Uri uri = Uri.parse(getServerurl());
            return uri.getScheme() + "://" + uri.getAuthority();
        } catch (Exception e) {
            return null;
        }
    }

    public String getScheme() {
        try {
            Uri uri = Uri.parse(getServerurl());
            // A URL with no scheme makes getScheme() return null, and the NullPointerException
            // from toLowerCase lands in the catch, so the result is null.
            return uri.getScheme().toLowerCase();
        } catch (Exception e) {
            return null;
        }
    }


    public String getHost() {
        // The bracket scan runs outside the try, so serverurl must be non-null here; loc2 points
        // one past ']' so that the brackets stay in the result.
        int loc1 = getServerurl().indexOf("[");
        int loc2 = getServerurl().indexOf("]") + 1;
        if (loc1 > 0 && loc2 > 0 && loc1 < loc2) {
            String host = getServerurl().substring(loc1, loc2);
            if (!host.isEmpty() && host.contains(":"))
                return host;
        }
        try {
            Uri uri = Uri.parse(getServerurl());
            // Uri.getHost returns the host without port or brackets.
            return uri.getHost();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * For a bracketed host, the port follows the ':' after ']' and ends at the next '/' or at the
     * end. A host followed by ":8080/rentedex" or ":8080" gives "8080"; without a port the Uri
     * below answers.
     */
    public String getPort() {
        int loc1 = getServerurl().indexOf("[");
        int loc2 = getServerurl().indexOf("]");
        // loc1 + 1 > 0 only asks that some '[' exists, and the ':' must come directly after ']';
        // the port text starts two characters after ']'.
        if (loc1 + 1 > 0 && loc2 > 0 && (loc1 + 1) < loc2 && getServerurl().startsWith(":", loc2 + 1)) {
            String port = getServerurl().substring(loc2 + 2, getServerurl().length());
            return port.contains("/") ? port.substring(0, port.indexOf("/")) : port;
        }
        try {
            Uri uri = Uri.parse(getServerurl());
            // Uri.getPort gives -1 when the URL carries no port, so the result is then the string
            // "-1".
            return uri.getPort() + "";
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isFromAssAccount() {
        return isFromAssAccount;
    }

    public void setFromAssAccount(boolean fromAssAccount) {
        isFromAssAccount = fromAssAccount;
    }

    /**
     * The JSON is built from every serialisable field of this object, nested configuration objects
     * included, so the single stored string holds the whole server entry.
     */
    public ServerInfoRealmObject getRealmObj() {

        ServerInfoRealmObject serverInfoRealmObject = new ServerInfoRealmObject();
        serverInfoRealmObject.setServerID(pKey);
        serverInfoRealmObject.setJsonString(GsonUtil.toJson(this));
        serverInfoRealmObject.setCurrUse(isUse);
        return serverInfoRealmObject;
    }

    /**
     * 隐私空间模式配置
     */
    private String privacyViewType;

    public String getPrivacyViewType() {
        return privacyViewType;
    }

    public void setPrivacyViewType(String privacyViewType) {
        this.privacyViewType = privacyViewType;
    }

    /**
     * The raw value may be null or empty; callers read it through getContextPath, which
     * substitutes the default.
     */
    private String contextPath;
    public static final String DEF_RENTEDEX = "/rentedex";
    private String orgCode;

    /**
     * A null or empty context path falls back to DEF_RENTEDEX, so this never returns an empty path.
     */
    public String getContextPath() {
        if (StringUtils.isEmpty(contextPath)) {
            return DEF_RENTEDEX;
        }
        return contextPath;
    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }
}
