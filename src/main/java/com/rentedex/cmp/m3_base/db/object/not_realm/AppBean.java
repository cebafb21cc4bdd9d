package com.rentedex.cmp.m3_base.db.object.not_realm;

/** An H5 app package the device holds: which app, which version, and where its zip is (file:///…zip). */
public class AppBean {
    private String appId;
    private String bundleName;
    private String version;
    private String md5;
    private String appPath;

    public AppBean() {
    }

    public AppBean(String appId, String bundleName, String version, String md5, String appPath) {
        this.appId = appId;
        this.bundleName = bundleName;
        this.version = version;
        this.md5 = md5;
        this.appPath = appPath;
    }

    public String getAppId() { return appId; }
    public String getBundleName() { return bundleName; }
    public String getVersion() { return version; }
    public String getMd5() { return md5; }
    public String getAppPath() { return appPath; }
}
