/*
 * The logged-in member's identity from the login answer: ids, names, account, department, level
 * and post. There are no setters or constructor arguments, so the fields can only be filled by a
 * reflective JSON parser.
 */
package com.rentedex.cmp.m3_base.db.manager.userinfo.entity;

/** The logged-in member as the login answer gives it. */
public class ServerMemberEntity {
    private String id;
    private String name;
    private String loginName;
    private String accountId;
    private String departmentId;
    private String levelId;
    private String postId;
    private String accShortName;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getLoginName() { return loginName; }
    public String getAccountId() { return accountId; }
    public String getDepartmentId() { return departmentId; }
    public String getLevelId() { return levelId; }
    public String getPostId() { return postId; }
    public String getAccShortName() { return accShortName; }
}
