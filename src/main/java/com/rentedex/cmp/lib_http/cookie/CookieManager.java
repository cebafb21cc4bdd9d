/*
 * Keeps one login session (base URL, JSESSIONID, token and token time) cached in a static field
 * and mirrored in Realm. getSession fills the cache lazily from the last stored row and decodes
 * the token with AndroidDesUtil. setSession replaces the cache, then either writes an encoded row
 * or, for null, deletes every stored row; resetSession drops the cache and reloads it from the
 * store. isTokenOk reads the session through getSession and checks the token's age. The three
 * session methods are synchronized on the class, so their reads and writes of the cached field
 * don't interleave.
 */
package com.rentedex.cmp.lib_http.cookie;

import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.m3_base.db.object.SessionInfoRealmObject;
import com.rentedex.cmp.m3_base.utils.VersionStateHelper;

import io.realm.Realm;
import io.realm.RealmResults;

public class CookieManager {
    /**
     * Null means either not loaded yet or no stored session, so getSession queries Realm on every
     * call while it stays null.
     */
    private static SessionInfo sessionInfo = null;

    public synchronized static SessionInfo getSession() {
        // Once loaded, the cached object is returned as is, and later rows written other than
        // through setSession are not seen until resetSession runs.
        if (sessionInfo != null) return sessionInfo;

        Realm realm = Realm.getDefaultInstance();
        try {
            // Brings this default instance up to the newest committed data before querying.
            realm.refresh();
            RealmResults<SessionInfoRealmObject> sResults = realm.where(SessionInfoRealmObject.class).findAll();
            // With no stored rows the cache stays null, and null is returned after logging.
            if (sResults.size() != 0) {
                sessionInfo = new SessionInfo();
                SessionInfoRealmObject sessionInfoRealmObject = sResults.last();
                if (sessionInfoRealmObject != null) {
                    sessionInfo.setJsessionId(sessionInfoRealmObject.getJsessionId());
                    sessionInfo.setBaseUrl(sessionInfoRealmObject.getBaseUrl());
                    // setSession stores the token encoded, so it is decoded here; if decoding
                    // throws, the catch clears the cache and the method returns null.
                    sessionInfo.setToken(AndroidDesUtil.decode(sessionInfoRealmObject.getToken()));
                    sessionInfo.setTokenValidTime(sessionInfoRealmObject.getTokenValidTime());
                } else {
                    sessionInfo = null;
                    return null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, decoding included, leaves nothing half-filled in the cache.
            sessionInfo = null;
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            // Each call opens its own default instance, which is closed here on every path,
            // including the early return above.
            if (!realm.isClosed()) {
                realm.close();
            }
        }
        // 只记录地址，不输出 token 与 jsessionId
        LogUtils.d("offline", () -> { return "session: " + (sessionInfo == null ? "null" : sessionInfo.getBaseUrl()); });
        return sessionInfo;
    }

    /**
     * Unlike getSession this always rereads the store, even when a session is cached, and it does
     * not refresh the instance first; an empty store leaves the cache null.
     */
    public synchronized static void resetSession() {
        sessionInfo = null;
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<SessionInfoRealmObject> sResults = realm.where(SessionInfoRealmObject.class).findAll();
            // Returning inside try still runs finally, so the instance is closed.
            if (sResults.size() == 0) return;
            SessionInfoRealmObject sessionInfoRealmObject = sResults.last();
            if (sessionInfoRealmObject != null) {
                sessionInfo = new SessionInfo();
                sessionInfo.setJsessionId(sessionInfoRealmObject.getJsessionId());
                sessionInfo.setBaseUrl(sessionInfoRealmObject.getBaseUrl());
                sessionInfo.setToken(AndroidDesUtil.decode(sessionInfoRealmObject.getToken()));
                sessionInfo.setTokenValidTime(sessionInfoRealmObject.getTokenValidTime());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (!realm.isClosed()) {
                realm.close();
            }
        }
    }

    /**
     * Passing null logs the call stack and deletes every stored session row; otherwise the session
     * is written as a new row.
     */
    public synchronized static void setSession(SessionInfo sessionInfo) {
        if (sessionInfo == null) {
            LogUtils.dStack("offline", () -> "set session null");
        }

        // The cache is set before the write, so it holds the new value even when the Realm write
        // below fails.
        CookieManager.sessionInfo = sessionInfo;

        Realm realm = Realm.getDefaultInstance();
        try {
            if (CookieManager.sessionInfo == null) {
                realm.beginTransaction();
                realm.delete(SessionInfoRealmObject.class);
                realm.commitTransaction();
            } else {
                SessionInfoRealmObject sessionInfoRealmObject = new SessionInfoRealmObject();
                sessionInfoRealmObject.setBaseUrl(sessionInfo.getBaseUrl());
                sessionInfoRealmObject.setJsessionId(sessionInfo.getJsessionId());
                try {
                    // If encoding fails, the row is saved without a token and the cached token is
                    // set to null, so isTokenOk then reports false.
                    sessionInfoRealmObject.setToken(AndroidDesUtil.encode(sessionInfo.getToken()));
                } catch (Exception e) {
                    CookieManager.sessionInfo.setToken(null);
                }
                sessionInfoRealmObject.setTokenValidTime(sessionInfo.getTokenValidTime());

                realm.beginTransaction();
                realm.copyToRealmOrUpdate(sessionInfoRealmObject);
                realm.commitTransaction();
            }
        } catch (Exception ex) {
            // Write failures are swallowed without logging, and the cache keeps the new value.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null && !realm.isClosed()) {
                realm.close();
            }
        }
    }

    /**
     * Checks without the forced reset.
     */
    public static boolean isTokenOk() {
        return isTokenOk(false);
    }

    public static boolean isTokenOk(boolean force){
        // When force is set and VersionStateHelper.isUpdateFirst reports true for the TOKEN key,
        // the stored session is cleared, so this check then fails.
        if(force && VersionStateHelper.isUpdateFirst(VersionStateHelper.KEY.TOKEN, true)){
            CookieManager.setSession(null);
        }

        // Needs a session, a non-empty token and an age under 8*60*60*1000 = 28,800,000 ms; a
        // token time taken at 10:00 passes until just before 18:00, and a time in the future gives
        // a negative age and passes.
        boolean ok= CookieManager.getSession() != null && CookieManager.getSession().getToken() != null && !CookieManager.getSession().getToken().equals("")
                && System.currentTimeMillis() - CookieManager.getSession().getTokenValidTime() < 8 * 60 * 60 * 1000;
        LogUtils.d("offline", "token ok " + (ok ? "1" : "0"));
        return ok;
    }
}
