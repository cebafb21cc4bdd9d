/*
 * Robolectric tests of the login screen's ways in. Covered: server setup, Mokey scan, SMS code
 * with a cloud directory lookup, org code on the newer form, stored token, links from other apps,
 * device binding, privacy consent and refused permissions. Each test acts through Screens and
 * local helpers, then checks what the fake servers recorded, the toast shown, the next started
 * intent and the stored ServerInfoManager record. Servers that a test changes must be started
 * before the launch, which otherwise starts a default preset server.
 */
package com.rentedex.cmp.ui;

import static com.rentedex.cmp.testing.AppTestRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.plugins.barcode.BarcodeScanActivity2;
import com.rentedex.cmp.testing.AppTestRule;
import com.rentedex.cmp.testing.Screens;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.serversite.ServerSiteActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    @Rule public AppTestRule rule = new AppTestRule();

    @Test
    public void serverSiteKeepsAServerThatAnswers() throws Exception {
        LoadActivity load = Screens.launch(rule).get();
        ServerSiteActivity screen = openServerSite(load).get();

        ((EditText) screen.findViewById(R.id.et_server_address)).setText("nowhere.invalid:8443");
        // An address that cannot resolve must leave an error text and keep the screen's result
        // RESULT_CANCELED.
        screen.findViewById(R.id.btn_server_save).performClick();
        await(() -> ((TextView) screen.findViewById(R.id.tv_server_error)).length() > 0);
        assertEquals(ServerSiteActivity.RESULT_CANCELED, Shadows.shadowOf(screen).getResultCode());

        // Clearing the stored server means the S1 checks below can pass only if the second save
        // wrote them.
        ServerInfoManager.setServerInfo(null);
        ((EditText) screen.findViewById(R.id.et_server_address)).setText("mobile-office.example:8443");
        screen.findViewById(R.id.btn_server_save).performClick();
        await(() -> screen.isFinishing());
        assertEquals(ServerSiteActivity.RESULT_SERVER_CHANGED, Shadows.shadowOf(screen).getResultCode());
        assertEquals("S1", ServerInfoManager.getServerInfo().getServerID());
        assertEquals("https://mobile-office.example:8443", ServerInfoManager.getServerInfo().getServerurl());
    }

    /**
     * Set inside an await lambda, which cannot assign a local, so the request is kept in a field.
     */
    private ShadowActivity.IntentForResult siteRequest;

    /** "设置服务器" on the login form opens the server-site screen. */
    private ActivityController<ServerSiteActivity> openServerSite(LoadActivity load) {
        Screens.findText(load.getWindow().getDecorView(), "设置服务器").performClick();
        // Each call takes the next started-for-result request off the shadow's queue, so an
        // earlier request cannot be read twice.
        await(() -> (siteRequest = Shadows.shadowOf(load).getNextStartedActivityForResult()) != null);
        assertEquals(ServerSiteActivity.class.getName(), siteRequest.intent.getComponent().getClassName());
        return Robolectric.buildActivity(ServerSiteActivity.class, siteRequest.intent).setup();
    }

    /** The code the user scans on the Mokey tab; the toast the login screen then shows. */
    private String scanOnMokeyTab(LoadActivity load, String code) {
        // Tapping scan starts the scanner for a result. The code is typed into the scanner's
        // field, its result is passed back to the login screen, and the toast that follows is
        // returned.
        load.findViewById(R.id.tv_login_mokey_scan).performClick();
        ShadowActivity.IntentForResult[] scan = new ShadowActivity.IntentForResult[1];
        await(() -> (scan[0] = Shadows.shadowOf(load).getNextStartedActivityForResult()) != null);
        BarcodeScanActivity2 scanner = Robolectric.buildActivity(BarcodeScanActivity2.class, scan[0].intent).setup().get();
        ((EditText) scanner.findViewById(R.id.et_scan_result)).setText(code);
        scanner.findViewById(R.id.btn_scan_done).performClick();
        // Clearing old toasts makes the await below wait for the toast this scan causes, not an
        // earlier one.
        ShadowToast.reset();
        // The scanner's own result code and intent are delivered as the login screen's activity
        // result, as the system would after the scanner finishes.
        Shadows.shadowOf(load).receiveResult(scan[0].intent, Shadows.shadowOf(scanner).getResultCode(), Shadows.shadowOf(scanner).getResultIntent());
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void mokeyIsActivatedByScanningItsCodeForTheAccount() throws Exception {
        LoadActivity load = Screens.launch(rule).get();
        Screens.findText(load.getWindow().getDecorView(), "Mokey登录").performClick();
        await(() -> load.findViewById(R.id.tv_login_mokey_scan).getVisibility() == View.VISIBLE);
        ((EditText) load.findViewById(R.id.et_login_account)).setText("zhangsan");
        // The first code's qrData must appear in the /mokey/op request body, showing the scan
        // reached the server with the account typed above.
        assertEquals(load.getString(R.string.app_mokey_activate_reset_success), scanOnMokeyTab(load, "{\"opType\":\"4\",\"qrData\":\"K-7Q2\"}"));
        assertTrue(rule.presetServer.last("/mokey/op").bodyText().contains("K-7Q2"));
        Thread.sleep(600); // a second tap within half a second counts as the first
        // A second code with another opType gives a different toast.
        assertEquals(load.getString(R.string.app_mokey_m3_login_scan), scanOnMokeyTab(load, "{\"opType\":\"2\",\"qrData\":\"x\"}"));

        // The active key logs the account in without its password.
        Screens.tapLogin(load);
        assertNotNull(Screens.started(rule, MainActivity.class));
        // The key login is told apart from a password login by mokey_m3 in the recorded body.
        assertTrue(rule.presetServer.last("/api/verification/login").bodyText().contains("mokey_m3"));
    }

    @Test
    public void phoneLoginBySmsCodeFindsTheUsersServerInTheCloudDirectory() throws Exception {
        // The directory must be up before the launch so the phone tab's lookup has a server to
        // ask.
        rule.startDirectories();
        LoadActivity load = Screens.launch(rule).get();
        Screens.findText(load.getWindow().getDecorView(), "手机号登录").performClick();
        await(() -> load.findViewById(R.id.tv_login_get_verify) != null && load.findViewById(R.id.tv_login_get_verify).isShown());
        // A number neither server knows, and that the cloud directory does not list.
        smsLogin(load, "13900000009");
        // The unknown number makes the app ask the directory's /open/ip.
        await(() -> rule.directories.last("/open/ip") != null);
        // The cloud does not list it either: the login's own refusal is what the user reads.
        await(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The branch server never saw a login for this number.
        assertNull(rule.branchServer.last("/api/verification/login"));

        // This number is listed in the directory, so the login moves to the branch server.
        smsLogin(load, "13800000003");
        // The preset server does not know the number: the cloud directory names the branch company's server.
        assertNotNull(Screens.started(rule, MainActivity.class));
        assertEquals("S2", ServerInfoManager.getServerInfo().getServerID());
        // The directory request carries the phone number, and the branch login is sent with
        // login_type 2.
        assertTrue(rule.directories.last("/open/ip").bodyText().contains("13800000003"));
        assertTrue(rule.branchServer.last("/api/verification/login").bodyText().contains("\"login_type\":2"));
    }

    /** On the phone tab: the number, "获取验证码", the code the phone got, then "登录". */
    private void smsLogin(LoadActivity load, String phone) {
        ((EditText) load.findViewById(R.id.et_login_account)).setText(phone);
        load.findViewById(R.id.tv_login_get_verify).performClick();
        // The preset server records the code it sends; until the request arrives the lookup is
        // null, so the test polls before typing it.
        await(() -> rule.presetServer.sentCode(phone) != null);
        ((EditText) load.findViewById(R.id.et_login_verify)).setText(rule.presetServer.sentCode(phone));
        Screens.tapLogin(load);
    }

    @Test
    public void newLoginFormOpensTheForgetPasswordPageAndLogsInByOrgCode() throws Exception {
        // All servers report 4.1.0, so after the server is saved the next start uses the newer
        // form.
        rule.startPresetServer().setServerInfo("version", "4.1.0");
        rule.startDirectories();
        rule.branchServer.setServerInfo("version", "4.1.0");
        ActivityController<LoadActivity> first = Screens.launch(rule);
        // The user sets the server (4.1.0); on the next start the login form is the new one.
        ActivityController<ServerSiteActivity> siteScreen = openServerSite(first.get());
        ServerSiteActivity site = siteScreen.get();
        ((EditText) site.findViewById(R.id.et_server_address)).setText("mobile-office.example:8443");
        site.findViewById(R.id.btn_server_save).performClick();
        await(() -> site.isFinishing());
        siteScreen.pause().stop().destroy();
        // Both screens are torn down before the restart, so the next LoadActivity is a fresh
        // start.
        first.pause().stop().destroy();
        ActivityController<LoadActivity> loadScreen = Screens.start(rule, Screens.launcher(rule));
        LoadActivity load = loadScreen.get();
        // The start's login with no stored user is refused; the form resets once it is answered.
        await(() -> rule.presetServer.last("/auth/active/employee") != null);
        // A fixed one-second wait after the refused start-up login gives the form time to reset
        // before the test taps it.
        long settled = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > settled);
        await(() -> load.findViewById(R.id.tv_login_forget_password).isShown());
        load.findViewById(R.id.tv_login_forget_password).performClick();
        // The forget-password screen gets its page address in the "url" extra; it must be on the
        // saved server and name udate-psw.html.
        String page = Screens.started(rule, ForgetPasswordActivity.class).getStringExtra("url");
        assertTrue(page, page.startsWith("https://mobile-office.example:8443/") && page.contains("udate-psw.html"));

        load.findViewById(R.id.tv_login_other).performClick();
        android.app.AlertDialog options = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        java.util.List<CharSequence> items = java.util.Arrays.asList(Shadows.shadowOf(options).getItems());
        // The item is found by its string, not by a fixed index, so the dialog's item order can
        // change.
        Shadows.shadowOf(options).clickOnItem(items.indexOf(load.getString(R.string.login_org_code)));
        await(() -> load.findViewById(R.id.et_login_org_code) != null && load.findViewById(R.id.et_login_org_code).isShown());
        ((EditText) load.findViewById(R.id.et_login_org_code)).setText("NOPE");
        ((EditText) load.findViewById(R.id.et_login_account)).setText("wangwu");
        ((EditText) load.findViewById(R.id.et_login_password)).setText("112233");
        Screens.tapLogin(load);
        // An org code the directory does not know ends in the 组织编码不存在 toast, with no move to
        // another server.
        await(() -> "组织编码不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The directory names the server without its scheme: an address error, not a login that waits forever.
        ((EditText) load.findViewById(R.id.et_login_org_code)).setText("NOSCHEME");
        Screens.tapLogin(load);
        await(() -> load.getString(R.string.server_url_error).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) load.findViewById(R.id.et_login_org_code)).setText("BRANCH");
        Screens.tapLogin(load);
        // BRANCH resolves to server S2, and the org code is kept with the stored server record.
        assertNotNull(Screens.started(rule, MainActivity.class));
        assertEquals("S2", ServerInfoManager.getServerInfo().getServerID());
        assertEquals("BRANCH", ServerInfoManager.getServerInfo().getOrgCode());
        // The next start's form comes back on the org-code tab.
        loadScreen.pause().stop().destroy();
        LoadActivity again = Screens.start(rule, Screens.launcher(rule)).get();
        // contentLayout may still be null while the form loads, so the null check comes first.
        await(() -> again.contentLayout != null && again.contentLayout.getCurTab() instanceof com.rentedex.cmp.ui.fragment.OrgCodeFragment);
    }

    @Test
    public void wrongPasswordShowsTheMessageAndAnEmptyFieldLogsNobodyIn() throws Exception {
        LoadActivity load = Screens.launch(rule).get();
        Screens.logIn(load, "zhangsan", "");
        await(() -> true);
        // An empty password sends no /auth/active/employee request.
        assertNull(rule.presetServer.last("/auth/active/employee"));

        Screens.logIn(load, "zhangsan", "wrong");
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("密码错误"));
        // A wrong password is refused before any /api/verification/login request, and the form
        // keeps its account tab.
        assertNull(rule.presetServer.last("/api/verification/login"));
        assertTrue(Screens.texts(load).contains("账号登录"));
    }

    /** The first start: zhangsan logs in on the form, the main screen opens, the login screen goes. */
    private void logInFirst() throws Exception {
        ActivityController<LoadActivity> first = Screens.launch(rule);
        Screens.logIn(first.get(), "zhangsan", "123456");
        Screens.started(rule, MainActivity.class);
        first.pause().stop().destroy();
    }

    @Test
    public void nextStartLogsInWithTheStoredTokenAndOfflineWithoutTheServer() throws Exception {
        logInFirst();

        // Built directly, since the server and permissions from the first start are still in
        // place.
        ActivityController<LoadActivity> second = Robolectric.buildActivity(LoadActivity.class, Screens.launcher(rule)).setup();
        assertNotNull(Screens.started(rule, MainActivity.class));
        second.pause().stop().destroy();
        // Baseline count of logins after the stored-token start, used for the offline check below.
        int logins = count("/api/verification/login");

        // With the server stopped, the third start must still reach the main screen and add no
        // login request.
        rule.presetServer.stop();
        Robolectric.buildActivity(LoadActivity.class, Screens.launcher(rule)).setup();
        assertNotNull(Screens.started(rule, MainActivity.class));
        assertEquals("no new login for the stored token", logins, count("/api/verification/login"));
    }

    /**
     * Counts recorded requests whose path ends with suffix; two logins give 2, none gives 0.
     */
    private int count(String suffix) {
        int n = 0;
        for (server.MobileOfficeServer.Recorded r : rule.presetServer.requests()) if (r.path.endsWith(suffix)) n++;
        return n;
    }

    @Test
    public void linkFromAnotherAppLogsIn() throws Exception {
        rule.startPresetServer();
        Screens.start(rule, link("https://mobile-office.example:8443", "123456"));
        assertNotNull(Screens.started(rule, MainActivity.class));
        // The login body carries the link's name followed by an underscore.
        assertTrue(rule.presetServer.last("/api/verification/login").bodyText().contains("zhangsan_"));
    }

    private static Intent link(String serverUrl, String password) throws Exception {
        // The JSON is built by joining strings and then URL-encoded as UTF-8, so serverUrl and
        // password must not hold quotes or backslashes.
        String params = java.net.URLEncoder.encode("{\"serverUrl\":\"" + serverUrl + "\",\"name\":\"zhangsan\",\"password\":\"" + password + "\"}", "utf-8");
        return new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("rentedex://m3?loginParams=" + params));
    }

    @Test
    public void aLinkToAServerTheAppDoesNotKnowLogsInAtTheUsersServer() throws Exception {
        logInFirst();
        int logins = count("/api/verification/login");
        Screens.start(rule, link("https://nowhere.invalid:8443", "123456"));
        assertNotNull(Screens.started(rule, MainActivity.class));
        // A link to a server the app cannot reach still logs in once more, at the server kept from
        // the first login.
        assertEquals(logins + 1, count("/api/verification/login"));
    }

    @Test
    public void afterALinksRefusedLoginTheUserLogsInByHand() throws Exception {
        rule.startPresetServer();
        LoadActivity load = Screens.start(rule, link("https://mobile-office.example:8443", "wrong")).get();
        // The link's wrong password ends in the 密码错误 toast and leaves the form usable for a login
        // by hand.
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("密码错误"));
        Screens.logIn(load, "zhangsan", "123456");
        assertNotNull(Screens.started(rule, MainActivity.class));
    }

    @Test
    public void unboundDeviceAsksTheServerToBindIt() throws Exception {
        LoadActivity load = Screens.launch(rule).get();
        // This account is bound to no device, so the server's answer brings up the bind dialog.
        Screens.logIn(load, "lisi", "654321");
        String bindTip = load.getString(R.string.login_bindtip);
        await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null && bindTip.contentEquals(
                Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        android.app.AlertDialog bind = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        bind.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> !rule.presetServer.bindRequests().isEmpty());
        // The negative button sends a bind request, and its JSON must carry clientNum.
        assertTrue(rule.presetServer.bindRequests().get(0).has("clientNum"));
    }

    @Test
    public void privacyAgreementGatesTheMainScreen() throws Exception {
        // With privacyViewType 1 the login must pass the privacy check screen before the main
        // screen.
        rule.startPresetServer().setServerInfo("privacyViewType", "1");
        LoadActivity load = Screens.launch(rule).get();
        Screens.logIn(load, "zhangsan", "123456");
        android.content.Intent check = Screens.started(rule, PrivacyProtectionCheckActivity.class);
        PrivacyProtectionCheckActivity screen = Robolectric.buildActivity(PrivacyProtectionCheckActivity.class, check).setup().get();
        // As in tapLogin, waits more than half a second before tapping.
        Thread.sleep(600);
        screen.findViewById(R.id.agree).performClick();
        assertNotNull(Screens.started(rule, MainActivity.class));
        assertTrue(com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager.getUserInfo().isShowedPrivacyProtection());
    }

    @Test
    public void refusedPermissionsLeadToTheSettingsDialog() throws Exception {
        rule.startPresetServer();
        Intent launcher = Screens.launcher(rule);
        // Built directly and not through Screens.start, so no permissions are granted and the app
        // asks for them.
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class, launcher).setup().get();
        Screens.refusePermissions(rule);
        String tip = load.getString(R.string.login_bindtip4);
        await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null && tip.contentEquals(
                Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        // A null screen matches an intent with no component, here the system's app-details
        // settings page.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Screens.started(rule, null).getAction());
    }
}
