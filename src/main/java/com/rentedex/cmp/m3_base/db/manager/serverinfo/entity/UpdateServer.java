package com.rentedex.cmp.m3_base.db.manager.serverinfo.entity;

/** Where the app's shell updates come from. */
public class UpdateServer {
    private String url;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
