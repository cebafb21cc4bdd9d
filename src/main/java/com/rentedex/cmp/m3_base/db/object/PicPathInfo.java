package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;

/** A photo waiting for its watermark: the plugin that took it, the file, where the time comes from, where it goes, whose it is and where. */
public class PicPathInfo extends RealmObject {
    private String className;
    private String filePath;
    private String serverDateUrl;
    private String uploadPicUrl;
    private String username;
    private String location;

    public PicPathInfo() {
    }

    public PicPathInfo(String className, String filePath, String serverDateUrl, String uploadPicUrl, String username, String location) {
        this.className = className;
        this.filePath = filePath;
        this.serverDateUrl = serverDateUrl;
        this.uploadPicUrl = uploadPicUrl;
        this.username = username;
        this.location = location;
    }

    public String getFilePath() { return filePath; }
    public String getServerDateUrl() { return serverDateUrl; }
    public String getUploadPicUrl() { return uploadPicUrl; }
    public String getUsername() { return username; }
    public String getLocation() { return location; }
}
