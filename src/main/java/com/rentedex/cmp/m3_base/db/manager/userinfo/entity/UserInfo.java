/*
 * One user's login state on one server: identity ids, credentials, login method, session id, login
 * flags, and the password and device rules. getRealmForBean packs the whole object as JSON into a
 * LoginResultInfo row keyed by server and user. LoginResultInfo.getUserInfo parses it back, so
 * every field here is part of the stored format.
 */
package com.rentedex.cmp.m3_base.db.manager.userinfo.entity;

import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.m3_base.db.object.LoginResultInfo;

/** A user of a server: how they log in, the server's login answer and who they are there. */
public class UserInfo {
    /**
     * The five ways a user can log in. The field stays null until set.
     */
    public enum LoginType {TYPE_IP, TYPE_PHONE, TYPE_PHONEVERIFY, TYPE_MOKEY, TYPE_ORG}

    /**
     * The key of the server this user belongs to. getRealmForBean stores it in the row's accountID
     * column.
     */
    private String serverID;
    private String userID;
    private String userName;
    /**
     * The member's own account id, not the server's.
     */
    private String accountID;
    private String departmentID;
    private String levelID;
    private String postID;
    private String accShortName;
    private String loginName;
    /**
     * Kept as set, both in memory and in the stored JSON.
     */
    private String userPassword;
    private String phoneNumber;
    private String loginUrl;
    private String loginResult;
    private String jessionId;
    private String statisticId;
    private LoginType loginType;
    /**
     * All boolean flags are false until set.
     */
    private boolean nextAutoLogin;
    private boolean forceLogin;
    private boolean setGesture;
    private boolean showedPrivacyProtection;
    /** The part-time post chosen for this session (JSON), or null for the main post. */
    private String partJobUserInfo;
    /**
     * These four fields hold the same values as ServerUserConfig from the login answer.
     */
    private String passwordStrong;
    private boolean passwordOvertime;
    private boolean passwordChangeForce;
    private boolean devBindingForce;

    public String getServerID() { return serverID; }
    public void setServerID(String serverID) { this.serverID = serverID; }
    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getAccountID() { return accountID; }
    public void setAccountID(String accountID) { this.accountID = accountID; }
    public String getDepartmentID() { return departmentID; }
    public void setDepartmentID(String departmentID) { this.departmentID = departmentID; }
    public String getLevelID() { return levelID; }
    public void setLevelID(String levelID) { this.levelID = levelID; }
    public String getPostID() { return postID; }
    public void setPostID(String postID) { this.postID = postID; }
    public String getAccShortName() { return accShortName; }
    public void setAccShortName(String accShortName) { this.accShortName = accShortName; }
    public String getLoginName() { return loginName; }
    public void setLoginName(String loginName) { this.loginName = loginName; }
    public String getUserPassword() { return userPassword; }
    public void setUserPassword(String userPassword) { this.userPassword = userPassword; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public String getLoginUrl() { return loginUrl; }
    public void setLoginUrl(String loginUrl) { this.loginUrl = loginUrl; }
    public String getLoginResult() { return loginResult; }
    public void setLoginResult(String loginResult) { this.loginResult = loginResult; }
    public String getJessionId() { return jessionId; }
    public void setJessionId(String jessionId) { this.jessionId = jessionId; }
    public String getStatisticId() { return statisticId; }
    public void setStatisticId(String statisticId) { this.statisticId = statisticId; }
    public LoginType getLoginType() { return loginType; }
    public void setLoginType(LoginType loginType) { this.loginType = loginType; }
    public boolean isNextAutoLogin() { return nextAutoLogin; }
    public void setNextAutoLogin(boolean nextAutoLogin) { this.nextAutoLogin = nextAutoLogin; }
    public boolean isForceLogin() { return forceLogin; }
    public void setForceLogin(boolean forceLogin) { this.forceLogin = forceLogin; }
    public boolean isSetGesture() { return setGesture; }
    public void setSetGesture(boolean setGesture) { this.setGesture = setGesture; }
    public boolean isShowedPrivacyProtection() { return showedPrivacyProtection; }
    public void setShowedPrivacyProtection(boolean showed) { this.showedPrivacyProtection = showed; }

    public String getPartJobUserInfo() { return partJobUserInfo; }
    public void setPartJobUserInfo(String partJobUserInfo) { this.partJobUserInfo = partJobUserInfo; }
    public String getPasswordStrong() { return passwordStrong; }
    public void setPasswordStrong(String passwordStrong) { this.passwordStrong = passwordStrong; }
    public boolean isPasswordOvertime() { return passwordOvertime; }
    public void setPasswordOvertime(boolean passwordOvertime) { this.passwordOvertime = passwordOvertime; }
    public boolean isPasswordChangeForce() { return passwordChangeForce; }
    public void setPasswordChangeForce(boolean force) { this.passwordChangeForce = force; }
    public boolean isDevBindingForce() { return devBindingForce; }
    public void setDevBindingForce(boolean force) { this.devBindingForce = force; }

    /** The row that stores this user: keyed by server and user, not yet marked current. */
    public LoginResultInfo getRealmForBean() {
        LoginResultInfo info = new LoginResultInfo();
        // The row's accountID column holds this user's serverID, not the accountID field.
        info.setAccountID(serverID);
        info.setUserID(userID);
        // An empty userName leaves the row unmarked. Only "def" marks a server's current user.
        info.setUserName("");
        // The whole object goes into the JSON, including the password and login result. Renaming
        // or retyping a field changes what rows stored earlier read back into.
        info.setUserJson(GsonUtil.toJson(this));
        return info;
    }
}
