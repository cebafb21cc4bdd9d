/*
 * Robolectric tests that run the app's update check against the test server from AppTestRule. Each
 * test picks a server version and context path with useServer, then calls check, which returns
 * only after the listener has heard a finish or an error. The tests then assert on the listener's
 * fields, on the unpacked files and stored app records, and on the last /checkUpdate request the
 * server received. They cover a first fetch followed by an unchanged second check, a server found
 * at a moved path, and a stopped server.
 */
package com.rentedex.cmp.manager;

import static com.rentedex.cmp.testing.AppTestRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.utils.FilePathUtils;
import com.rentedex.cmp.manager.app.ServerAppInfoManager;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.testing.AppTestRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateCheckTest {
    @Rule public AppTestRule rule = new AppTestRule();

    /** What the check told its listener. */
    static class Outcome implements CMPCheckUpdate.DownloadListener {
        /**
         * Volatile so that values written by a callback on another thread are seen by the test
         * thread that waits on done.
         */
        volatile Boolean newVersion;
        volatile Integer error;
        volatile boolean started;

        /**
         * A start alone does not count, because a check that has started can still end in an
         * error.
         */
        boolean done() {
            return newVersion != null || error != null;
        }

        @Override public void isDownloadStart() { started = true; }
        @Override public void isDownloadFinish(boolean isNewVersion) { newVersion = isNewVersion; }
        @Override public void isDownloadError(int code) { error = code; }
    }

    private Outcome check() {
        Outcome outcome = new Outcome();
        CMPCheckUpdate.check(outcome, 10000, true);
        // Blocks until a finish or an error arrives, so every caller reads a settled Outcome.
        await(outcome::done);
        return outcome;
    }

    @Test
    public void changedPackagesAreFetchedAndUnpacked() throws Exception {
        rule.useServer("3.5.0", "");
        Outcome first = check();
        assertTrue(first.started);
        assertTrue(first.newVersion);
        File page = new File(FilePathUtils.getMoudle(rule.app, "52"), "index.html");
        assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("移动办公"));
        assertEquals("1.0.2", ServerAppInfoManager.getLocalApps().get(0).getVersion());
        // With no apps stored yet, the first request lists nothing.
        assertTrue(rule.server.last("/checkUpdate").bodyText().equals("[]"));

        // The second request reports the version stored by the first check, so the server has
        // nothing newer to send.
        Outcome second = check();
        assertFalse("nothing changed since", second.newVersion);
        assertTrue(rule.server.last("/checkUpdate").bodyText().contains("\"version\":\"1.0.2\""));
    }

    @Test
    public void movedServerIsFollowed() {
        // The server is set up at version 2.0.0 under /mobile_portal, but the check stores the
        // rule server's URL with version 3.5.0 and ends at the /rentedex path.
        rule.useServer("2.0.0", "/mobile_portal");
        Outcome outcome = check();
        assertTrue(outcome.newVersion);
        assertEquals(rule.server.url(), ServerInfoManager.getServerInfo().getServerurl());
        assertEquals("3.5.0", ServerInfoManager.getServerInfo().getServerVersion());
        assertEquals("/rentedex/api/appManager/checkUpdate", rule.server.last("/checkUpdate").path);
    }

    @Test
    public void unreachableServerReportsError13() {
        rule.useServer("3.5.0", "");
        // Stopping the server before the check means the listener hears error code 13 rather than
        // a finish.
        rule.server.stop();
        assertEquals(Integer.valueOf(13), check().error);
    }
}
