package com.rentedex.cmp.m3_base.db.manager.serverinfo;

import android.os.Looper;
import android.text.TextUtils;

import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.ServerCheckUtil;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.object.AssociatedAccountRealmObject;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerInfoManager {

    /**
     * Shared by getServerInfo(), setServerInfo, setServerInfoByRealm and resetServerInfo. Once it
     * is set, getServerInfo() stops reading Realm, so a row changed by other code is not seen
     * until resetServerInfo() clears this field.
     */
    private static ServerInfo serverInfo;

    /**
     * Compares the versions number by number. For example, "3.5.0" against VERSION.V_7_1 ("2.8.0")
     * gives true, and so does "10.0.0". Returns false when no server is current.
     */
    public static boolean versionCompare(String compareVersion) {
        // Goes through the cache, so the version tested is the cached server's, not necessarily
        // the row currently flagged in Realm.
        ServerInfo current = getServerInfo();
        if (current == null) {
            return false;
        }
        String version = current.getServerVersion();
        // A result of zero passes as well as a positive one.
        return StringUtils.compareVersion(version, compareVersion) >= 0;
    }

    /**
     * Threshold strings for versionCompare, in the same dotted form as the servers' versions.
     */
    public static class VERSION {
        public static String V_6_1_SP2 = "1.8.0";
        public static String V_7_0 = "2.0.0";
        public static String V_7_0_SP1 = "2.1.0";
        public static String V_7_0_SP3 = "2.5.0";
        public static String V_7_1 = "2.8.0";
        public static String V_7_1_SP1 = "3.1.0";
        public static String V_8_0 = "3.5.0";
        public static String V_8_0_SP1 = "4.1.0";
    }

    /**
     * Returns the cache when it is filled; otherwise it takes the first row with currUse true. A
     * null result is not cached, so the next call queries again.
     */
    public static ServerInfo getServerInfo() {
        if (serverInfo != null) {
            return serverInfo;
        }
        Realm realm = Realm.getDefaultInstance();
        // A Realm instance on a thread without a Looper does not update itself, so it is refreshed
        // to see commits made on other threads.
        if (Looper.myLooper() == null) {
            realm.refresh();
        }
        try {
            ServerInfoRealmObject serverInfoRealmObject = realm.where(ServerInfoRealmObject.class).equalTo("currUse", true).findFirst();
            if (null == serverInfoRealmObject) {
                return null;
            }
            // Filling the cache here lets later calls skip the query and the Realm open.
            serverInfo = serverInfoRealmObject.getServerInfo();
            return serverInfo;
        } catch (Exception e) {
            e.printStackTrace();
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            // Returns the cache field, which this call has not filled, so normally null.
            return serverInfo;
        } finally {
            // Each method opens its own default instance and closes it in finally, so no Realm
            // instance outlives the call.
            if (!realm.isClosed()) {
                realm.close();
            }
        }
    }

    /**
     * 传入服务器唯一key的值
     *
     * @param serverID 服务器唯一表识
     * @return serverInfo对象
     */
    public static ServerInfo getServerInfo(String serverID) {
        Realm realm = Realm.getDefaultInstance();

        try {
            ServerInfoRealmObject serverInfoRealmObject = realm.where(ServerInfoRealmObject.class).equalTo("serverID", serverID).findFirst();
            if (null == serverInfoRealmObject) {
                return null;
            }
            return serverInfoRealmObject.getServerInfo();
        } catch (Exception e) {
            e.printStackTrace();
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            return null;
        } finally {
            if (!realm.isClosed()) {
                realm.close();
            }
        }
    }

    /** The server identifier before the first "_" of a stored ID; an ID without one is all identifier. */
    private static String identifierOf(String id) {
        return id.indexOf("_") < 0 ? id : id.substring(0, id.indexOf("_"));
    }

    /**
     * 获取本地所有的服务器对象
     */
    public static List<ServerInfo> getServerInfoList() {
        // Returns an empty list when nothing is stored and null when a query throws, so callers
        // must handle both.
        List<ServerInfo> list = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<ServerInfoRealmObject> infoList = realm.where(ServerInfoRealmObject.class).findAll();
            if (infoList == null || infoList.size() == 0) {
                return list;
            }
            for (ServerInfoRealmObject serverInfoRealmObject : infoList) {
                ServerInfo serverInfo = serverInfoRealmObject.getServerInfo();
                // A server from an associated account is kept only when its account's group is
                // tied to a stored server that did not come from an associated account.
                if (serverInfo.isFromAssAccount()) {
                    AssociatedAccountRealmObject associatedAccountRealmObject
                            = realm.where(AssociatedAccountRealmObject.class).equalTo("localServerId", serverInfo.getpKey()).findFirst();
                    // Matches the account by localServerId against the server's pKey. When no such
                    // account exists, the server is left out.
                    if (associatedAccountRealmObject == null) {
                        continue;
                    }
                    RealmResults<AssociatedAccountRealmObject> associatedAccountRealmObjects
                            = realm.where(AssociatedAccountRealmObject.class).equalTo("groupId", associatedAccountRealmObject.getGroupId()).findAll();
                    boolean needRemove = true;
                    for (AssociatedAccountRealmObject accountRealmObject : associatedAccountRealmObjects) {
                        for (ServerInfoRealmObject o : infoList) {
                            if (identifierOf(o.getServerID())
                                    .equals(identifierOf(accountRealmObject.getLocalServerId()))
                                    && !o
                                    .getServerInfo()
                                    .isFromAssAccount()
                            ) {
                                needRemove = false;
                                break;
                            }
                        }
                        // The inner break only leaves the row loop, so this stops the account loop
                        // as well on the first match.
                        if (!needRemove) {
                            break;
                        }
                    }
                    // No account in the group matched, so the associated server is dropped.
                    if (needRemove) {
                        continue;
                    }
                }
                list.add(serverInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            return null;
        } finally {
            if (!realm.isClosed()) {
                realm.close();
            }
        }

        return list;
    }

    public static void resetServerInfo(){
        // Only drops the cache and writes nothing. The next getServerInfo() reads the currUse row
        // again.
        serverInfo = null;
    }

    /**
     * 设置到realm
     * 同时更新缓存
     *
     * @param serverInfo 服务器信息，为null时清空全部
     */
    public static void setServerInfo(ServerInfo serverInfo) {
        // The cache takes the argument before the transaction, so it keeps it even if the write
        // below fails and is cancelled.
        ServerInfoManager.serverInfo = serverInfo;
        Realm realm = Realm.getDefaultInstance();
        try {
            if (serverInfo != null) {
                realm.beginTransaction();
                // Example: serverID "s1" and scheme "HTTPS" delete the rows keyed "s1" and
                // "s1_https". A null scheme throws here, and the catch cancels the transaction.
                RealmResults<ServerInfoRealmObject> realmList = realm.where(ServerInfoRealmObject.class)
                        .equalTo("serverID", ServerInfoManager.serverInfo.getServerID())
                        .or()
                        .equalTo("serverID", ServerInfoManager.serverInfo.getServerID() + "_" + ServerInfoManager.serverInfo.getScheme().toLowerCase())
                        .findAll();
                if (realmList != null) {
                    realmList.deleteAllFromRealm();
                }

                // If a row keyed by pKey exists, it is reused with the new JSON. Otherwise the
                // ServerInfo's own Realm object is inserted.
                realmList = realm.where(ServerInfoRealmObject.class)
                        .equalTo("serverID", ServerInfoManager.serverInfo.getpKey())
                        .findAll();
                ServerInfoRealmObject info;
                if (realmList != null && realmList.size() > 0) {
                    info = realmList.first();
                    info.setJsonString(serverInfo.getRealmObj().getJsonString());
                } else {
                    info = serverInfo.getRealmObj();
                }
                RealmResults<ServerInfoRealmObject> infoList = realm.where(ServerInfoRealmObject.class).findAll();

                // Clearing the flag on every row before setting it on the chosen one leaves the
                // chosen row as the only current one once the commit succeeds.
                for (ServerInfoRealmObject o : infoList) {
                    o.setCurrUse(false);
                    realm.copyToRealmOrUpdate(o);
                }
                info.setCurrUse(true);
                realm.copyToRealmOrUpdate(info);

                realm.commitTransaction();

            } else {
                // A null argument empties the cache and deletes every server row.
                ServerInfoManager.serverInfo = null;
                realm.beginTransaction();
                realm.delete(ServerInfoRealmObject.class);
                realm.commitTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (null != realm && !realm.isClosed()) {
                realm.close();
            }
        }
    }

    public static void setServerInfoByRealm(ServerInfoRealmObject serverInfoRealmObject) {
        // Also replaces the cache with this row's server.
        setServerInfoByRealm(serverInfoRealmObject, true);
    }

    /**
     * Inserts or replaces the given row by its primary key but leaves every currUse flag
     * unchanged. The row becomes current only through the cache, until resetServerInfo(). With
     * needSetServerInfo false, the cache stays as it was. A null row clears the cache and deletes
     * every row, as setServerInfo(null) does.
     */
    public static void setServerInfoByRealm(ServerInfoRealmObject serverInfoRealmObject, boolean needSetServerInfo) {
        Realm realm = Realm.getDefaultInstance();
        try {
            if (serverInfoRealmObject != null) {
                if (needSetServerInfo) {
                    serverInfo = serverInfoRealmObject.getServerInfo();
                }
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(serverInfoRealmObject);
                realm.commitTransaction();
            } else {
                serverInfo = null;
                realm.beginTransaction();
                realm.delete(ServerInfoRealmObject.class);
                realm.commitTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (null != realm && !realm.isClosed()) {
                realm.close();
            }
        }
    }


    /**
     * 删除某个服务器的数据
     *
     * @param serverID 服务器表识
     */
    public static void deleteServerInfo(String serverID) {
        // Exact match on serverID only. The cache is not cleared, so a deleted current server is
        // still returned until resetServerInfo().
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<ServerInfoRealmObject> realmList = realm.where(ServerInfoRealmObject.class)
                    .equalTo("serverID", serverID)
                    .findAll();
            if (realmList != null) {
                realm.beginTransaction();
                realmList.deleteAllFromRealm();
                realm.commitTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (null != realm && !realm.isClosed()) {
                realm.close();
            }
        }
    }

    /**
     * 修改服务器信息
     *
     * @param serverlist json
     */
    public static  void sysServerInfoFromH5(JSONArray serverlist,JSONObject serverInfo) {

        if (null != serverlist && serverlist.length() > 0){
            setServerInfo(null);
            for (int i = 0; i < serverlist.length(); i++) {
                JSONObject serverShellInfo = serverlist.optJSONObject(i);
                // optString gives "" for a missing key, so entries without serverID or model are
                // skipped.
                String serverId = serverShellInfo.optString("serverID");
                String model = serverShellInfo.optString("model");
                if (!TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(model)) {
                    String newIp = serverShellInfo.optString("ip");
                    String newPort = serverShellInfo.optString("port");
                    String newServerId = serverId + "_" + model.toLowerCase() + "://" + newIp.toLowerCase() + ":" + newPort;
                    // The store was just emptied, so a row is found only when an earlier entry in
                    // this same list wrote that key.
                    ServerInfo oldServer = getServerInfo(newServerId);


                    if (oldServer == null) {
                        String hint = serverShellInfo.optString("remarks");
                        // An empty ip or port means nothing is stored for this entry, although the
                        // key above was already built.
                        if (!TextUtils.isEmpty(newIp) && !TextUtils.isEmpty(newPort) && !TextUtils.isEmpty(model)) {
                            JSONObject oldJSONObject = new JSONObject();
                            try {
                                // Uses the model in its original case and the entry's
                                // serverVersion. The stored serverVersion itself is set to "".
                                oldJSONObject.put("serverurl", ServerInfoManager.getServerUrl(
                                        model,
                                        newIp,
                                        newPort,
                                        serverShellInfo.optString("serverVersion")));
                                oldJSONObject.put("serverID", serverId);
                                oldJSONObject.put("identifier", serverId);
                                oldJSONObject.put("serverVersion", "");
                                oldJSONObject.put("shellUpdateSever", serverShellInfo.optJSONObject("shellUpdateSever"));
                                // Both fields receive the same shellUpdateSever object from the
                                // entry.
                                oldJSONObject.put("updateServer", serverShellInfo.optJSONObject("shellUpdateSever"));
                                if (!oldJSONObject.has("handlePushMsgAppInfo")) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("appId", "55");
                                    jsonObject.put("version", "1.0.0");
                                    oldJSONObject.put("handlePushMsgAppInfo", jsonObject);
                                }
                                oldJSONObject.put("hint", hint);
                                oldJSONObject.put("ip", newIp);
                                oldJSONObject.put("port", newPort);
                                oldJSONObject.put("model", model);
                                // Stores the JSON built so far as a string inside the object
                                // itself, before that key exists.
                                oldJSONObject.put("serverResult", oldJSONObject.toString());
                            } catch (JSONException e) {
                                LogUtils.e("serverInfoManager", "升级网页中缓存数据到本地程序中发生了错误");
                                e.printStackTrace();
                                // A JSON error skips just this entry. Entries already written stay
                                // stored.
                                continue;
                            }
                            ServerInfoRealmObject serverInfoRealmObject = new ServerInfoRealmObject();
                            serverInfoRealmObject.setServerID(newServerId);
                            serverInfoRealmObject.setJsonString(oldJSONObject.toString());
                            // This also sets the cache, so after the loop the cache holds the last
                            // entry written.
                            ServerInfoManager.setServerInfoByRealm(serverInfoRealmObject);
                        }
                    } else {
                        // A repeated key only takes the new remarks as its hint and becomes the
                        // current server through setServerInfo.
                        oldServer.setHint(serverShellInfo.optString("remarks"));
                        ServerInfoManager.setServerInfo(oldServer);
                    }
                }

            }
        }
        // Selects the server described by the single JSON object, using the same key format. It
        // does nothing when that key is not stored.
        if (null != serverInfo) {
            String oldServerId = serverInfo.optString("serverID");
            // Starts equal to oldServerId, and the model, ip and port are appended below to form
            // the stored key.
            String newServerID = serverInfo.optString("serverID");
            String model = serverInfo.optString("model");
            String newIp = serverInfo.optString("ip");
            String newPort = serverInfo.optString("port");
            if (!TextUtils.isEmpty(oldServerId) && !TextUtils.isEmpty(model)) {
                newServerID += "_" + model.toLowerCase() + "://" + newIp.toLowerCase() + ":" + newPort;
                ServerInfo stored = getServerInfo(newServerID);
                if (stored != null) {
                    stored.setHint(serverInfo.optString("remarks"));
                    setServerInfo(stored);
                }
            }
        }
    }

    /**
     * 判断是否有服务器信息
     *
     * @return if has server info return true
     */
    public static boolean hasServerInfo() {
        // Counts rows of every kind, current or not.
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults realmResults = realm.where(ServerInfoRealmObject.class).findAll();
            if (realmResults == null || realmResults.size() < 1) {
                return false;
            }
            return true;
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            // A failing query is reported as having servers.
            return true;
        } finally {
            if (null != realm && !realm.isClosed()) {
                realm.close();
            }
        }
    }

    public static String getServerUrl(String scheme, String joinText, String port,String version) {
        boolean isV6 = ServerCheckUtil.isIpV6(joinText);
        if (isV6 && !joinText.startsWith("[")) {
            // The suffix is added when version is null or below NO_PROXY_SERVICE_VERSION.
            return scheme + "://" + "[" + joinText + "]" + ":" + port + (version == null || StringUtils.compareVersion(version, FeatureSupportControl.NO_PROXY_SERVICE_VERSION) < 0 ? "/mobile_portal" : "");
        } else {
            // Hosts and bracketed IPv6 are joined as given, with the same suffix rule as the
            // branch above.
            return scheme + "://" + joinText + ":" + port + (version == null || StringUtils.compareVersion(version, FeatureSupportControl.NO_PROXY_SERVICE_VERSION) < 0 ? "/mobile_portal" : "");
        }
    }

    public void clearServerInfo() {
        // Same as setServerInfo(null): empties the cache and deletes every stored server row.
        ServerInfoManager.setServerInfo(null);
    }
}
