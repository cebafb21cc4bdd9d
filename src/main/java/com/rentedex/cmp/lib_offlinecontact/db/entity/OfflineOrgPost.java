/*
 * Holds one post record's values behind getters and setters, with no checks; unset Strings are
 * null and ints are 0.
 */
package com.rentedex.cmp.lib_offlinecontact.db.entity;

/** A post as the server sends it. */
public class OfflineOrgPost {
    private String oId;
    private String n;
    /**
     * s and v are ints and read as 0 when they were never set.
     */
    private int s;
    private String aId;
    private String m;
    private int v;

    public String getoId() { return oId; }
    public void setoId(String oId) { this.oId = oId; }
    public String getN() { return n; }
    public void setN(String n) { this.n = n; }
    public int getS() { return s; }
    public void setS(int s) { this.s = s; }
    public String getaId() { return aId; }
    public void setaId(String aId) { this.aId = aId; }
    public String getM() { return m; }
    public void setM(String m) { this.m = m; }
    public int getV() { return v; }
    public void setV(int v) { this.v = v; }
}
