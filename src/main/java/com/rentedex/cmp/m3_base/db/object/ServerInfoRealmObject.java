package com.rentedex.cmp.m3_base.db.object;

import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A stored server: its key ("serverID_scheme://host:port"), the ServerInfo as JSON, and whether it is current. */
public class ServerInfoRealmObject extends RealmObject {
    @PrimaryKey
    private String serverID;
    private String jsonString;
    private boolean currUse;

    public String getServerID() { return serverID; }
    public void setServerID(String serverID) { this.serverID = serverID; }
    public String getJsonString() { return jsonString; }
    public void setJsonString(String jsonString) { this.jsonString = jsonString; }
    public boolean isCurrUse() { return currUse; }
    public void setCurrUse(boolean currUse) { this.currUse = currUse; }

    /** The ServerInfo, keyed by this row's key. */
    public ServerInfo getServerInfo() {
        ServerInfo info = GsonUtil.fromJson(jsonString, ServerInfo.class);
        info.setpKey(serverID);
        return info;
    }
}
