package com.rentedex.cmp.plugins;

import static com.rentedex.cmp.testing.AppTestRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.webkit.WebView;

import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.testing.AppTestRule;
import com.rentedex.cmp.testing.Screens;
import com.rentedex.cmp.ui.serversite.ServerSiteCheckUtil;
import com.rentedex.cmp.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;

import java.util.HashMap;
import java.util.Map;

/** The device, phone, shell and calendar plugins, called as the main screen's page calls them (service, action, arguments). */
@RunWith(RobolectricTestRunner.class)
public class PhonePluginsTest {
    @Rule public AppTestRule rule = new AppTestRule();
    private MainActivity main;

    @Before
    public void openMainScreen() {
        rule.useServer("3.5.0", "");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The page's call; returns what cordova.callbackFromNative handed back to the page. */
    private String call(String service, String action, String args) {
        String callbackId = "cb" + (++calls);
        main.appView.getPluginManager().exec(service, action, callbackId, args);
        WebView page = (WebView) main.appView.getView();
        String[] js = new String[1];
        await(() -> (js[0] = Shadows.shadowOf(page).getLastEvaluatedJavascript()) != null && js[0].contains("\"" + callbackId + "\""));
        return js[0];
    }

    private int calls;

    @Test
    public void deviceInfoTellsThePlatformByServerVersion() {
        ShadowBuild.setBrand("Xiaomi");
        android.provider.Settings.Secure.putString(rule.app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String answer = call("CMPDevicePlugin", "getDeviceInfo", "[]");
        assertTrue(answer, answer.startsWith("cordova.callbackFromNative(\"cb1\",true"));
        assertTrue(answer, answer.contains("\"platform\":\"android\""));
        assertTrue(answer, answer.contains("\"cnbrand\":\"小米\""));
        assertTrue(answer, answer.contains("\"uuid\":\"9774d56d682e549c\""));
    }

    @Test
    public void shellTellsItsVersionAndAsksTheUpdateServer() throws Exception {
        String answer = call("CMPShellPlugin", "version", "[{}]");
        assertTrue(answer, answer.contains("\"value\":\"4.1.4.1\"") && answer.contains("\"build\":\"2026-12-17\""));

        String env = OkHttpRequestUtil.getSyncString(rule.server.url() + "/rentedex/api/verification/checkEnv", 5000);
        ServerInfoManager.setServerInfo(ServerSiteCheckUtil.getServerBeanFromResult("http", "127.0.0.1",
                String.valueOf(rule.server.port()), null, env));
        answer = call("CMPShellPlugin", "checkVersion", "[{}]");
        assertTrue(answer, answer.contains("\"msgcode\":4") && answer.contains("\"lastversion\":\"4.1.5\""));
        assertTrue("the download address decrypted " + answer, answer.replace("\\/", "/").contains("https://mobile-office.example/download/cmp-4.1.5.apk"));
        assertTrue(rule.server.last("/validateversion").query.contains("clientversion=4.1.4.1&serverversion=3.5.0"));

        main.appView.getPluginManager().exec("CMPShellPlugin", "openDownloadUrl", "cb0", "[{\"url\":\"https://mobile-office.example/x.apk\"}]");
        Intent view = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://mobile-office.example/x.apk", view.getDataString());
    }

    /** The device calendar: its events and reminders, by id. */
    public static class CalendarProvider extends ContentProvider {
        final Map<String, Map<Long, ContentValues>> tables = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Map<Long, ContentValues> table = tables.computeIfAbsent(uri.getPathSegments().get(0), k -> new HashMap<>());
            long id = table.size() + 1;
            table.put(id, new ContentValues(values));
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            ContentValues row = tables.get(uri.getPathSegments().get(0)).get(ContentUris.parseId(uri));
            row.putAll(values);
            return 1;
        }
    }

    @Test
    public void calendarSyncWritesTheServersArrangementsAndRefusedPermissionGives58002() throws Exception {
        CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        rule.logIn("zhangsan", "123456");
        Shadows.shadowOf(rule.app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        String config = "{\"autoSync\":true,\"immediateSync\":true,\"apps\":[\"meeting\"]}";
        String answer = call("CMPSchedulePlugin", "writeConfig", "[{\"data\":" + config + "}]");
        assertTrue(answer, answer.contains(",true,"));
        ContentValues event = calendar.tables.get("events").get(1L);
        assertEquals("周例会", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals(1797818400000L, (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(1, calendar.tables.get("events").size());
        assertEquals(15L, (long) calendar.tables.get("reminders").get(1L).getAsLong(CalendarContract.Reminders.MINUTES));

        call("CMPSchedulePlugin", "writeConfig", "[{\"data\":" + config + "}]");
        assertEquals("a synced arrangement is updated, not added again", 1, calendar.tables.get("events").size());
        assertTrue(rule.server.last("/arrangetimes").bodyText().contains("preSyncTime"));
        answer = call("CMPSchedulePlugin", "readConfig", "[{}]");
        assertTrue(answer, answer.contains("immediateSync"));

        Shadows.shadowOf(rule.app).denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        main.appView.getPluginManager().exec("CMPSchedulePlugin", "readConfig", "cbDenied", "[{}]");
        Screens.refusePermissions(rule);
        WebView page = (WebView) main.appView.getView();
        await(() -> String.valueOf(Shadows.shadowOf(page).getLastEvaluatedJavascript()).contains("58002"));
    }

    @Test
    public void callOpensTheDialerAndAnEmptyNumberIsRefused() {
        String answer = call("CallPhone", "call", "[{\"phonenumber\":\"10086\"}]");
        assertTrue(answer, answer.contains(",true,"));
        Intent dial = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        answer = call("CallPhone", "call", "[{\"phonenumber\":\"\"}]");
        assertTrue(answer, answer.contains("30002"));
    }
}
