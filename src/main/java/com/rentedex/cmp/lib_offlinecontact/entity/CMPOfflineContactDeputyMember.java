package com.rentedex.cmp.lib_offlinecontact.entity;

/** A member's deputy post: the post and the department it is in. */
public class CMPOfflineContactDeputyMember {
    private String postName;
    private String unitName;

    public CMPOfflineContactDeputyMember(String postName, String unitName) {
        this.postName = postName;
        this.unitName = unitName;
    }

    public String getPostName() { return postName; }
    public String getUnitName() { return unitName; }
}
