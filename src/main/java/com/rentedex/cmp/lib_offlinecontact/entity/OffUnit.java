/*
 * One department of a member's chain of parent departments, as four strings set only by the
 * constructor and read through getters. parentId names the next department up.
 */
package com.rentedex.cmp.lib_offlinecontact.entity;

/** A department in a member's chain of parent departments. */
public class OffUnit {
    private String id;
    private String name;
    private String parentId;
    private String internal;

    public OffUnit(String id, String name, String parentId, String internal) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.internal = internal;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getParentId() { return parentId; }
    public String getInternal() { return internal; }
}
