/*
 * A Realm row holding one key-value pair of the app-wide localStorage. No primary key is declared,
 * so nothing here stops two rows from sharing a key.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;

/** An entry of the app-wide localStorage. */
public class LocalStorageDataObj extends RealmObject {
    private String key;
    private String value;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
