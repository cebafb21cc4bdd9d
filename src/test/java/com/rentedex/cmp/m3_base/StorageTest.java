/*
 * Tests the Realm-backed storage: server records in ServerInfoManager, users in
 * CMPUserInfoManager, key-value data in LocalDataUtile, and the session in CookieManager. Every
 * test runs on the default Realm that openStorage configures. ServerInfoManager keeps the current
 * server cached, and resetServerInfo drops that cache so the next getServerInfo reads the record
 * back from storage. User and key-value records are tied to the current server, so the tests
 * choose a server before they store anything.
 */
package com.rentedex.cmp.m3_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.module.CMPDefaultRealmModule;
import com.rentedex.cmp.m3_base.db.object.AssociatedAccountRealmObject;
import com.rentedex.cmp.m3_base.db.object.SessionInfoRealmObject;
import com.rentedex.cmp.m3_base.utils.DBUtils;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /** Opens the app's default Realm as SpeechApp does, and drops the cached server of an earlier test. */
    @Before
    public void openStorage() {
        Application app = RuntimeEnvironment.getApplication();
        Realm.init(app);
        Realm.setDefaultConfiguration(DBUtils.getRealmConfiguration("myrealm.realm", new CMPDefaultRealmModule()));
        ServerInfoManager.resetServerInfo();
    }

    /**
     * The key joins the ID and the URL with "_", and getServerInfo(key) and deleteServerInfo both
     * look records up by that form. For example, ID s1 gives s1_ followed by its URL.
     */
    static ServerInfo server(String id, String url, String version) {
        ServerInfo info = new ServerInfo();
        info.setServerID(id);
        info.setServerurl(url);
        info.setServerVersion(version);
        info.setpKey(id + "_" + url);
        return info;
    }

    @Test
    public void serversAreSavedSwitchedAndListed() {
        assertFalse(ServerInfoManager.hasServerInfo());
        ServerInfoManager.setServerInfo(server("s1", "https://one.example:8443", "3.5.0"));
        ServerInfoManager.setServerInfo(server("s2", "http://two.example:80", "2.0.0"));
        // After the cache is dropped, the current server is read back from storage, and it is the
        // last one set, s2.
        ServerInfoManager.resetServerInfo();
        assertEquals("s2", ServerInfoManager.getServerInfo().getServerID());

        // Looks s1 up by its key and makes it current again. The list still holds two entries,
        // because setting a stored server adds no new row.
        ServerInfoManager.setServerInfo(ServerInfoManager.getServerInfo("s1_https://one.example:8443"));
        ServerInfoManager.resetServerInfo();
        assertEquals("s1", ServerInfoManager.getServerInfo().getServerID());
        assertEquals(2, ServerInfoManager.getServerInfoList().size());
        // Compares the current server's 3.5.0 with each named level: true for V_8_0 and false for
        // V_8_0_SP1.
        assertTrue(ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0));
        assertFalse(ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0_SP1));

        ServerInfoManager.setServerInfo(server("s3", "https://ten.example:8443", "10.0.0"));
        assertTrue("10.0.0 is above 3.5.0", ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0_SP1));

        // A server added for another account, none of whose group's servers is here, is left out; an
        // older row's ID has no "_".
        ServerInfo partner = server("s4", "https://four.example:8443", "3.5.0");
        partner.setFromAssAccount(true);
        ServerInfoManager.setServerInfo(partner);
        ServerInfo legacy = server("s5", "https://five.example:8443", "3.5.0");
        legacy.setpKey("s5");
        ServerInfoManager.setServerInfo(legacy);
        Realm realm = Realm.getDefaultInstance();
        AssociatedAccountRealmObject account = new AssociatedAccountRealmObject();
        // The account ties the partner server's key to group g1, and no other server here belongs
        // to that group.
        account.setLocalServerId(partner.getpKey());
        account.setGroupId("g1");
        realm.executeTransaction(r -> r.copyToRealm(account));
        realm.close();
        // Five servers are stored, but the list has four, because the partner server is left out.
        assertEquals(4, ServerInfoManager.getServerInfoList().size());
        ServerInfoManager.deleteServerInfo("s3_https://ten.example:8443");
        ServerInfoManager.deleteServerInfo(partner.getpKey());
        ServerInfoManager.deleteServerInfo("s5");

        // Removing s2 leaves only s1.
        ServerInfoManager.deleteServerInfo("s2_http://two.example:80");
        assertEquals(1, ServerInfoManager.getServerInfoList().size());
        // Passing null clears the current server, so hasServerInfo turns false and getServerInfo
        // returns null.
        ServerInfoManager.setServerInfo(null);
        assertFalse(ServerInfoManager.hasServerInfo());
        assertNull(ServerInfoManager.getServerInfo());
    }

    @Test
    public void serverUrlHelpers() {
        ServerInfo v4 = server("s", "HTTPS://office.example:8443/path", "3.5.0");
        // getScheme lower-cases the scheme, while getBaseUrl keeps the URL's case as it was
        // entered.
        assertEquals("https", v4.getScheme());
        assertEquals("office.example", v4.getHost());
        assertEquals("8443", v4.getPort());
        assertEquals("HTTPS://office.example:8443", v4.getBaseUrl());
        // The default context path is appended after the URL's own path, and setContextPath
        // replaces it, as the next assertion shows.
        assertEquals("HTTPS://office.example:8443/path/rentedex", v4.getServerurlForRentedex());
        v4.setContextPath("/m3");
        assertEquals("HTTPS://office.example:8443/path/m3", v4.getServerurlForRentedex());

        String v6url = ServerInfoManager.getServerUrl("http", "fe80::1", "8080", "2.0.0");
        // The IPv6 literal is wrapped in brackets, and version 2.0.0 adds the /mobile_portal path.
        assertEquals("http://[fe80::1]:8080/mobile_portal", v6url);
        ServerInfo v6 = server("s", v6url, "2.0.0");
        // getHost keeps the brackets, and the port is still parsed after them.
        assertEquals("[fe80::1]", v6.getHost());
        assertEquals("8080", v6.getPort());
        // With version 3.5.0 no path is added, and the port still comes out right for an IPv6
        // host.
        assertEquals("8443", server("s", ServerInfoManager.getServerUrl("https", "fe80::1", "8443", "3.5.0"), "3.5.0").getPort());
        // getServerUrl also accepts a VERSION constant in place of a version string.
        assertEquals("https://host:1", ServerInfoManager.getServerUrl("https", "host", "1", ServerInfoManager.VERSION.V_8_0));
        assertEquals("no proxy from 3.5.0 on", "https://host:1", ServerInfoManager.getServerUrl("https", "host", "1", "10.0.0"));
    }

    @Test
    public void usersPerServer() throws Exception {
        ServerInfoManager.setServerInfo(server("s1", "https://one.example:8443", "3.5.0"));
        UserInfo alice = new UserInfo();
        alice.setServerID("s1");
        alice.setUserID("u1");
        alice.setUserPassword("secret");
        UserInfo bob = new UserInfo();
        bob.setServerID("s1");
        bob.setUserID("u2");
        // The second argument true makes alice the current user, so getUserInfo returns u1 even
        // though bob was saved later.
        assertTrue(CMPUserInfoManager.setUserInfo(alice, true));
        assertTrue(CMPUserInfoManager.setUserInfo(bob, false));

        assertEquals("u1", CMPUserInfoManager.getUserInfo(false).getUserID());
        assertEquals("u2", CMPUserInfoManager.getUserInfoByID("u2").getUserID());
        assertEquals(2, CMPUserInfoManager.getUserInfoListByServerID("s1").size());
        // Looking up a user ID under another server's ID finds nothing, because user records are
        // kept per server.
        assertNull(CMPUserInfoManager.getUserInfoByServerIDAndUserId("s2", "u1"));

        CMPUserInfoManager.clearUserInfo();
        // clearUserInfo keeps the current user's record but empties its password, so getUserInfo
        // still returns that user.
        assertEquals("", CMPUserInfoManager.getUserInfo(false).getUserPassword());

        CMPUserInfoManager.setIsOffLineLogin(true);
        assertTrue(CMPUserInfoManager.isOffLineLogin());
        CMPUserInfoManager.setIsOffLineLogin(false);
        assertFalse(CMPUserInfoManager.isOffLineLogin());

        CMPUserInfoManager.setUcInfoJsonObj(new JSONObject().put("ucChannel", "rong").put("appKey", "k1"));
        // Passing null leaves the stored settings in place, as the next three assertions show.
        CMPUserInfoManager.setUcInfoJsonObj(null);
        assertEquals(CMPUserInfoManager.UC_TYPe_Rong, CMPUserInfoManager.getUcType());
        assertEquals("k1", CMPUserInfoManager.getUcConfig("appKey", "-1"));
        // A key that is not in the stored settings returns the given default.
        assertEquals("-1", CMPUserInfoManager.getUcConfig("other", "-1"));
        CMPUserInfoManager.cleanUcInfoJsonObj();
        // After cleanUcInfoJsonObj the type goes back to UC_TYPe_Nothing.
        assertEquals(CMPUserInfoManager.UC_TYPe_Nothing, CMPUserInfoManager.getUcType());
    }

    @Test
    public void keyValueStoreIsScopedByServerAndUser() {
        ServerInfoManager.setServerInfo(server("s1", "https://one.example:8443", "3.5.0"));
        UserInfo user = new UserInfo();
        user.setServerID("s1");
        user.setUserID("u1");
        user.setAccountID("a1");
        CMPUserInfoManager.setUserInfo(user, true);

        // The same key holds three separate values, one for each scope chosen by these overloads.
        // Each getter overload below reads back the value saved by its matching call.
        LocalDataUtile.saveDataForKey("k", "user value", true);
        LocalDataUtile.saveDataForKey("k", "server value", true, false);
        LocalDataUtile.saveDataForKey("k", "account value", true, true, true);
        assertEquals("user value", LocalDataUtile.getDataForKey("k"));
        assertEquals("server value", LocalDataUtile.getDataForKey("k", false));
        assertEquals("account value", LocalDataUtile.getDataForKey("k", true, true));

        // Switching the current server hides the server-scoped value, which shows that it is
        // stored per server.
        ServerInfoManager.setServerInfo(server("s2", "https://two.example:8443", "3.5.0"));
        assertNull(LocalDataUtile.getDataForKey("k", false));
        ServerInfoManager.setServerInfo(ServerInfoManager.getServerInfo("s1_https://one.example:8443"));
        // Deleting the server-scoped value leaves the user-scoped value of the same key in place.
        LocalDataUtile.deleteLoaclDataByKey(false, "k");
        assertNull(LocalDataUtile.getDataForKey("k", false));
        assertEquals("user value", LocalDataUtile.getDataForKey("k"));

        // A second plain store: setting a again replaces its value, so two keys remain and getSize
        // reports the count as the string "2".
        assertTrue(LocalDataUtile.setItem("a", "1"));
        LocalDataUtile.setItem("a", "2");
        LocalDataUtile.setItem("b", "3");
        assertEquals("2", LocalDataUtile.getItem("a"));
        assertEquals("2", LocalDataUtile.getSize());
        assertEquals(2, LocalDataUtile.getAll().size());
        LocalDataUtile.removeItem("a");
        assertNull(LocalDataUtile.getItem("a"));
        // clear removes every item, and getSize then gives "0".
        LocalDataUtile.clear();
        assertEquals("0", LocalDataUtile.getSize());
    }

    @Test
    public void sessionKeepsItsTokenEncodedAndExpires() {
        SessionInfo session = new SessionInfo();
        session.setBaseUrl("https://one.example:8443");
        session.setJsessionId("J1");
        session.setToken("tok-123");
        // A validity time of now makes isTokenOk true.
        session.setTokenValidTime(System.currentTimeMillis());
        CookieManager.setSession(session);
        assertTrue(CookieManager.isTokenOk());

        Realm realm = Realm.getDefaultInstance();
        String stored = realm.where(SessionInfoRealmObject.class).findFirst().getToken();
        realm.close();
        // The token in the Realm record differs from the plain token, so it is stored encoded.
        assertNotEquals("tok-123", stored);

        // resetSession reloads the session from storage, and the getters return the token and
        // session ID decoded.
        CookieManager.resetSession();
        assertEquals("tok-123", CookieManager.getSession().getToken());
        assertEquals("J1", CookieManager.getSession().getJsessionId());

        // Nine hours in the past is 32,400,000 ms earlier. isTokenOk turns false, so the validity
        // window is shorter than that.
        session.setTokenValidTime(System.currentTimeMillis() - 9 * 3600_000L);
        CookieManager.setSession(session);
        assertFalse(CookieManager.isTokenOk());
        // Storing null and reloading gives no session at all.
        CookieManager.setSession(null);
        CookieManager.resetSession();
        assertNull(CookieManager.getSession());
    }
}
