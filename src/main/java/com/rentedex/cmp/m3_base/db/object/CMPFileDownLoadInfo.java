package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;

/** A file the app downloaded: the server's file id, where it came from, its version and where it lies. */
public class CMPFileDownLoadInfo extends RealmObject {
    private String fileId;
    private String groupKey;
    private String origin;
    private String lastModified;
    private String filePath;

    public CMPFileDownLoadInfo() {
    }

    public CMPFileDownLoadInfo(String fileId, String groupKey, String origin, String lastModified, String filePath) {
        this.fileId = fileId;
        this.groupKey = groupKey;
        this.origin = origin;
        this.lastModified = lastModified;
        this.filePath = filePath;
    }

    public String getLastModified() { return lastModified; }
    public String getFilePath() { return filePath; }
}
