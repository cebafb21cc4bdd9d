package com.rentedex.cmp.testing;

import android.app.Application;
import android.os.Looper;

import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.module.CMPDefaultRealmModule;
import com.rentedex.cmp.m3_base.utils.DBUtils;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import server.MobileOfficeServer;

/** Opens the app's storage as SpeechApp does and runs the office server stand-in on a loopback port. */
public class AppTestRule extends ExternalResource {
    public MobileOfficeServer server;
    public Application app;

    @Override
    protected void before() throws Throwable {
        app = RuntimeEnvironment.getApplication();
        Realm.init(app);
        Realm.setDefaultConfiguration(DBUtils.getRealmConfiguration("myrealm.realm", new CMPDefaultRealmModule()));
        ServerInfoManager.resetServerInfo();
        server = MobileOfficeServer.start(0, new File("stubs/server/data"));
        CookieManager.setSession(null);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Makes the stand-in the current server, as the server-site screen would after checkEnv. */
    public ServerInfo useServer(String version, String path) {
        ServerInfo info = new ServerInfo();
        info.setServerID("S1");
        info.setServerVersion(version);
        info.setServerurl(server.url() + path);
        info.setServerResult("{\"serverurl\":\"" + server.url() + path + "\",\"version\":\"" + version + "\"}");
        info.setpKey("S1_http://127.0.0.1:" + server.port());
        ServerInfoManager.setServerInfo(info);
        return info;
    }

    /**
     * Logs in on the stand-in and keeps the session and the user as the login does, so that the
     * services that need a login answer.
     */
    public UserInfo logIn(String name, String password) throws Exception {
        String body = OkHttpRequestUtil.postSyncString(ServerInfoManager.getServerInfo().getServerurlForRentedex()
                + "/api/verification/login", "{\"name\":\"" + name + "\",\"password\":\"" + password + "\"}");
        JSONObject data = new JSONObject(body).getJSONObject("data");
        SessionInfo session = new SessionInfo();
        session.setJsessionId(data.getString("ticket"));
        session.setToken(data.getString("ltoken"));
        session.setTokenValidTime(System.currentTimeMillis());
        CookieManager.setSession(session);
        UserInfo user = new UserInfo();
        user.setServerID(ServerInfoManager.getServerInfo().getServerID());
        user.setUserID(data.getJSONObject("currentMember").getString("id"));
        CMPUserInfoManager.setUserInfo(user, true);
        return user;
    }

    /** Runs the main looper, then until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (true);
    }
}
