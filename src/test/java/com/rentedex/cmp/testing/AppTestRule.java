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
        // The support library's FileProvider keeps each authority's folders for the process; a test has folders of its own.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        server = MobileOfficeServer.start(0, new File("stubs/server/data"));
        // A new process starts with the launcher's preset address (a test may have logged in by hand after a link).
        com.rentedex.cmp.ui.LoadActivity.PRESET_SERVER_ADDR = "https://mobile-office.example:8443";
        CookieManager.setSession(null);
        // The user of an earlier test leaves the IM, as at a logout.
        com.rentedex.cmp.plugins.uc.CMPChatPlugin.doLogoutThings(null, true);
    }

    @Override
    protected void after() {
        // Work the app still has under way (a login's last requests) ends here, not in the next test.
        long settled = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > settled);
        server.stop();
        if (presetServer != null) presetServer.stop();
        if (directories != null) directories.stop();
        if (branchServer != null) branchServer.stop();
        forgetLocationListeners();
    }

    /** The app's one location provider outlives the test: the listeners a screen left on it are dropped with its client. */
    private static void forgetLocationListeners() {
        try {
            java.lang.reflect.Field shared = com.rentedex.cmp.plugins.location.utile.AMapLocationUtiles.class.getDeclaredField("provider");
            shared.setAccessible(true);
            com.rentedex.cmp.plugins.location.utile.LocationProvider provider = (com.rentedex.cmp.plugins.location.utile.LocationProvider) shared.get(null);
            java.lang.reflect.Field callbacks = provider.getClass().getDeclaredField("callbacks");
            callbacks.setAccessible(true);
            ((java.util.List<?>) callbacks.get(provider)).clear();
            provider.stopLocation(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in at the address the launcher presets (https://mobile-office.example:8443). */
    public MobileOfficeServer presetServer;

    /**
     * Runs the stand-in at the preset address, and points the identity SDK's server setting at it, as the
     * deployment sets it.
     */
    public MobileOfficeServer startPresetServer() throws Exception {
        presetServer = MobileOfficeServer.start(8443, new File("stubs/server/data"), new File("target/tls/server.p12"));
        app.getSharedPreferences("cydevio_sdk", android.content.Context.MODE_PRIVATE).edit()
                .putString("serverUrl", "https://mobile-office.example:8443/auth/").commit();
        return presetServer;
    }

    /**
     * The cloud and org directories (https://cloud-directory.example and https://org-directory.example, on
     * port 443), and the branch company's server they name (https://branch-office.example:8444, S2).
     */
    public MobileOfficeServer directories, branchServer;

    public void startDirectories() throws Exception {
        directories = MobileOfficeServer.start(443, new File("stubs/server/data"), new File("target/tls/server.p12"));
        branchServer = MobileOfficeServer.start(8444, new File("stubs/server/data"), new File("target/tls/server.p12"));
        branchServer.setServerInfo("identifier", "S2");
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
        user.setAccountID(data.getJSONObject("currentMember").optString("accountId"));
        CMPUserInfoManager.setUserInfo(user, true);
        return user;
    }

    /** Runs the main looper, then until the condition holds, for at most 30 s (a busy machine is slow). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        long last = System.currentTimeMillis();
        do {
            // The main looper's clock follows the real one, so delayed work runs when it is due.
            long now = System.currentTimeMillis();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
            last = now;
            if (done.getAsBoolean()) return;
            if (now > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (true);
    }
}
