package com.rentedex.rongyun.entity;

import org.json.JSONObject;

/** A tab of a group's screen: the chat itself, or an H5 app opened with its params. */
public class GroupBoard {
    public final String name;
    public final String appId;
    public final JSONObject param;

    public GroupBoard(String name, String appId, JSONObject param) {
        this.name = name;
        this.appId = appId;
        this.param = param;
    }
}
