package com.rentedex.cmp.m3_base.db.manager.serverinfo.entity;

/** The server's push app: its id and version. */
public class PushMsgAppInfo {
    private String appId;
    private String version;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
}
