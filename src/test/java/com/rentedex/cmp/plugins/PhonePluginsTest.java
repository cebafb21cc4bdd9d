package com.rentedex.cmp.plugins;

import static com.rentedex.cmp.testing.AppTestRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.view.inputmethod.InputMethodManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.webkit.WebView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.testing.AppTestRule;
import com.rentedex.cmp.testing.Screens;
import com.rentedex.cmp.ui.serversite.ServerSiteCheckUtil;
import com.rentedex.cmp.ui.main.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** The device, phone, shell and calendar plugins, called as the main screen's page calls them (service, action, arguments). */
@RunWith(RobolectricTestRunner.class)
public class PhonePluginsTest {
    /**
     * Each test runs inside this rule and uses its server, app and helpers (useServer, logIn,
     * await).
     */
    @Rule public AppTestRule rule = new AppTestRule();
    /**
     * Built fresh for each test; its appView carries the plugin manager and the WebView in which
     * callbacks are evaluated.
     */
    private MainActivity main;

    @Before
    public void openMainScreen() {
        // Runs before the activity is built, so the screen starts against this server; version
        // 3.5.0 reappears as serverversion in the update check's query below.
        rule.useServer("3.5.0", "");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Synchronous form of a plugin call, returning the callback text to search. Calls whose answer
     * comes only after a dialog or a permission prompt go through getPluginManager().exec with
     * their own callback id instead.
     */
    private String call(String service, String action, String args) {
        return Screens.pluginCall(main, service, action, args);
    }

    @Test
    public void deviceInfoTellsThePlatformByServerVersion() {
        // The brand set on the build comes back under cnbrand in its local-language form, not as
        // the raw string.
        ShadowBuild.setBrand("Xiaomi");
        // The Android ID stored through Settings.Secure is expected back unchanged as uuid.
        android.provider.Settings.Secure.putString(rule.app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String answer = call("CMPDevicePlugin", "getDeviceInfo", "[]");
        assertTrue(answer, answer.contains(",true,"));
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
        // The validateversion request carries both versions as query parameters, client version
        // first.
        assertTrue(rule.server.last("/validateversion").query.contains("clientversion=4.1.4.1&serverversion=3.5.0"));

        // openDownloadUrl is checked only by the VIEW intent it starts for the given url.
        main.appView.getPluginManager().exec("CMPShellPlugin", "openDownloadUrl", "cb0", "[{\"url\":\"https://mobile-office.example/x.apk\"}]");
        Intent view = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://mobile-office.example/x.apk", view.getDataString());
    }

    /** The device calendar: its events and reminders, by id; calendar 3 is the one that takes events. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * A table appears here only after its first insert.
         */
        final Map<String, Map<Long, ContentValues>> tables = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Only the calendars URI gets this one-row cursor, so 3 is the only calendar id the
            // plugin can find; any other query gets null.
            MatrixCursor calendars = new MatrixCursor(new String[]{CalendarContract.Calendars._ID});
            calendars.addRow(new Object[]{3L});
            return uri.equals(CalendarContract.Calendars.CONTENT_URI) ? calendars : null;
        }

        /** Reminders by their event ("event_id=?"). */
        @Override
        public int delete(Uri uri, String s, String[] a) {
            // A missing table yields a throwaway empty map, so a delete before any insert removes
            // nothing and returns 0.
            Map<Long, ContentValues> table = tables.getOrDefault(uri.getPathSegments().get(0), new HashMap<>());
            int before = table.size();
            // Matches rows on the first selection argument alone, ignoring the selection text, and
            // returns how many rows were removed.
            table.values().removeIf(row -> a[0].equals(row.getAsString(CalendarContract.Reminders.EVENT_ID)));
            return before - table.size();
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Map<Long, ContentValues> table = tables.computeIfAbsent(uri.getPathSegments().get(0), k -> new HashMap<>());
            // An id is the table size plus one, so the first row in each table is 1, which the
            // test reads as get(1L).
            long id = table.size() + 1;
            // Stores a copy, so later changes to the caller's values do not reach the table.
            table.put(id, new ContentValues(values));
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            // Finds the row by the id at the end of the URI and merges the new values into it,
            // keeping columns that are not given; it always reports one row changed.
            ContentValues row = tables.get(uri.getPathSegments().get(0)).get(ContentUris.parseId(uri));
            row.putAll(values);
            return 1;
        }
    }

    @Test
    public void calendarSyncWritesTheServersArrangementsAndRefusedPermissionGives58002() throws Exception {
        // Registered under the calendar authority, so the plugin's CalendarContract URIs reach
        // this provider.
        CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        rule.logIn("zhangsan", "123456");
        Shadows.shadowOf(rule.app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        String config = "{\"autoSync\":true,\"immediateSync\":true,\"apps\":[\"meeting\"]}";
        // With immediateSync set, writeConfig syncs at once: it answers success, and the server's
        // one arrangement is already in the events table.
        String answer = call("CMPSchedulePlugin", "writeConfig", "[{\"data\":" + config + "}]");
        assertTrue(answer, answer.contains(",true,"));
        ContentValues event = calendar.tables.get("events").get(1L);
        assertEquals("周例会", event.getAsString(CalendarContract.Events.TITLE));
        // The start time in epoch milliseconds, as the server's arrangement gives it.
        assertEquals(1797818400000L, (long) event.getAsLong(CalendarContract.Events.DTSTART));
        // Filed under calendar 3, the only id the fake calendars query returns.
        assertEquals("the calendar that takes events", 3L, (long) event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        assertEquals(1, calendar.tables.get("events").size());
        // The event's reminder is row 1 of the reminders table, at 15 minutes.
        assertEquals(15L, (long) calendar.tables.get("reminders").get(1L).getAsLong(CalendarContract.Reminders.MINUTES));

        // A second sync with the same config must leave the events and reminders tables at one row
        // each.
        call("CMPSchedulePlugin", "writeConfig", "[{\"data\":" + config + "}]");
        assertEquals("a synced arrangement is updated, not added again", 1, calendar.tables.get("events").size());
        assertEquals("with one reminder", 1, calendar.tables.get("reminders").size());
        // The sync request to arrangetimes carries preSyncTime, the time of the previous sync.
        assertTrue(rule.server.last("/arrangetimes").bodyText().contains("preSyncTime"));
        answer = call("CMPSchedulePlugin", "readConfig", "[{}]");
        assertTrue(answer, answer.contains("immediateSync"));
        // A config without immediateSync or apps is answered with 58001.
        answer = call("CMPSchedulePlugin", "writeConfig", "[{\"data\":{\"autoSync\":true}}]");
        assertTrue("a sync the server refuses " + answer, answer.contains("58001"));
        // preSyncTime from the last accepted sync is kept, to show that the refused call did not
        // move it: the next sync must send the same value.
        String syncedBefore = new JSONObject(rule.server.last("/arrangetimes").bodyText()).getString("preSyncTime");
        call("CMPSchedulePlugin", "writeConfig", "[{\"data\":" + config + "}]");
        assertEquals("it keeps the last sync time", syncedBefore, new JSONObject(rule.server.last("/arrangetimes").bodyText()).getString("preSyncTime"));

        // With calendar permissions denied, readConfig goes through exec because its answer comes
        // only after the permission prompt is refused; 58002 then reaches the page as evaluated
        // JavaScript, which await polls for.
        Shadows.shadowOf(rule.app).denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        main.appView.getPluginManager().exec("CMPSchedulePlugin", "readConfig", "cbDenied", "[{}]");
        Screens.refusePermissions(rule);
        WebView page = (WebView) main.appView.getView();
        await(() -> String.valueOf(Shadows.shadowOf(page).getLastEvaluatedJavascript()).contains("58002"));
    }

    @Test
    public void callOpensTheDialerAndAnEmptyNumberIsRefused() {
        // A non-empty number starts the dialer with a tel: URI.
        String answer = call("CallPhone", "call", "[{\"phonenumber\":\"10086\"}]");
        assertTrue(answer, answer.contains(",true,"));
        Intent dial = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // An empty phonenumber is answered with 30002.
        answer = call("CallPhone", "call", "[{\"phonenumber\":\"\"}]");
        assertTrue(answer, answer.contains("30002"));
    }

    /** The device's contacts: Li Lei with one number. */
    public static class ContactsProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor people = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                people.addRow(new Object[]{"1", "李雷"});
                return people;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            // A number comes back only when the selection text is exactly CONTACT_ID=1, not bound
            // through selection args; any other selection gets an empty cursor.
            if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=1").equals(selection)) phones.addRow(new Object[]{"13800138000"});
            return phones;
        }
    }

    @Test
    public void smsContactLookupSaveContactAndSoftKeyboard() throws Exception {
        // Gives the page's view focus before the keyboard calls.
        Shadows.shadowOf(main).setCurrentFocus(main.appView.getView());
        InputMethodManager keyboard = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        main.appView.getPluginManager().exec("CMPDevicePlugin", "showSoftKeyboard", "cbShow", "[]");
        assertTrue(Shadows.shadowOf(keyboard).isSoftInputVisible());
        main.appView.getPluginManager().exec("CMPDevicePlugin", "hideSoftKeyboard", "cbHide", "[]");
        assertTrue(!Shadows.shadowOf(keyboard).isSoftInputVisible());
        // After hiding, isSoftKeyboardShow answers with [0] as its result.
        assertTrue(call("CMPDevicePlugin", "isSoftKeyboardShow", "[]").contains(",[0],"));
        // The SMS intent resolves only because this ResolveInfo is registered for smsto: with this
        // number; send to any other number finds no app and answers 30003.
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:10086"));
        ResolveInfo messages = new ResolveInfo();
        messages.activityInfo = new ActivityInfo();
        messages.activityInfo.packageName = "com.android.mms";
        messages.activityInfo.name = "ComposeMessageActivity";
        Shadows.shadowOf(rule.app.getPackageManager()).addResolveInfoForIntent(sms, messages);
        assertTrue(call("CallPhone", "send", "[{\"phonenumber\":\"10086\",\"message\":\"hi\"}]").contains(",true,"));
        Intent sent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("smsto:10086", sent.getDataString());
        // The message text travels in the sms_body extra.
        assertEquals("hi", sent.getStringExtra("sms_body"));
        assertTrue("no SMS app for this number", call("CallPhone", "send", "[{\"phonenumber\":\"95555\",\"message\":\"hi\"}]").contains("30003"));

        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Shadows.shadowOf(rule.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Looking up a name answers a list of phonenumber objects for the matching contact.
        String answer = call("CallPhone", "findPhoneNumber", "[{\"phonename\":\"李雷\"}]");
        assertTrue(answer, answer.contains("[[{\"phonenumber\":\"13800138000\"}]]"));
        WebView page = (WebView) main.appView.getView();
        // An unknown name is answered with 30002, the same code as an empty number for call.
        answer = call("CallPhone", "findPhoneNumber", "[{\"phonename\":\"韩梅梅\"}]");
        assertTrue("nobody of that name " + answer, answer.contains("30002"));
        // Refused READ_CONTACTS gives 30001, and only after the prompt is refused, hence exec and
        // await.
        Shadows.shadowOf(rule.app).denyPermissions(Manifest.permission.READ_CONTACTS);
        main.appView.getPluginManager().exec("CallPhone", "findPhoneNumber", "cbDenied", "[{\"phonename\":\"李雷\"}]");
        Screens.refusePermissions(rule);
        await(() -> String.valueOf(Shadows.shadowOf(page).getLastEvaluatedJavascript()).contains("30001"));

        // syncToLocal first shows a confirmation dialog, and only its save button leads on to the
        // system insert screen.
        main.appView.getPluginManager().exec("CMPTelPlugin", "syncToLocal", "cbSave",
                "[{\"name\":\"李雷\",\"mobilePhone\":\"13800138000\",\"officePhone\":\"010-1234\",\"imageData\":\"data:image/png;base64,AAEC\"}]");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Screens.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.tel_save)).performClick();
        // Runs the main looper so the work posted by the click starts the insert activity.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent insert = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("13800138000", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("010-1234", insert.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        // The photo goes in the first DATA row, decoded from the base64 part of the data URI.
        ContentValues photo = insert.<ContentValues>getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA).get(0);
        // The four base64 characters decode to three bytes.
        assertEquals(3, photo.getAsByteArray(ContactsContract.CommonDataKinds.Photo.PHOTO).length);
        // The page is told of the save with a true result under cbSave.
        assertTrue(Shadows.shadowOf(page).getLastEvaluatedJavascript().contains("\"cbSave\",true"));

    }
}
