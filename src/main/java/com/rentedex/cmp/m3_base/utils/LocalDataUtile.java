/*
 * Stores string values in the default Realm under two schemes. The login-scoped methods keep
 * LocaldataRealmObj rows keyed by an identifier plus a scope string built from the server ID and
 * optionally the user ID and account ID, so one key can hold a separate value per server, user or
 * account. The plain methods keep LocalStorageDataObj rows keyed by the key alone. Each call opens
 * and closes its own Realm instance; writes replace a key by deleting its rows and inserting one
 * new row in a single transaction, and reads that find duplicates delete them all.
 */
package com.rentedex.cmp.m3_base.utils;

import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.object.LocalStorageDataObj;
import com.rentedex.cmp.m3_base.db.object.LocaldataRealmObj;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

/**
 * 本地LocalDataUtile
 * 工具类
 */
public class LocalDataUtile {

    /**
     * Uses login scope without account scope, the same scope as the one- and two-argument
     * getDataForKey calls.
     */
    public static boolean saveDataForKey(String key, String value, boolean time) {
        return saveDataForKey(key, value, time, true);
    }

    /**
     * Reads must pass the same hasLogin and accountFlag as the write, because these two flags
     * choose the scope string the row is stored under.
     */
    public static boolean saveDataForKey(String key, String value, boolean time, boolean hasLogin) {
        return saveDataForKey(key, value, time, hasLogin, false);
    }


    /**
     * 保存本地数据
     * 如果key相同，则旧数据会被覆盖
     * 如果value为空，则结果为删除本地数据
     * 例:keystring前缀为登录服务器id，userid，账号id
     *
     * @param key      本地存取标记
     * @param value    要保存的对象
     * @param time     保留参数，当前未使用
     * @param hasLogin 是否需要登录(true需要登录或者直接使用需要登录的key获取，false不限制)
     * @return 保存是否成功
     */
    public static boolean saveDataForKey(String key, String value, boolean time, boolean hasLogin, boolean accountFlag) {
        Realm realm = Realm.getDefaultInstance();
        try {
            // Scope examples with server "s1", user "u9" and account "a3": hasLogin false gives
            // "s1", hasLogin true gives "s1_u9", and accountFlag gives "s1_u9_a3". If the server
            // lookup throws, the scope is "def"; if a user lookup throws, it is the fallback
            // reached so far, "def" or "s1_u9".
            String fallbackID = "def";
            String serverID;
            //约定serverid_(userid)，出错时退回到已得到的serverid_userid或def
            try {
                serverID = ServerInfoManager.getServerInfo().getServerID();
                if (hasLogin) {
                    UserInfo loginmanager = CMPUserInfoManager.getUserInfo();
                    fallbackID = serverID + "_" + loginmanager.getUserID();
                    serverID = fallbackID;
                    if (accountFlag) {
                        // 账号也要区分开
                        serverID = serverID + "_" + loginmanager.getAccountID();
                    }
                }
            } catch (Exception e) {
                serverID = fallbackID;
            }
            // The delete and the insert share one transaction, so they are committed together. A
            // null value skips the insert, which turns the call into a delete of that key.
            realm.beginTransaction();
            RealmResults<LocaldataRealmObj> realmObjs = realm.where(LocaldataRealmObj.class).equalTo("keyUserIDServerID", serverID).equalTo("identifier", key).findAll();
            realmObjs.deleteAllFromRealm();//删除已有的记录
            if (value != null) {
                LocaldataRealmObj realmObj = new LocaldataRealmObj();
                realmObj.setData(value);
                realmObj.setIdentifier(key);
                realmObj.setKeyUserIDServerID(serverID);
                realm.copyToRealm(realmObj);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            // Errors are printed and reported as false rather than thrown.
            return false;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return true;
    }

    /**
     * 获取本地数据存入key的value(特别 的 需登录)
     * 例:keystring前缀为登录服务器id，userid，账号id
     *
     * @param key 本地存取标记
     * @return 返回保存的对象
     */
    public static String getDataForKey(String key) {
        return getDataForKey(key, true);
    }

    public static String getDataForKey(String key, boolean hasLogin) {
        return getDataForKey(key, hasLogin, false);
    }

    /**
     * 获取本地数据存入key的value(特别 的 需登录)
     * 例:keystring前缀为登录服务器id，userid，账号id
     *
     * @param key      本地存取标记
     * @param hasLogin 是否需要登录(true需要登录或者直接使用需要登录的key获取，false不限制)
     */
    public static String getDataForKey(String key, boolean hasLogin, boolean accountFlag) {
        Realm realm = Realm.getDefaultInstance();
        try {
            String fallbackID = "def";
            String serverID;
            //约定serverid_(userid)，出错时退回到已得到的serverid_userid或def
            try {
                serverID = ServerInfoManager.getServerInfo().getServerID();
                if (hasLogin) {
                    UserInfo loginmanager = CMPUserInfoManager.getUserInfo();
                    fallbackID = serverID + "_" + loginmanager.getUserID();
                    serverID = fallbackID;

                    if (accountFlag) {
                        // 账号也要区分开
                        serverID = serverID + "_" + loginmanager.getAccountID();
                    }
                }
            } catch (Exception e) {
                serverID = fallbackID;
            }
            // One row returns its data and zero rows return null. Two or more rows are all deleted
            // and null is returned, so the key reads as unset until it is saved again.
            RealmResults<LocaldataRealmObj> realmObj = realm.where(LocaldataRealmObj.class).equalTo("keyUserIDServerID", serverID).equalTo("identifier", key).findAll();
            if (realmObj != null) {
                if (realmObj.size() >= 1) {//默认第一条
                    if (realmObj.size() == 1) {//不出意外
                        return realmObj.first().getData();
                    }
                    //不小心保存多个得删除否则每次都是第一个
                    realm.beginTransaction();
                    realmObj.deleteAllFromRealm();
                    realm.commitTransaction();
                }
            }
        } catch (Exception e) {
            // Query or Realm errors read the same as a missing value.
            return null;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return null;
    }


    /**
     * 删除登陆本地数据
     * 例:keystring前缀为登录服务器id，userid，账号id
     *
     * @param key 本地存取标记
     */
    public static boolean deleteLoaclDataByKey(boolean hasLogin, String... key) {
        return deleteLoaclDataByKey(hasLogin, false, key);
    }


    /**
     * Deletes, in one query, every row in the current scope whose identifier matches any of the
     * given keys. It returns true even when nothing matched.
     */
    public static boolean deleteLoaclDataByKey(boolean hasLogin, boolean accountFlag, String... key) {

        // Only a null varargs array is rejected here.
        if (key == null) {
            return false;
        }
        Realm realm = Realm.getDefaultInstance();
        try {
            String fallbackID = "def";
            String serverID;
            //约定serverid_userid，出错时退回到已得到的serverid_userid或def
            try {
                serverID = ServerInfoManager.getServerInfo().getServerID();
                if (hasLogin) {
                    UserInfo loginmanager = CMPUserInfoManager.getUserInfo();
                    fallbackID = serverID + "_" + loginmanager.getUserID();
                    serverID = fallbackID;
                    // 将账号也加入进去，避免多个账号互串
                    if (accountFlag) {
                        serverID = serverID + "_" + loginmanager.getAccountID();
                    }
                }
            } catch (Exception e) {
                serverID = fallbackID;
            }
            RealmResults<LocaldataRealmObj> realmObj = realm.where(LocaldataRealmObj.class).equalTo("keyUserIDServerID", serverID).in("identifier", key).findAll();
            if (realmObj != null) {
                if (realmObj.size() >= 1) {
                    realm.beginTransaction();
                    realmObj.deleteAllFromRealm();
                    realm.commitTransaction();
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return true;
    }

    /**
     * 目前不做任何处理，直接返回true
     */
    public static boolean deleteLoaclData() {
        return true;
    }

    //------------------------------如下 与登录无关 一般无需使用-----------------------------

    /**
     * 保存数据
     *
     * @param key   key
     * @param value value
     * @return true 成功
     */
    public static boolean setItem(String key, String value) {
        // Unscoped, so the same key is shared across servers, users and accounts. Old rows are
        // deleted and the new row inserted in one transaction.
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();//删除老数据
            RealmResults<LocalStorageDataObj> result = realm.where(LocalStorageDataObj.class).equalTo("key", key).findAll();
            result.deleteAllFromRealm();//clear
            LocalStorageDataObj obj = new LocalStorageDataObj();
            obj.setValue(value);
            obj.setKey(key);
            realm.copyToRealm(obj);//save
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }

        return true;
    }

    /**
     * 获取数据
     *
     * @param key key
     * @return value
     */
    public static String getItem(String key) {
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<LocalStorageDataObj> result = realm.where(LocalStorageDataObj.class).equalTo("key", key).findAll();
            if (result == null || result.size() < 1) {
                return null;
            }
            // Same duplicate rule as getDataForKey: more than one row means all rows are deleted
            // and null is returned.
            if (result.size() == 1) {
                return result.first().getValue();
            } else {//不小心保存多个得删除否则每次都是第一个
                realm.beginTransaction();
                result.deleteAllFromRealm();
                realm.commitTransaction();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return null;
    }

    /**
     * 删除数据
     */
    public static boolean removeItem(String key) {
        // Returns true even if the key was absent.
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();//删除老数据
            RealmResults<LocalStorageDataObj> result = realm.where(LocalStorageDataObj.class).equalTo("key", key).findAll();
            result.deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return true;
    }

    /**
     * 清理
     */
    public static boolean clear() {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            // Deletes only LocalStorageDataObj rows; the login-scoped LocaldataRealmObj rows stay.
            realm.where(LocalStorageDataObj.class).findAll().deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }

        return true;
    }

    /**
     * 长度
     */
    public static String getSize() {
        Realm realm = Realm.getDefaultInstance();
        try {
            // Returns the count as a decimal string, and "0" when the query throws.
            return realm.where(LocalStorageDataObj.class).findAll().size() + "";
        } catch (Exception e) {

        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return "0";
    }

    /**
     * 获取所有
     */
    public static List<LocalStorageDataObj> getAll() {
        Realm realm = Realm.getDefaultInstance();
        try {
            // Copies, as the Realm is closed below; returns null if the query throws.
            return realm.copyFromRealm(realm.where(LocalStorageDataObj.class).findAll());
        } catch (Exception e) {

        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return null;
    }

    //------------------------------如上 与登录无关 一般无需使用-----------------------------
}
