/*
 * Robolectric tests of the app's start that go past the login form. Each test drives the screens
 * through the Screens helpers against the preset server that AppTestRule runs. Several tests then
 * check what the first login left behind: the stored user and token, the offline contacts, the
 * push quiet hours, and the per-user H5 database. The server must be started, and changed if
 * needed, before the first Screens call, because Screens.start only starts a server when none is
 * running.
 */
package com.rentedex.cmp.ui;

import static com.rentedex.cmp.testing.AppTestRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.google.gson.JsonObject;
import com.rentedex.cmp.R;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_offlinecontact.db.OffContactDaoImp;
import com.rentedex.cmp.lib_offlinecontact.service.OffContactService;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.manager.app.db.HtmlDataBaseHelper;
import com.rentedex.cmp.testing.AppTestRule;
import com.rentedex.cmp.testing.Screens;
import com.rentedex.cmp.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule public AppTestRule rule = new AppTestRule();

    @Test
    public void accountLoginFromTheStartReachesTheMainScreen() throws Exception {
        LoadActivity load = Screens.launch(rule).get();
        Screens.logIn(load, "zhangsan", "123456");
        assertEquals(MainActivity.class.getName(), Screens.started(rule, MainActivity.class).getComponent().getClassName());
        // The stored user ID is the one the preset server returned for this account, so the
        // login's answer reached the user store.
        assertEquals("5001000000000000001", CMPUserInfoManager.getUserInfo().getUserID());
        assertTrue(CookieManager.isTokenOk());
    }

    /**
     * User ID the preset server gives the account that Screens.logInToMain logs in; used to look
     * up its message settings and to build its H5 database name.
     */
    private static final String ZHANGSAN = "5001000000000000001";

    @Test
    public void theMainScreensStartFetchesTheOfflineContactsAndThePushSettings() throws Exception {
        // Started here so the settings below are edited on the same server object that
        // Screens.start then reuses instead of replacing.
        rule.startPresetServer();
        JsonObject settings = rule.presetServer.messageSettings(ZHANGSAN);
        settings.addProperty("startDate", "08:00");
        settings.addProperty("endDate", "18:00");
        settings.addProperty("mute", "1");
        // The settings must be set before this login, because the main screen's start fetches
        // them.
        Screens.logInToMain(rule);

        // Robolectric records the service start but does not run the service, so the test takes
        // the intent and starts the service by hand.
        Intent contacts = Shadows.shadowOf(rule.app).getNextStartedService();
        assertEquals(OffContactService.class.getName(), contacts.getComponent().getClassName());
        Robolectric.buildService(OffContactService.class, contacts).startCommand(0, 1);
        OffContactDaoImp dao = new OffContactDaoImp(rule.app);
        // The contact list is fetched in the background, so the test polls the database for the
        // expected member under the organisation ID.
        await(() -> !dao.queryMemberByName("6001000000000000001", "李四").isEmpty());
        assertEquals("true", LocalDataUtile.getDataForKey("isInit", false));

        SharedPreferences im = rule.app.getSharedPreferences("rong_notification", Context.MODE_PRIVATE);
        // The times map across: endDate 18:00 becomes quietStart and startDate 08:00 becomes
        // quietEnd, so the quiet span is the time outside the push window.
        await(() -> "18:00".equals(im.getString("quietStart", null)));
        assertEquals("08:00", im.getString("quietEnd", null));
        assertEquals("1", LocalDataUtile.getDataForKey("multi_device_mute", true, true));
    }

    @Test
    public void aLostSessionLeadsFromTheDialogBackToTheLoginForm() throws Exception {
        MainActivity main = Screens.logInToMain(rule).get();
        // From here the server answers as if the login's session had expired, so the next plugin
        // request meets a lost session.
        rule.presetServer.dropSessions();
        // The plugin is called through the plugin manager with a fixed callback ID; the test waits
        // for the dialog and does not read the plugin's answer.
        main.appView.getPluginManager().exec("SignaturePlugin", "initSignatureData", "cb1",
                "[{\"signatureListUrl\":\"https://mobile-office.example:8443/rentedex/rest/signet/list\"}]");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The negative button is the one that sends the user back to the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();

        Intent login = Screens.started(rule, LoadActivity.class);
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class, login).setup().get();
        await(() -> Screens.texts(load).contains("账号登录") && load.findViewById(R.id.rl_main_bg).getVisibility() != View.VISIBLE);
    }

    /**
     * Opens the H5 database that is named after server S1 and this user, and returns the version
     * stored for appId, or null when no row matches. The cursor closes first through
     * try-with-resources; the database closes in finally.
     */
    private String appVersionInH5Database(String appId) {
        String name = "serverId_S1_userId_" + ZHANGSAN + "_v201705262";
        SQLiteDatabase db = new HtmlDataBaseHelper(rule.app, name, null).getReadableDatabase();
        try (Cursor c = db.rawQuery("select version from appListTable where appId=?", new String[]{appId})) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    @Test
    public void anOlderServersH5DatabaseHoldsTheAppListOfThisLogin() throws Exception {
        // A 2.5.0 server is the older kind whose app list this login writes into the H5 database.
        rule.startPresetServer().setServerInfo("version", "2.5.0");
        Screens.logInToMain(rule).pause().stop().destroy();
        assertEquals("1.0.2", appVersionInH5Database("52"));

        // Raising the app's version on the server shows whether the next start's work rewrites the
        // stored row.
        rule.presetServer.setAppVersion("52", "1.0.3");
        Screens.start(rule, Screens.launcher(rule));
        Screens.started(rule, MainActivity.class);
        // The next start logs in with its kept token and opens the main screen while the login's work goes on.
        await(() -> "1.0.3".equals(appVersionInH5Database("52")));
    }
}
