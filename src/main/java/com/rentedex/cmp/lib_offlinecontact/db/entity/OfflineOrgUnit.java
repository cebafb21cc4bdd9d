/*
 * Holds one unit record's values behind getters and setters, with no validation or logic of its
 * own. Unset String fields stay null and int fields stay 0.
 */
package com.rentedex.cmp.lib_offlinecontact.db.entity;

/** A unit or department as the server sends it. */
public class OfflineOrgUnit {
    private String oId;
    private String aId;
    private String n;
    /**
     * s, sc, ins and v are all ints, so a record that never had them set reports 0 for each rather
     * than an absent value.
     */
    private int s;
    private String fa;
    private int sc;
    private String t;
    private int ins;
    private int v;
    private String pa;
    private String m;

    /**
     * By JavaBeans rules, getoId and getaId give the properties oId and aId, because the first
     * letter is already lowercase.
     */
    public String getoId() { return oId; }
    public void setoId(String oId) { this.oId = oId; }
    public String getaId() { return aId; }
    public void setaId(String aId) { this.aId = aId; }
    public String getN() { return n; }
    public void setN(String n) { this.n = n; }
    public int getS() { return s; }
    public void setS(int s) { this.s = s; }
    public String getFa() { return fa; }
    public void setFa(String fa) { this.fa = fa; }
    public int getSc() { return sc; }
    public void setSc(int sc) { this.sc = sc; }
    public String getT() { return t; }
    public void setT(String t) { this.t = t; }
    public int getIns() { return ins; }
    public void setIns(int ins) { this.ins = ins; }
    public int getV() { return v; }
    public void setV(int v) { this.v = v; }
    public String getPa() { return pa; }
    public void setPa(String pa) { this.pa = pa; }
    public String getM() { return m; }
    public void setM(String m) { this.m = m; }
}
