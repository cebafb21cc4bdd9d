/*
 * Holds one member record's values, read and written only through getters and setters, with no
 * checks or conversions. Unset String fields stay null and numeric fields stay 0.
 */
package com.rentedex.cmp.lib_offlinecontact.db.entity;

/** A member as the server sends it (short JSON names). */
public class OfflineOrgMember {
    private String oId;
    private String n;
    /**
     * This field is a long here, whereas the level, post and unit records keep their s as an int.
     */
    private long s;
    private String py;
    private String firstLetter;
    private String te;
    private String off;
    private String ws;
    private String em;
    private int ins;
    private int v;
    private String m;
    private String eLevel;
    private String ePost;
    private String depName;
    private String workadds;
    private String wx;
    private String wb;
    private String homeadds;
    private String port;
    private String adds;

    public String getoId() { return oId; }
    public void setoId(String oId) { this.oId = oId; }
    public String getN() { return n; }
    public void setN(String n) { this.n = n; }
    public long getS() { return s; }
    public void setS(long s) { this.s = s; }
    public String getPy() { return py; }
    /**
     * The setter is named setPinyin rather than setPy. A tool that pairs getters and setters by
     * JavaBeans property name therefore sees a read-only property py and a write-only property
     * pinyin.
     */
    public void setPinyin(String py) { this.py = py; }
    public String getFirstLetter() { return firstLetter; }
    public void setFirstLetter(String firstLetter) { this.firstLetter = firstLetter; }
    public String getTe() { return te; }
    public void setTe(String te) { this.te = te; }
    public String getOff() { return off; }
    public void setOff(String off) { this.off = off; }
    public String getWs() { return ws; }
    public void setWs(String ws) { this.ws = ws; }
    public String getEm() { return em; }
    public void setEm(String em) { this.em = em; }
    public int getIns() { return ins; }
    public void setIns(int ins) { this.ins = ins; }
    public int getV() { return v; }
    public void setV(int v) { this.v = v; }
    public String getM() { return m; }
    public void setM(String m) { this.m = m; }
    /**
     * geteLevel and getePost keep the lowercase e, so by JavaBeans rules their properties are
     * eLevel and ePost, matching the fields.
     */
    public String geteLevel() { return eLevel; }
    public void seteLevel(String eLevel) { this.eLevel = eLevel; }
    public String getePost() { return ePost; }
    public void setePost(String ePost) { this.ePost = ePost; }
    public String getDepName() { return depName; }
    public void setDepName(String depName) { this.depName = depName; }
    public String getWorkadds() { return workadds; }
    public void setWorkadds(String workadds) { this.workadds = workadds; }
    public String getWx() { return wx; }
    public void setWx(String wx) { this.wx = wx; }
    public String getWb() { return wb; }
    public void setWb(String wb) { this.wb = wb; }
    public String getHomeadds() { return homeadds; }
    public void setHomeadds(String homeadds) { this.homeadds = homeadds; }
    public String getPort() { return port; }
    public void setPort(String port) { this.port = port; }
    public String getAdds() { return adds; }
    public void setAdds(String adds) { this.adds = adds; }
}
