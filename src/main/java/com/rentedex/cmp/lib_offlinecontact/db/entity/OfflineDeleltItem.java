package com.rentedex.cmp.lib_offlinecontact.db.entity;

/** One key of a delete record. */
public class OfflineDeleltItem {
    private String value;

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
