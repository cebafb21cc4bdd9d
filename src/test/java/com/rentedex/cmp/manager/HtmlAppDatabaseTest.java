/*
 * Checks that SynDataToHtmlUtile keeps an app list in a per-user SQLite database that H5 pages
 * read. The database file name is built from the current user's server id and user id, so the user
 * has to be set before initHtmlDataBase. Two syncs run in a row, and then each app's row is read
 * back through HtmlDataBaseHelper.
 */
package com.rentedex.cmp.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentedex.cmp.manager.app.db.HtmlDataBaseHelper;
import com.rentedex.cmp.manager.app.db.SynDataToHtmlUtile;
import com.rentedex.cmp.manager.app.entity.ServerAppinfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.testing.AppTestRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The app list older servers' H5 pages read from their own database. */
@RunWith(RobolectricTestRunner.class)
public class HtmlAppDatabaseTest {
    @Rule public AppTestRule rule = new AppTestRule();

    /**
     * Builds an app record with a fixed bizMenuId of "0", and a bundle name and app name derived
     * from the id.
     */
    static ServerAppinfo app(String id, String type, int sort, String version) {
        ServerAppinfo info = new ServerAppinfo();
        info.setAppId(id);
        info.setAppType(type);
        info.setBizMenuId("0");
        info.setBundleName("b" + id);
        info.setAppName("app " + id);
        info.setVersion(version);
        info.setSortNum(sort);
        return info;
    }

    private String[] row(SQLiteDatabase db, String appId) {
        // Returns version, appStatus and isDelete of the first matching row as strings; the cursor
        // is closed by try-with-resources.
        try (Cursor c = db.rawQuery("select version, appStatus, isDelete from appListTable where appId=?", new String[]{appId})) {
            c.moveToFirst();
            return new String[]{c.getString(0), c.getString(1), c.getString(2)};
        }
    }

    @Test
    public void appListIsAddedUpdatedAndMarkedRemoved() {
        rule.useServer("2.5.0", "/mobile_portal");
        UserInfo user = new UserInfo();
        user.setServerID("S1");
        user.setUserID("u9");
        // Must come before initHtmlDataBase, which names the file from server id S1 and user id
        // u9.
        CMPUserInfoManager.setUserInfo(user, true);
        SynDataToHtmlUtile.initHtmlDataBase();
        String name = "serverId_S1_userId_u9_v201705262";
        assertTrue(rule.app.getDatabasePath(name).exists());

        SynDataToHtmlUtile.synAppListToHtml_160(Arrays.asList(app("1", "default", 1, "1.0"), app("2", "biz", -1, "1.0"), app("3", "third", 2, "1.0")));
        // The second list raises app 1 to 1.1, keeps app 2 and leaves out app 3.
        SynDataToHtmlUtile.synAppListToHtml_160(Arrays.asList(app("1", "default", 1, "1.1"), app("2", "biz", -1, "1.0")));

        SQLiteDatabase db = new HtmlDataBaseHelper(rule.app, name, null).getReadableDatabase();
        // App 1 has sortNum 1 and reads status 1, while app 2, sent with sortNum -1, reads status
        // 0.
        assertEquals(Arrays.asList("1.1", "1", "0"), Arrays.asList(row(db, "1")));
        assertEquals(Arrays.asList("1.0", "0", "0"), Arrays.asList(row(db, "2")));
        // App 3 is missing from the latest list, yet its row stays with appStatus -1 and isDelete
        // 1 instead of being removed.
        assertEquals(Arrays.asList("1.0", "-1", "1"), Arrays.asList(row(db, "3")));
        db.close();
    }
}
