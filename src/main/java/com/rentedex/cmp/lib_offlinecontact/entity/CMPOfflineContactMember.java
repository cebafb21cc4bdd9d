/*
 * A plain holder for one member of the offline address book as the app uses it. It carries ids, a
 * name with its spelling and first letter, contact details, the main post, department and level by
 * name and id, and two int display settings. It also holds a list of deputy posts and a list of
 * parent departments. Every value passes through a getter and setter with no checks; unset Strings
 * and lists are null and ints are 0.
 */
package com.rentedex.cmp.lib_offlinecontact.entity;

import java.util.List;

/** A member of the offline address book, with the post, department and level they hold. */
public class CMPOfflineContactMember {
    private String orgID;
    private String aID;
    /**
     * sort, internal and ins are Strings here, while OfflineOrgMember keeps ins as an int, so a
     * value moved between the two needs converting.
     */
    private String sort;
    private String name;
    private String nameSpell;
    private String firstLetter;
    private String mobilePhone;
    private String tel;
    private String mail;
    private String mark;
    private String postName;
    private String postID;
    private String deptName;
    private String depID;
    private String levName;
    private String levID;
    private String internal;
    private String ins;
    private String workadds;
    private String wx;
    private String wb;
    private String homeadds;
    private String port;
    private String adds;
    /**
     * showTel and showLevel stay ints, the camel-case counterparts of show_tel and show_level in
     * OfflineRelationship.
     */
    private int showTel;
    private int showLevel;
    /**
     * One entry per deputy post, each pairing a post name with its department name; null until
     * setDeputyPostName is called.
     */
    private List<CMPOfflineContactDeputyMember> deputyPostName;
    /**
     * Null until setParentDepts is called.
     */
    private List<OffUnit> parentDepts;

    public String getOrgID() { return orgID; }
    public void setOrgID(String orgID) { this.orgID = orgID; }
    /**
     * getaID keeps the lowercase a, so JavaBeans introspection names the property aID, the same as
     * the field.
     */
    public String getaID() { return aID; }
    public void setaID(String aID) { this.aID = aID; }
    public String getSort() { return sort; }
    public void setSort(String sort) { this.sort = sort; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNameSpell() { return nameSpell; }
    public void setNameSpell(String nameSpell) { this.nameSpell = nameSpell; }
    public String getFirstLetter() { return firstLetter; }
    public void setFirstLetter(String firstLetter) { this.firstLetter = firstLetter; }
    public String getMobilePhone() { return mobilePhone; }
    public void setMobilePhone(String mobilePhone) { this.mobilePhone = mobilePhone; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }
    public String getMail() { return mail; }
    public void setMail(String mail) { this.mail = mail; }
    public String getMark() { return mark; }
    public void setMark(String mark) { this.mark = mark; }
    public String getPostName() { return postName; }
    public void setPostName(String postName) { this.postName = postName; }
    public String getPostID() { return postID; }
    public void setPostID(String postID) { this.postID = postID; }
    public String getDeptName() { return deptName; }
    public void setDeptName(String deptName) { this.deptName = deptName; }
    public String getDepID() { return depID; }
    public void setDepID(String depID) { this.depID = depID; }
    public String getLevName() { return levName; }
    public void setLevName(String levName) { this.levName = levName; }
    public String getLevID() { return levID; }
    public void setLevID(String levID) { this.levID = levID; }
    public String getInternal() { return internal; }
    public void setInternal(String internal) { this.internal = internal; }
    public String getIns() { return ins; }
    public void setIns(String ins) { this.ins = ins; }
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
    public int getShowTel() { return showTel; }
    public void setShowTel(int showTel) { this.showTel = showTel; }
    public int getShowLevel() { return showLevel; }
    public void setShowLevel(int showLevel) { this.showLevel = showLevel; }
    /**
     * Returns the stored list itself, which may be null, so changes made through it are visible in
     * this object.
     */
    public List<CMPOfflineContactDeputyMember> getDeputyPostName() { return deputyPostName; }
    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show up
     * here.
     */
    public void setDeputyPostName(List<CMPOfflineContactDeputyMember> list) { this.deputyPostName = list; }
    public List<OffUnit> getParentDepts() { return parentDepts; }
    /**
     * Like the deputy list, the parent list is kept by reference.
     */
    public void setParentDepts(List<OffUnit> parentDepts) { this.parentDepts = parentDepts; }
}
