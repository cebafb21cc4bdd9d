/*
 * A Realm row holding one stored string. It is found by its scope key together with its
 * identifier, so one identifier can hold different data in each scope.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;

/** A stored value: keyUserIDServerID is its scope ("def", server, server_user or server_user_account). */
public class LocaldataRealmObj extends RealmObject {
    /**
     * No primary key is declared, so keeping each scope and identifier pair to a single row is up
     * to the code that writes it.
     */
    private String keyUserIDServerID;
    private String identifier;
    private String data;

    public String getKeyUserIDServerID() { return keyUserIDServerID; }
    public void setKeyUserIDServerID(String keyUserIDServerID) { this.keyUserIDServerID = keyUserIDServerID; }
    public String getIdentifier() { return identifier; }
    public void setIdentifier(String identifier) { this.identifier = identifier; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
