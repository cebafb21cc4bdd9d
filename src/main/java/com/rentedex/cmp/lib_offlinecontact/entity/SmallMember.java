package com.rentedex.cmp.lib_offlinecontact.entity;

/** A member id with its ws (work-status) value. */
public class SmallMember {
    private String id;
    private String ws;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getWs() { return ws; }
    public void setWs(String ws) { this.ws = ws; }
}
