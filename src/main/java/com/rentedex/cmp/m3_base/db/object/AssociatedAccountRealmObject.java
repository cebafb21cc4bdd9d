package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;

/** A server linked to others of the same group (associated accounts); localServerId is the server's key. */
public class AssociatedAccountRealmObject extends RealmObject {
    private String localServerId;
    private String groupId;

    public String getLocalServerId() { return localServerId; }
    public void setLocalServerId(String localServerId) { this.localServerId = localServerId; }
    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
}
