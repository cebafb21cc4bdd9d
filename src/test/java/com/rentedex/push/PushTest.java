/*
 * Tests for the push layer: vendor tokens, the page plugin's token, registration,
 * tapped-notification and settings calls, settings passed to a callback from the page or the
 * server, notifications for pushed messages and the HMS check. setUp points the app at the fake
 * server, logs a user in, registers the push context and starts a plain Activity whose controller
 * a test can stop to take the app off screen. The brand set through ShadowBuild decides which
 * vendor path CmpPushManager takes. The fake server keys device registrations and message settings
 * by the user's ID.
 */
package com.rentedex.push;

import static com.rentedex.cmp.testing.AppTestRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.plugins.push.CmpPushContextImpl;
import com.rentedex.cmp.testing.AppTestRule;
import com.rentedex.cmp.testing.PageWebView;
import com.rentedex.cmp.testing.Screens;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.push.manager.CMPHuaweiConnectManager;
import com.rentedex.push.utiles.PushUtile;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule public AppTestRule rule = new AppTestRule();
    /**
     * Kept so the notification test can pause and stop the screen, which takes the app off screen.
     */
    private org.robolectric.android.controller.ActivityController<Activity> screen;
    private Activity activity;
    /**
     * Its user ID keys the server's records for device registration and message settings.
     */
    private UserInfo user;

    /** The Huawei launcher's badge provider, as the device has it. */
    public static class HuaweiLauncher extends ContentProvider {
        /**
         * Static because Robolectric creates the provider; volatile because it may be written on
         * another thread than the test's. It is not reset between tests in this class.
         */
        static volatile Bundle lastBadge;

        /**
         * Only "change_badge" is recorded, with its extras; every call returns null.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            if ("change_badge".equals(method)) lastBadge = extras;
            return null;
        }

        /**
         * The remaining members are stubs that a ContentProvider subclass must have.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        rule.useServer("3.5.0", "");
        user = rule.logIn("zhangsan", "123456");
        // The push context is registered before any CmpPushManager call in the tests.
        CmpPushManager.registerPushContext(CmpPushContextImpl.getInstance());
        // A plain Activity is the context for calls that need an activity.
        screen = Robolectric.buildActivity(Activity.class).setup();
        activity = screen.get();
    }

    private JSONObject tokenOn(String brand) throws Exception {
        // Brand and manufacturer are both set because either may pick the vendor.
        ShadowBuild.setBrand(brand);
        ShadowBuild.setManufacturer(brand);
        PageWebView page = new PageWebView(activity);
        // PageWebView records the plugin result, so the test waits on page.result rather than on
        // JavaScript.
        CmpPushManager.getRemoteNotificationToken(activity, new JSONObject().put("useReceive", true), new CallbackContext("c1", page));
        await(() -> page.result != null);
        // getStatus returns an int, hence the comparison with the ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), page.result.getStatus());
        return (JSONObject) page.result.getMessageObject();
    }

    private void installHms(long versionCode) {
        PackageInfo hms = new PackageInfo();
        hms.packageName = "com.huawei.hwid";
        // The test fakes the presence of the package and its version code.
        hms.setLongVersionCode(versionCode);
        Shadows.shadowOf(rule.app.getPackageManager()).installPackage(hms);
    }

    @Test
    public void eachVendorHandsItsTokenToTheApp() throws Exception {
        JSONObject xiaomi = tokenOn("Xiaomi");
        assertEquals("xiaomi", xiaomi.getJSONArray("platforms").getString(0));
        assertEquals(PushUtile.getPushToken().getXiaomi(), xiaomi.getJSONObject("tokens").getString("xiaomi"));

        // A version this high passes the HMS check; the stop test uses 1000 to fail it.
        installHms(30000000);
        assertTrue(tokenOn("HUAWEI").getJSONObject("tokens").getString("huawei").startsWith("hw"));
        assertTrue(tokenOn("OPPO").getJSONObject("tokens").getString("oppo").startsWith("OPPO_"));
        assertTrue(tokenOn("vivo").getJSONObject("tokens").getString("vivo").startsWith("vivo"));
    }

    @Test
    public void aPageGetsTheTokenRegistersReadsATappedNotificationOnceAndSetsTheReminders() throws Exception {
        ShadowBuild.setBrand("Xiaomi");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen's start applies the server's reminder settings first, which drops the tokens kept before.
        await(() -> "00:00".equals(PushUtile.getPushTipParm(rule.app).getStartReceiveTime()));
        // They are kept before the tokens are dropped: that ends too before the page asks.
        long settled = System.currentTimeMillis() + 500;
        // A fixed half-second pause: the condition turns true only once the clock passes settled.
        await(() -> System.currentTimeMillis() > settled);
        String token = Screens.pluginCall(main, "CMPPushPlugin", "getRemoteNotificationToken", "[{\"useReceive\":true}]");
        assertTrue(token, token.contains(PushUtile.getPushToken().getXiaomi()));
        Screens.pluginCall(main, "CMPPushPlugin", "registerRemoteNotification", "[]");
        // Registration reaches the fake server asynchronously, keyed by the user's ID.
        await(() -> rule.server.pushDevice(user.getUserID()) != null);
        JsonDevice device = new JsonDevice(rule.server.pushDevice(user.getUserID()).toString());
        assertEquals(PushUtile.getPushToken().getXiaomi(), device.token("xiaomi"));
        assertEquals("xiaomi", device.json.optString("deviceFirm"));

        // The user taps a notification: the app opens with its options, which the page reads once.
        MiPushMessage message = new MiPushMessage();
        message.setNotified(true);
        // appData is itself a JSON string inside the content, holding appId 52.
        message.setContent("{\"messageId\":\"m-9\",\"appData\":\"{\\\"appId\\\":\\\"52\\\"}\"}");
        rule.app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(rule.app.getPackageName())
                .putExtra(PushMessageReceiver.KEY_MESSAGE, message));
        // Receiving the tapped message starts LoadActivity, which is built so it passes the
        // options on.
        Robolectric.buildActivity(LoadActivity.class, Screens.started(rule, LoadActivity.class)).setup();
        assertTrue(Screens.pluginCall(main, "CMPPushPlugin", "getRemoteNotification", "[]").contains("\"appId\":\"52\""));
        // The second read gets false because the first one consumed the options.
        assertTrue("read once", Screens.pluginCall(main, "CMPPushPlugin", "getRemoteNotification", "[]").contains(",false,"));

        // Reminders off: the IM does not disturb; a setting without soundRemind is read as it is.
        Screens.pluginCall(main, "CMPPushPlugin", "setPushConfig", "[{\"soundRemind\":true,\"useReceive\":false}]");
        // soundRemind true with useReceive false switches on the IM's do-not-disturb preference
        // and stores receiving as off.
        assertTrue(rule.app.getSharedPreferences("rong_notification", Context.MODE_PRIVATE).getBoolean("doNotDisturb", false));
        assertFalse(PushUtile.getPushTipParm(rule.app).isUseReceive());
        // Without soundRemind, the call still succeeds and useReceive is stored as given.
        assertTrue(Screens.pluginCall(main, "CMPPushPlugin", "setPushConfig", "[{\"useReceive\":true}]").contains(",true,"));
        assertTrue(PushUtile.getPushTipParm(rule.app).isUseReceive());

        Screens.pluginCall(main, "CMPPushPlugin", "setMuteConfigToServer", "[{\"mute\":true}]");
        // The server stores mute true as the string "1".
        await(() -> "1".equals(rule.server.messageSettings(user.getUserID()).get("mute").getAsString()));
    }

    /** The registration body the server got. */
    static class JsonDevice {
        final JSONObject json;

        /**
         * A parse failure fails the test as an AssertionError with the cause attached.
         */
        JsonDevice(String text) {
            try {
                json = new JSONObject(text);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        String token(String vendor) {
            // optString gives an empty string for a vendor without a token.
            return json.optJSONObject("registerNumber").optString(vendor);
        }
    }

    /** What the settings callback was told. */
    static class Settings implements CmpPushManager.RongCallback {
        /**
         * Volatile because the callbacks may run on another thread while the test waits.
         */
        volatile String quietStart;
        volatile String quietEnd;
        volatile boolean doNotDisturb;

        @Override public void setNotiQuietHours(String startTime, String endTime) { quietStart = startTime; quietEnd = endTime; }
        @Override public void setDoNotDisturb() { doNotDisturb = true; }
    }

    @Test
    public void settingsComeFromThePageAndTheServer() throws Exception {
        Settings page = new Settings();
        CmpPushManager.setPushConfig(rule.app, new JSONObject().put("soundRemind", "1").put("useReceive", "1")
                .put("startReceiveTime", "08:00").put("endReceiveTime", "20:00"), page);
        // Quiet hours are the complement of receiving hours: receiving from 08:00 to 20:00 gives
        // quiet hours from 20:00 to 08:00.
        assertEquals("20:00", page.quietStart);
        assertEquals("08:00", page.quietEnd);

        rule.server.messageSettings(user.getUserID()).addProperty("startDate", "09:00");
        rule.server.messageSettings(user.getUserID()).addProperty("endDate", "18:00");
        Settings fromServer = new Settings();
        CmpPushManager.getRemotePushConfig(rule.app, fromServer);
        await(() -> fromServer.quietStart != null);
        // Likewise, the server's 09:00 to 18:00 gives quiet hours starting at 18:00.
        assertEquals("18:00", fromServer.quietStart);
        assertEquals("0", LocalDataUtile.getDataForKey("multi_device_mute", true, true));

        rule.server.setServerInfo("version", "1.5.0");
        rule.useServer("1.5.0", "/mobile_portal");
        // Against server version 1.5.0, a main switch of "0" is expected to end in
        // setDoNotDisturb.
        rule.server.messageSettings(user.getUserID()).addProperty("mainSwitch", "0");
        Settings oldServer = new Settings();
        CmpPushManager.getRemotePushConfig(rule.app, oldServer);
        await(() -> oldServer.doNotDisturb);
    }

    private void push(String messageId) {
        MiPushMessage message = new MiPushMessage();
        message.setTitle("待办");
        message.setDescription("你有一条新待办");
        message.setContent("{\"messageId\":\"" + messageId + "\",\"appId\":\"1\"}");
        rule.app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(rule.app.getPackageName())
                .putExtra(PushMessageReceiver.KEY_MESSAGE, message));
        await(() -> true);
    }

    private int notifications() {
        NotificationManager nm = (NotificationManager) rule.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Counts every notification the shadow manager holds.
        return Shadows.shadowOf(nm).getAllNotifications().size();
    }

    @Test
    public void pushedMessagesNotifyWhenTheRulesAllow() throws Exception {
        push("m-0");
        // The setUp screen is still resumed, so the app counts as on screen.
        assertEquals("not while the app is on screen", 0, notifications());
        ShadowBuild.setBrand("HUAWEI");
        ShadowBuild.setManufacturer("HUAWEI");
        // Registering under the launcher's authority lets badge calls reach HuaweiLauncher.
        Robolectric.setupContentProvider(HuaweiLauncher.class, "com.huawei.android.launcher.settings");
        // Receiving from 00:00 to 23:59 keeps the hours out of the way.
        CmpPushManager.setPushConfig(rule.app, new JSONObject().put("soundRemind", "1").put("useReceive", "1")
                .put("startReceiveTime", "00:00").put("endReceiveTime", "23:59"), new Settings());
        screen.pause().stop();

        push("m-1");
        assertEquals(1, notifications());
        // The badge number is the count of notifications shown.
        assertEquals(1, HuaweiLauncher.lastBadge.getInt("badgenumber"));
        push("m-1");
        assertEquals("a repeat is not notified", 1, notifications());

        // A Huawei-format payload, with its messageId inside options.
        byte[] hms = "{\"title\":\"会议\",\"description\":\"九点开会\",\"options\":{\"messageId\":\"m-2\"}}".getBytes(StandardCharsets.UTF_8);
        rule.app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").setPackage(rule.app.getPackageName())
                .putExtra("msg_data", hms));
        await(() -> true);
        assertEquals(2, notifications());
        assertEquals(2, HuaweiLauncher.lastBadge.getInt("badgenumber"));

        CmpPushManager.setPushConfig(rule.app, new JSONObject().put("soundRemind", "1").put("useReceive", "0"), new Settings());
        push("m-3");
        assertEquals("receiving switched off", 2, notifications());
        // The window opens one hour from now and closes two hours from now; at 10:15 it runs from
        // 11:15 to 12:15, so the current time falls outside it.
        String now = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(System.currentTimeMillis() + 3600_000));
        String later = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(System.currentTimeMillis() + 7200_000));
        CmpPushManager.setPushConfig(rule.app, new JSONObject().put("soundRemind", "1").put("useReceive", "1")
                .put("startReceiveTime", now).put("endReceiveTime", later), new Settings());
        push("m-4");
        assertEquals("outside the receiving hours", 2, notifications());
    }

    @Test
    public void outdatedHmsIsOfferedItsUpdateAndStoppingClearsTokens() throws Exception {
        ShadowBuild.setBrand("huawei");
        installHms(1000);
        // With HMS at version 1000, the check returns true and starts the resolution screen for a
        // result.
        assertTrue(CMPHuaweiConnectManager.checkHuaweiService(activity));
        await(() -> Shadows.shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(CMPHuaweiConnectManager.REQUEST_HMS_RESOLVE_ERROR,
                Shadows.shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // A token is fetched first so that stopPushWork has one to clear.
        tokenOn("Xiaomi");
        assertNotNull(PushUtile.getPushToken());
        CmpPushManager.stopPushWork(rule.app);
        assertNull(PushUtile.getPushToken());
    }
}
