/*
 * Stores and reads login user records in the Realm table LoginResultInfo, where each row is
 * matched by accountID (the server ID) and userID. The row of the current user of a server carries
 * the userName marker "def" and the other rows of that server are blanked, and setUserInfo keeps
 * that marking while getUserInfo and clearUserInfo look for it. A static field caches the current
 * user and is reused only while its server ID matches the server returned by ServerInfoManager.
 * Every Realm access opens the default instance and closes it in a finally block. Two further
 * pieces of state, the offline-login flag and the UC login JSON, are cached in static fields and
 * persisted through LocalDataUtile.
 */
package com.rentedex.cmp.m3_base.db.manager.userinfo;

import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.object.LoginResultInfo;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 用户信息存储管理类
 */

public class CMPUserInfoManager {
    private static final String TAG = "CMPUserInfoManager";


    /**
     * The three values that getUcType can return.
     */
    public static final String UC_TYPe_Local = "local";
    public static final String UC_TYPe_Rong = "rong";
    public static final String UC_TYPe_Nothing = "nothing";
    /**
     * 离线登录标识
     * "0"代表初始值，"1"代表不是离线启动，"2"代表离线登录
     */
    private static int isOfflineLogin = 0;
    /**
     * State 0 means the stored value has not been read yet. A stored "2" sets the flag to 2 and
     * returns true, and later calls skip storage. A missing or unparsable value leaves 0, so the
     * next call reads storage again.
     */
    public static boolean isOffLineLogin() {
        if (isOfflineLogin == 0) {
            // 重启时isOfflineLogin 初始化
            String offlineStrValue = LocalDataUtile.getDataForKey("isOfflineLogin", false);
            try {
                // Integer.valueOf throws NumberFormatException for null or non-numeric text, and
                // the empty catch keeps the state at 0.
                isOfflineLogin = Integer.valueOf(offlineStrValue);
            }catch (Exception e){

            }

            if (isOfflineLogin == 2) {
                return true;
            }
        }else if (isOfflineLogin == 2){
            return true;
        }
        return false;
    }


    /**
     * Either branch leaves the state non-zero, so isOffLineLogin stops reading storage for the
     * rest of the process.
     */
    public static void setIsOffLineLogin(boolean isOffLineLogin) {
        if (isOffLineLogin) {
            LocalDataUtile.saveDataForKey("isOfflineLogin", "2", true, false);
            isOfflineLogin = 2;
        }else {
            LocalDataUtile.saveDataForKey("isOfflineLogin", "1", true, false);
            isOfflineLogin = 1;
        }
    }

    /******************-- 登录时使用的接口--*******************/

    /**
     * 设置用户信息，并更新内存中的用户信息和其他用户的信息
     */
    public static boolean setUserInfo(UserInfo userInfo) {
        return setUserInfo(userInfo, true);
    }

    /**
     * 把用户信息放入缓存，只更新指定类型的用户信息
     *
     * @param setToCurr true: 设置为当前用户（包括更新内存中的用户信息）; false: 设置为普通用户
     */
    public static boolean setUserInfo(UserInfo userInfo, boolean setToCurr) {

        // The cache is replaced before the write is attempted, so it holds the new user even when
        // the method later returns false.
        if (setToCurr) {
            CMPUserInfoManager.userInfo = userInfo;
        }
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();

            // An existing row for the same server and user passes its userName marker to the
            // replacement row and is then deleted, so an update with setToCurr false keeps the
            // row's current or non-current status.
            LoginResultInfo realmObj = realm.where(LoginResultInfo.class).equalTo("accountID", userInfo.getServerID()).equalTo("userID", userInfo.getUserID()).findFirst();
            LoginResultInfo realmObjNew = userInfo.getRealmForBean();
            if (realmObj != null) {
                realmObjNew.setUserName(realmObj.getUserName());
                realmObj.deleteFromRealm();
            }
            // Blanking every row of the server and then marking the new row "def" leaves it as the
            // only current-user row of that server.
            if (setToCurr) {
                RealmResults<LoginResultInfo> realmResults = realm.where(LoginResultInfo.class).equalTo("accountID", userInfo.getServerID()).findAll();
                for (LoginResultInfo loginResultInfo : realmResults) {
                    loginResultInfo.setUserName("");
                }
                realmObjNew.setUserName("def");
            }
            // The insert happens after the old row's deletion in the same transaction, so the pair
            // replaces the record in a single commit.
            realm.copyToRealm(realmObjNew);


            realm.commitTransaction();
        } catch (Exception e) {
            // Any failure is logged and reported as false; the finally block still closes the
            // instance.
            LogUtils.e("存入用户信息到数据库错误：" + e.toString());
            return false;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return true;
    }

    /**
     * 获取用户信息
     *
     * @param isCache 是否允许从缓存中获取数据,true=允许，false=仅从数据库获取
     * @return 返回包含登录账户信息 和 当前用户详情的对象
     */
    public static UserInfo getUserInfo(boolean isCache) {
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo == null) {
            return null;
        }
        // The cache answers only for the server that is active now; after a server switch the IDs
        // differ and the database is read.
        if (isCache && userInfo != null && serverInfo.getServerID().equals(userInfo.getServerID())) {
            return userInfo;
        } else {
            Realm realm = Realm.getDefaultInstance();
            try {
                // Only the row marked "def" counts as the current user, and null comes back when
                // the server has none.
                LoginResultInfo loginResultInfo = realm.where(LoginResultInfo.class).equalTo("accountID", serverInfo.getServerID()).equalTo("userName", "def").findFirst();
                if (loginResultInfo == null) {
                    return null;
                }

                // A database read refreshes the cache even when isCache is false.
                userInfo = loginResultInfo.getUserInfo();
                return userInfo;
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }

        }
    }

    public static UserInfo getUserInfoByID(String userID) {
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo == null) {
            return null;
        }

        // Looks up a user under the active server and returns null when no server is set.
        return getUserInfoByServerIDAndUserId(serverInfo.getServerID(), userID);
    }


    public static ArrayList<UserInfo> getUserInfoListByServerID(String userServerID) {
        ArrayList<UserInfo> userInfos;
        Realm realm = Realm.getDefaultInstance();
        try {
            // Each managed row is converted to a UserInfo before the Realm closes, because managed
            // objects cannot be read after close. A server with no rows gives an empty list.
            RealmResults<LoginResultInfo> loginResults = realm.where(LoginResultInfo.class).equalTo("accountID", userServerID).findAll();
            userInfos = new ArrayList<>();
            for (LoginResultInfo loginResult : loginResults) {
                userInfos.add(loginResult.getUserInfo());
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }

        return userInfos;
    }

    public static UserInfo getUserInfoByServerIDAndUserId(String userServerID, String userID) {
        Realm realm = Realm.getDefaultInstance();
        try {
            // Returns null when no row matches both IDs.
            LoginResultInfo loginResultInfo = realm.where(LoginResultInfo.class).equalTo("accountID", userServerID).equalTo("userID", userID).findFirst();
            if (loginResultInfo == null) {
                return null;
            }
            return loginResultInfo.getUserInfo();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }


    /**
     * 内存中缓存的当前用户信息
     */
    private static UserInfo userInfo = null;

    public static UserInfo getUserInfo() {
        // This no-argument form always allows the cache.
        return getUserInfo(true);
    }

    /**
     * Blanks the password in memory (when a user is cached) and in the "def" row of the current
     * server. The row is deleted and re-inserted with "def" in one transaction, so it stays the
     * current user.
     */
    public static void clearUserInfo() {
        // The in-memory password is blanked even when the method returns early because no server
        // or no "def" row exists.
        if (userInfo != null) userInfo.setUserPassword("");
        LogUtils.i("userInfo", "======================cleanUserInfo");
        Realm realm = Realm.getDefaultInstance();
        try {
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            if (serverInfo == null) {
                // Returning inside the try still runs the finally block, which closes the Realm.
                return;
            }
            LoginResultInfo loginResultInfo = realm.where(LoginResultInfo.class).equalTo("accountID", serverInfo.getServerID()).equalTo("userName", "def").findFirst();
            if (loginResultInfo == null) {
                return;
            }
            // This local variable hides the static cache, and the change made to it only reaches
            // the rewritten row.
            UserInfo userInfo = loginResultInfo.getUserInfo();
            userInfo.setUserPassword("");
            realm.beginTransaction();

            loginResultInfo.deleteFromRealm();

            LoginResultInfo realmObjNew = userInfo.getRealmForBean();
            realmObjNew.setUserName("def");
            realm.copyToRealm(realmObjNew);

            realm.commitTransaction();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }

    }


    /**
     * --UC登陆信息--
     */

    private static JSONObject ucInfoJsonObj = null;

    public static JSONObject getUcInfoJsonObj() {
        // Loading is lazy. If parsing fails, the field stays null and each call retries storage.
        // The empty string saved by cleanUcInfoJsonObj makes JSONObject throw, so the field stays
        // null.
        if (ucInfoJsonObj == null) {
            String ucInfoStr = LocalDataUtile.getDataForKey("ucLogin", false);
            try {
                ucInfoJsonObj = new JSONObject(ucInfoStr);
            } catch (Exception e) {
            }
        }
        return ucInfoJsonObj;
    }

    /**
     * defVal applies only when the key is missing; with no stored configuration at all the result
     * is "" instead of defVal.
     */
    public static String getUcConfig(String key, String defVal) {
        JSONObject ucInfoJsonObj = getUcInfoJsonObj();

        if (ucInfoJsonObj == null) {
            return "";
        }
        String strValue = ucInfoJsonObj.optString(key, defVal);
        return strValue;
    }

    /**
     * 获得UC账号的类型
     * 1.ucChannel为local或为空时返回local
     * 2.融云返回rong
     * 3.其他情况返回nothing，表示没有设置uc类型，使用客户端自身的ui界面
     */
    public static String getUcType() {
        // This repeats the lazy load of getUcInfoJsonObj.
        if (ucInfoJsonObj == null) {
            String ucInfoStr = LocalDataUtile.getDataForKey("ucLogin", false);
            try {
                ucInfoJsonObj = new JSONObject(ucInfoStr);
            } catch (Exception e) {
            }
        }
        if (ucInfoJsonObj == null) {
            return UC_TYPe_Nothing;
        }
        String ucChannel = ucInfoJsonObj.optString("ucChannel");
        // optString returns "" for a missing key, so a stored configuration without ucChannel
        // counts as local, while no configuration at all counts as nothing.
        if (UC_TYPe_Local.equals(ucChannel) || "".equals(ucChannel)) {
            return UC_TYPe_Local;
        } else if (UC_TYPe_Rong.equals(ucChannel)) {
            return UC_TYPe_Rong;
        } else {
            return UC_TYPe_Nothing;
        }
    }

    /**
     * A null argument clears the cache but leaves the stored text as it was; the result is always
     * true.
     */
    public static boolean setUcInfoJsonObj(JSONObject jsonObj) {
        LogUtils.d(TAG, "setUcInfoJsonObj");
        ucInfoJsonObj = jsonObj;
        if (ucInfoJsonObj != null) {
            LocalDataUtile.saveDataForKey("ucLogin", ucInfoJsonObj.toString(), true, false);
        }
        return true;
    }

    /**
     * 清除保存的jsonObject 对象
     */
    public static boolean cleanUcInfoJsonObj() {
        LogUtils.d(TAG, "cleanUcInfoJsonObj");
        ucInfoJsonObj = null;
        // The test always passes after the assignment, so storage is always overwritten with "".
        // Later lazy loads then fail to parse, and getUcType returns nothing.
        if (ucInfoJsonObj == null) {
            LocalDataUtile.saveDataForKey("ucLogin", "", true, false);
        }

        return true;
    }


}
