package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** An IM user's or group's info from the server ("user:<id>", "group:<id>"), as JSON, with the time it was fetched. */
public class RongCacheRealmObject extends RealmObject {
    @PrimaryKey
    private String key;
    private String json;
    private long cacheTime;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getJson() { return json; }
    public void setJson(String json) { this.json = json; }
    public long getCacheTime() { return cacheTime; }
    public void setCacheTime(long cacheTime) { this.cacheTime = cacheTime; }

    /** Stores the info under the key, replacing what was kept. */
    public static void save(String key, String json, long cacheTime) {
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        RongCacheRealmObject row = new RongCacheRealmObject();
        row.setKey(key);
        row.setJson(json);
        row.setCacheTime(cacheTime);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(row);
        realm.commitTransaction();
    }

    /** The kept info's JSON, or null. */
    public static String find(String key) {
        RongCacheRealmObject row = io.realm.Realm.getDefaultInstance().where(RongCacheRealmObject.class).equalTo("key", key).findFirst();
        return row == null ? null : row.getJson();
    }
}
