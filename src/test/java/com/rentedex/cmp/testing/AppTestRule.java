package com.rentedex.cmp.testing;

import android.app.Application;
import android.os.Looper;

import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.module.CMPDefaultRealmModule;
import com.rentedex.cmp.m3_base.utils.DBUtils;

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

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
