/*
 * Holds one entry of the server's app list as plain fields with getters and setters, and no logic
 * of its own. ServerAppInfoManager.getAppList builds a list of these from the kept JSON through
 * GsonUtil and a Gson TypeToken. JSON keys therefore bind to these field names, as Gson does by
 * default, and renaming a field stops it being filled.
 */
package com.rentedex.cmp.manager.app.entity;

/** An app of the server's app list, with its H5 entry and its place on the desktop. */
public class ServerAppinfo {
    /**
     * Nothing here makes appId unique, so a list of these may hold the same id twice.
     */
    private String appId;
    private String domain;
    private String appName;
    private String desc;
    private String bundleIdentifier;
    private String version;
    private String appShortAddress;
    private String cmpShellVersion;
    private String appType;
    private String iconUrl;
    private String serverIdentifier;
    /**
     * This is a single string and is not split into several schemes here.
     */
    private String urlSchemes;
    private String entry;
    /**
     * Kept as the server's text and never parsed into a date here.
     */
    private String updateDate;
    private String appJoinAddress;
    /**
     * Only stored; no checksum is computed or compared in this class.
     */
    private String md5;
    private String jsUrl;
    /**
     * A single string; any list inside it is not split here.
     */
    private String tags;
    private String bundleName;
    private String bizMenuId;
    private String gotoParam;
    /**
     * isShow and unSelect are strings, not booleans, so a test must compare the exact text the
     * server sent.
     */
    private String isShow;
    private String unSelect;
    /**
     * sortNum is only stored. This class does not sort, so a list keeps the JSON's order unless a
     * reader sorts by this field.
     */
    private int sortNum;
    /**
     * The int fields read 0 when the JSON lacks the key, which cannot be told apart from a 0 the
     * server sent.
     */
    private int isThird;
    private int isPreset;
    private int hasPlugin;

    /**
     * The accessors do no checking: null or empty strings pass through unchanged, and a string
     * field missing from the JSON reads as null.
     */
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getDomain() { return domain; }
    public void setDomain(String domain) { this.domain = domain; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getBundleIdentifier() { return bundleIdentifier; }
    public void setBundleIdentifier(String bundleIdentifier) { this.bundleIdentifier = bundleIdentifier; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getAppShortAddress() { return appShortAddress; }
    public void setAppShortAddress(String appShortAddress) { this.appShortAddress = appShortAddress; }
    public String getCmpShellVersion() { return cmpShellVersion; }
    public void setCmpShellVersion(String cmpShellVersion) { this.cmpShellVersion = cmpShellVersion; }
    public String getAppType() { return appType; }
    public void setAppType(String appType) { this.appType = appType; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getServerIdentifier() { return serverIdentifier; }
    public void setServerIdentifier(String serverIdentifier) { this.serverIdentifier = serverIdentifier; }
    public String getUrlSchemes() { return urlSchemes; }
    public void setUrlSchemes(String urlSchemes) { this.urlSchemes = urlSchemes; }
    public String getEntry() { return entry; }
    public void setEntry(String entry) { this.entry = entry; }
    public String getUpdateDate() { return updateDate; }
    public void setUpdateDate(String updateDate) { this.updateDate = updateDate; }
    public String getAppJoinAddress() { return appJoinAddress; }
    public void setAppJoinAddress(String appJoinAddress) { this.appJoinAddress = appJoinAddress; }
    public String getMd5() { return md5; }
    public void setMd5(String md5) { this.md5 = md5; }
    public String getJsUrl() { return jsUrl; }
    public void setJsUrl(String jsUrl) { this.jsUrl = jsUrl; }
    public String getTags() { return tags; }
    public void setTags(String tags) { this.tags = tags; }
    public String getBundleName() { return bundleName; }
    public void setBundleName(String bundleName) { this.bundleName = bundleName; }
    public String getBizMenuId() { return bizMenuId; }
    public void setBizMenuId(String bizMenuId) { this.bizMenuId = bizMenuId; }
    public String getGotoParam() { return gotoParam; }
    public void setGotoParam(String gotoParam) { this.gotoParam = gotoParam; }
    public String getIsShow() { return isShow; }
    public void setIsShow(String isShow) { this.isShow = isShow; }
    public String getUnSelect() { return unSelect; }
    public void setUnSelect(String unSelect) { this.unSelect = unSelect; }
    public int getSortNum() { return sortNum; }
    public void setSortNum(int sortNum) { this.sortNum = sortNum; }
    public int getIsThird() { return isThird; }
    public void setIsThird(int isThird) { this.isThird = isThird; }
    public int getIsPreset() { return isPreset; }
    public void setIsPreset(int isPreset) { this.isPreset = isPreset; }
    public int getHasPlugin() { return hasPlugin; }
    public void setHasPlugin(int hasPlugin) { this.hasPlugin = hasPlugin; }
}
