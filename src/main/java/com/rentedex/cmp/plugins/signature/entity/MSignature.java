package com.rentedex.cmp.plugins.signature.entity;

/** A stored signature of the user on the server: its name and id. */
public class MSignature {
    private String markName;
    private long id;

    public String getMarkName() { return markName; }
    public long getId() { return id; }
}
