package com.rentedex.rongyun.entity;

import android.net.Uri;

/** An IM group as the server describes it: name, id, kind and picture. */
public class GroupInfo {
    /** The server's groupType names. */
    public enum GroupType {
        ORDINARY, DEPARTMENT
    }

    private final String name;
    private final String id;
    private final GroupType type;
    private final transient Uri portrait;

    public GroupInfo(String name, String id, GroupType type, Uri portrait) {
        this.name = name;
        this.id = id;
        this.type = type;
        this.portrait = portrait;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public GroupType getType() {
        return type;
    }
}
