package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;

/** A person of the offline address book as its list shows it; nameFpell is the first letter of the name's pinyin. */
public class OffUserRealmObj extends RealmObject {
    private String id;
    private String name;
    private String postName;
    private String nameFpell;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPostName() { return postName; }
    public void setPostName(String postName) { this.postName = postName; }
    public String getNameFpell() { return nameFpell; }
    public void setNameFpell(String nameFpell) { this.nameFpell = nameFpell; }
}
