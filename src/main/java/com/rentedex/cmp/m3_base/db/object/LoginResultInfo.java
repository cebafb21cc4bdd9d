package com.rentedex.cmp.m3_base.db.object;

import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;

import io.realm.RealmObject;

/**
 * A stored user of a server: accountID holds the server's ID; userName "def" marks that server's
 * current user. The UserInfo itself is kept as JSON.
 */
public class LoginResultInfo extends RealmObject {
    private String accountID;
    private String userID;
    private String userName;
    private String userJson;

    public String getAccountID() { return accountID; }
    public void setAccountID(String accountID) { this.accountID = accountID; }
    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getUserJson() { return userJson; }
    public void setUserJson(String userJson) { this.userJson = userJson; }

    public UserInfo getUserInfo() {
        return GsonUtil.fromJson(userJson, UserInfo.class);
    }
}
