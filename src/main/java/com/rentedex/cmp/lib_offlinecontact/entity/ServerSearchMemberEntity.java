package com.rentedex.cmp.lib_offlinecontact.entity;

/** A member found by the server's search (short JSON names). */
public class ServerSearchMemberEntity {
    private String i;
    private String n;
    private String pN;

    public String getI() { return i; }
    public void setI(String i) { this.i = i; }
    public String getN() { return n; }
    public void setN(String n) { this.n = n; }
    public String getPN() { return pN; }
    public void setPN(String pN) { this.pN = pN; }
}
