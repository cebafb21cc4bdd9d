/*
 * Drives the identity SDK's app lock through Robolectric screens against a preset server: each
 * test signs in, sets, changes or drops a gesture or fingerprint lock, then simulates the app's
 * next start and checks which screen lets the user in. Screens built through open are recorded so
 * that nextStart can destroy them before launching LoadActivity again, as a fresh start would.
 * Helpers draw on the 3x3 pattern grid, confirm SDK dialogs and fill the activation form.
 * protectTypeSetting reads back 1 with only the gesture, 2 with only the fingerprint, 3 with both
 * and 0 with neither.
 */
package com.cydevio.security.sdk;

import static com.rentedex.cmp.testing.AppTestRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cydevio.security.sdk.act.AppSafeAct;
import com.cydevio.security.sdk.act.ActivaIndexAct;
import com.cydevio.security.sdk.act.BindUserAct;
import com.cydevio.security.sdk.act.FingerOpenAct;
import com.cydevio.security.sdk.act.FingerVerifyAct;
import com.cydevio.security.sdk.act.GestureInitAct;
import com.cydevio.security.sdk.act.GestureModifyAct;
import com.cydevio.security.sdk.act.GestureVerifyAct;
import com.cydevio.security.sdk.act.ProtectTypeAct;
import com.cydevio.security.sdk.view.PatternLockerView;
import com.rentedex.cmp.R;
import com.rentedex.cmp.testing.AppTestRule;
import com.rentedex.cmp.testing.Screens;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The app lock of the identity SDK: the gesture and the fingerprint, set, checked at start, changed and turned off. */
@RunWith(RobolectricTestRunner.class)
public class SecuritySdkTest {
    /**
     * The rule supplies the application, the preset identity server and the await helper every
     * step relies on.
     */
    @Rule
    public AppTestRule rule = new AppTestRule();

    /**
     * Cells are numbered 0 to 8 row by row, so this pattern runs along the top row and then down
     * the right column: 0, 1, 2, then 5 and 8.
     */
    private static final int[] GESTURE = {0, 1, 2, 5, 8};

    /** The user logs in once; the app's next starts use the stored token. */
    private void signIn() throws Exception {
        // This first controller is not recorded in shown, so signIn tears it down itself once
        // MainActivity has started.
        ActivityController<LoadActivity> first = Screens.launch(rule);
        Screens.logIn(first.get(), "zhangsan", "123456");
        Screens.started(rule, MainActivity.class);
        first.pause().stop().destroy();
    }

    /** The screens shown since the last start; the app closes them all before it starts again. */
    private final List<ActivityController<?>> shown = new ArrayList<>();

    /**
     * Destroying every recorded screen before launching LoadActivity means the new start finds
     * none of the previous screens alive, and the LoadActivity is itself recorded for the
     * following start.
     */
    private LoadActivity nextStart() {
        for (ActivityController<?> screen : shown) screen.pause().stop().destroy();
        shown.clear();
        return open(LoadActivity.class, Screens.launcher(rule));
    }

    /** A new start once the lock and the activation were dropped: the user signs in again on the login form. */
    private void nextStartShowsTheLoginForm() {
        while (Shadows.shadowOf(rule.app).getNextStartedActivity() != null) ;
        // The loop above drains the intents left from earlier steps, so the check at the end sees
        // only what this start launched.
        LoadActivity load = nextStart();
        await(() -> Screens.texts(load).contains("账号登录") && load.findViewById(R.id.rl_main_bg).getVisibility() != View.VISIBLE);
        // The user must be left on the login form, so no intent queued by this start may name
        // MainActivity.
        for (Intent i; (i = Shadows.shadowOf(rule.app).getNextStartedActivity()) != null; ) {
            assertFalse("not the main screen", MainActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()));
        }
    }

    /**
     * setup takes the screen through creation to a resumed, visible state, and recording the
     * controller lets nextStart destroy it later.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shown.add(controller);
        return controller.get();
    }

    /**
     * The screen is built from the intent the app itself started, so it receives the extras the
     * app gave it.
     */
    private <T extends Activity> T opened(Class<T> screen) {
        return open(screen, Screens.started(rule, screen));
    }

    /** Draws a pattern across the dots, as a finger does. */
    private static void draw(Activity screen, int... cells) {
        PatternLockerView view = screen.findViewById(R.id.patternLockerView);
        // Cell positions come from the view's size, so drawing waits until the view has been laid
        // out.
        await(() -> view.getWidth() > 0);
        // Each cell is a third of the view; in a 300 by 300 view w is 100, and cell 5 (column 2,
        // row 1) is touched at x = 250, y = 150.
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // The first cell presses down and every later cell is a move, tracing one continuous
            // stroke.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (cells[i] % 3 + 0.5f) * w, (cells[i] / 3 + 0.5f) * h, 0));
        }
        // The finger lifts on the last cell, which ends the pattern and lets the screen judge it.
        int last = cells[cells.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, (last % 3 + 0.5f) * w, (last / 3 + 0.5f) * h, 0));
        await(() -> true);
    }

    /** A device with a fingerprint reader and one fingerprint enrolled. */
    private ShadowFingerprintManager fingerprintReader() {
        // A reader with hardware present and one enrolled fingerprint; raising the count later is
        // how the fingerprint test changes the enrolled set.
        ShadowFingerprintManager reader = Shadow.extract(rule.app.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        return reader;
    }

    private static String tip(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tipTv)).getText().toString();
    }

    /** Confirms the dialog the screen shows. */
    private static void sure() {
        // Waits until the newest dialog is showing and has the confirm button before clicking it.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.sureTv) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sureTv).performClick();
        await(() -> true);
    }

    private void setGesture(Activity from) {
        ((CheckBox) from.findViewById(R.id.gestureCb)).performClick();
        sure();
        GestureInitAct init = opened(GestureInitAct.class);
        // A two-dot pattern is rejected as too short before the real one is drawn.
        draw(init, 0, 1);
        assertEquals(init.getString(R.string.gesture_too_short), tip(init));
        // The first valid drawing only asks for a second one to confirm it.
        draw(init, GESTURE);
        assertEquals(init.getString(R.string.gesture_draw_again), tip(init));
        // The matching second drawing saves the gesture and closes the screen.
        draw(init, GESTURE);
        assertTrue(init.isFinishing());
    }

    @Test
    public void gestureSetInThePagesLockSettingsLocksTheNextStartUntilDrawnRight() throws Exception {
        signIn();
        nextStart();
        MainActivity main = open(MainActivity.class, Screens.started(rule, MainActivity.class));
        // The page opens the lock settings.
        assertTrue(Screens.pluginCall(main, "CMPShellPlugin", "openAppSafeSetting", "[]").contains(",true,"));
        setGesture(opened(AppSafeAct.class));
        // 1 is the setting with only the gesture on.
        assertEquals(1, CydevioSDK.getInstance().protectTypeSetting());

        nextStart();
        // With the gesture set, the next start asks for it before MainActivity.
        GestureVerifyAct verify = opened(GestureVerifyAct.class);
        draw(verify, GESTURE);
        assertTrue(verify.isFinishing());
        assertNotNull(Screens.started(rule, MainActivity.class));
    }

    @Test
    public void wrongGestureUntilTheLimitSendsTheUserToActivateAndSignInAgain() throws Exception {
        signIn();
        setGesture(open(ProtectTypeAct.class, new Intent()));

        LoadActivity load = nextStart();
        GestureVerifyAct verify = opened(GestureVerifyAct.class);
        // A wrong pattern leaves 4 tries, shown in the tip.
        draw(verify, 0, 3, 6, 7);
        assertEquals(verify.getString(R.string.gesture_error_times, 4), tip(verify));
        // Four more wrong patterns, five in all, reach the limit.
        for (int i = 0; i < 4; i++) draw(verify, 0, 3, 6, 7);
        assertEquals(verify.getString(R.string.gesture_error_upper_limit), tip(verify));
        draw(verify, GESTURE);
        assertFalse("a right gesture past the limit does not open", verify.isFinishing());

        // Confirming the limit dialog drops the lock (setting 0) and the activation, and
        // LoadActivity falls back to the login form.
        sure();
        assertTrue(verify.isFinishing());
        assertEquals(0, CydevioSDK.getInstance().protectTypeSetting());
        assertFalse(CydevioSDK.getInstance().isUserInit());
        await(() -> Screens.texts(load).contains("账号登录"));

        opened(ActivaIndexAct.class).findViewById(R.id.bindUserTv).performClick();
        BindUserAct activation = opened(BindUserAct.class);
        fill(activation, "zhangsan", "wrong");
        // A wrong password is refused with a toast and leaves the form open.
        await(() -> activation.getString(R.string.password_error).equals(ShadowToast.getTextOfLatestToast()));
        fill(activation, "zhangsan", "123456");
        // The right password finishes activation, and isUserInit becomes true again.
        await(activation::isFinishing);
        assertTrue(CydevioSDK.getInstance().isUserInit());
        nextStartShowsTheLoginForm();
    }

    /** The activation form: the account or contact, the password or code, then "verify". */
    private static void fill(BindUserAct screen, String account, String secret) {
        ((EditText) screen.findViewById(R.id.userNoEt)).setText(account);
        ((EditText) screen.findViewById(R.id.userPwdEt)).setText(secret);
        screen.findViewById(R.id.verifyTv).performClick();
        await(() -> true);
    }

    /** The identity server activates by another mode; the app learns it at its next start. */
    private BindUserAct activationIn(int mode) {
        // The preset server is switched before the next start, and the step waits until the SDK
        // has picked up the new mode.
        rule.presetServer.setActiveMode(mode);
        nextStart();
        await(() -> CydevioSDK.getInstance().getActiveMode() == mode);
        return open(BindUserAct.class, new Intent());
    }

    @Test
    public void activationEntryScansTheAdministratorsCodeAndOffersTheBindScreenOnceAServerIsSet() throws Exception {
        signIn();
        // The server address is cleared so the entry screen hides its bind button, then restored,
        // with a placeholder if none was stored.
        String server = ShareUtils.getValue(CydevioSDK.KEY_SERVER_URL);
        ShareUtils.saveValue(CydevioSDK.KEY_SERVER_URL, "");
        ActivityController<ActivaIndexAct> entry = Robolectric.buildActivity(ActivaIndexAct.class).setup();
        assertEquals(View.GONE, entry.get().findViewById(R.id.bindUserTv).getVisibility());
        ShareUtils.saveValue(CydevioSDK.KEY_SERVER_URL, server == null ? "https://identity.example/auth/" : server);
        // Pausing and resuming lets the entry screen read the restored address and show the bind
        // button.
        entry.pause().resume();
        entry.get().findViewById(R.id.bindUserTv).performClick();
        assertTrue(Screens.started(rule, BindUserAct.class) != null);

        entry.get().findViewById(R.id.scanRl).performClick();
        com.cydevio.security.sdk.act.MainActivity scan = opened(com.cydevio.security.sdk.act.MainActivity.class);
        ((EditText) scan.findViewById(R.id.smartCodeEt)).setText("ACT-0000");
        scan.findViewById(R.id.smartDoneTv).performClick();
        await(() -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) scan.findViewById(R.id.smartCodeEt)).setText("ACT-5001-7K2Q");
        scan.findViewById(R.id.smartDoneTv).performClick();
        await(scan::isFinishing);
        assertEquals("5001000000000000001", ShareUtils.getValue("userId"));
    }

    @Test
    public void activationByACodeToTheEmailOrToTheAccountsPhone() throws Exception {
        signIn();
        String email = "zhangsan@mobile-office.example";
        BindUserAct byEmail = activationIn(1);
        ((EditText) byEmail.findViewById(R.id.userNoEt)).setText(email);
        // Asking for a code makes the server record one for the address and disables the button.
        byEmail.findViewById(R.id.verifyCodeTv).performClick();
        await(() -> rule.presetServer.sentCode(email) != null);
        await(() -> !byEmail.findViewById(R.id.verifyCodeTv).isEnabled());
        // The code entered is sure to be wrong: 111111 when the server sent 000000, otherwise
        // 000000.
        fill(byEmail, email, "000000".equals(rule.presetServer.sentCode(email)) ? "111111" : "000000");
        await(() -> byEmail.getString(R.string.authcode_error).equals(ShadowToast.getTextOfLatestToast()));
        // Keeping the old token and removing the stored user id lets the checks below prove that
        // this activation wrote both afresh.
        String before = ShareUtils.getValue("token");
        ShareUtils.removeValue("userId");
        fill(byEmail, email, rule.presetServer.sentCode(email));
        await(() -> ShareUtils.getValue("token") != null && !ShareUtils.getValue("token").equals(before));
        await(byEmail::isFinishing);
        assertEquals("5001000000000000001", ShareUtils.getValue("userId"));

        BindUserAct byPhone = activationIn(4);
        fill(byPhone, "zhangsan", "123456");
        // After the password, the phone step asks for a code sent to the account's phone, whose
        // number the tip shows masked.
        await(() -> byPhone.findViewById(R.id.rebindGroup).getVisibility() == View.VISIBLE);
        byPhone.findViewById(R.id.reBindVerifyCodeTv).performClick();
        await(() -> rule.presetServer.sentCode("13800000001") != null);
        await(() -> ((TextView) byPhone.findViewById(R.id.rebindTipTv)).getText().toString().contains("138****0001"));
        // The server expires the checked account before the code is submitted, so after the dialog
        // the form resets and the account field is editable again.
        rule.presetServer.expireCheckedAccounts();
        ((EditText) byPhone.findViewById(R.id.reBindVerifyCodeEt)).setText(rule.presetServer.sentCode("13800000001"));
        byPhone.findViewById(R.id.verifyTv).performClick();
        sure();
        assertEquals("an expired activation starts over", View.GONE, byPhone.findViewById(R.id.rebindGroup).getVisibility());
        assertTrue(((EditText) byPhone.findViewById(R.id.userNoEt)).isEnabled());

        BindUserAct changed = activationIn(4);
        // The screen opened under mode 4, but the server now answers with mode 5, so after the
        // dialog the screen closes and the user returns to scanning.
        rule.presetServer.setActiveMode(5);
        fill(changed, "zhangsan", "123456");
        sure();
        assertTrue("the mode changed: back to scanning", changed.isFinishing());
    }

    @Test
    public void modifyingTheGestureChecksTheOldOneFirst() throws Exception {
        signIn();
        setGesture(open(AppSafeAct.class, new Intent()));

        AppSafeAct safe = open(AppSafeAct.class, new Intent());
        safe.findViewById(R.id.modifyGestureLl).performClick();
        GestureModifyAct modify = opened(GestureModifyAct.class);
        // The old gesture is checked first; a wrong pattern costs a try.
        draw(modify, 2, 4, 6, 8);
        assertEquals(modify.getString(R.string.gesture_error_times, 4), tip(modify));
        draw(modify, GESTURE);
        assertEquals(modify.getString(R.string.gesture_input_new), tip(modify));
        // The new pattern is drawn twice to confirm it.
        draw(modify, 2, 4, 6, 8);
        draw(modify, 2, 4, 6, 8);
        assertTrue(modify.isFinishing());

        nextStart();
        GestureVerifyAct verify = opened(GestureVerifyAct.class);
        draw(verify, GESTURE);
        // After the change, only the new pattern opens the app.
        assertFalse("the old gesture no longer opens", verify.isFinishing());
        draw(verify, 2, 4, 6, 8);
        assertTrue(verify.isFinishing());

        nextStart();
        // Giving up on the gesture leaves the user to sign in on the login form.
        opened(GestureVerifyAct.class).findViewById(R.id.gestureMoreTv).performClick();
        nextStartShowsTheLoginForm();
    }

    @Test
    public void fingerprintOpensTheAppUntilTheFingerprintsChange() throws Exception {
        ShadowFingerprintManager reader = fingerprintReader();
        signIn();

        ProtectTypeAct protect = open(ProtectTypeAct.class, new Intent());
        ((CheckBox) protect.findViewById(R.id.fingerCb)).performClick();
        sure();
        FingerOpenAct finger = opened(FingerOpenAct.class);
        // A successful scan completes setup; the setting becomes 2 and only the fingerprint box is
        // checked.
        reader.authenticationSucceeds();
        await(finger::isFinishing);
        assertEquals(2, CydevioSDK.getInstance().protectTypeSetting());
        ProtectTypeAct shown = open(ProtectTypeAct.class, new Intent());
        assertTrue("the settings show the fingerprint set", ((CheckBox) shown.findViewById(R.id.fingerCb)).isChecked());
        assertFalse(((CheckBox) shown.findViewById(R.id.gestureCb)).isChecked());

        nextStart();
        FingerVerifyAct verify = opened(FingerVerifyAct.class);
        // A failed scan shows the error tip and keeps the screen open until a scan succeeds.
        reader.authenticationFails();
        await(() -> verify.getString(R.string.finger_error).equals(tip(verify)));
        reader.authenticationSucceeds();
        await(verify::isFinishing);
        assertNotNull(Screens.started(rule, MainActivity.class));

        // Enrolling a second fingerprint changes the set, so even a successful scan is refused and
        // the user must give up and sign in again.
        reader.setDefaultFingerprints(2);
        nextStart();
        FingerVerifyAct changed = opened(FingerVerifyAct.class);
        reader.authenticationSucceeds();
        await(() -> changed.getString(R.string.finger_error).equals(tip(changed)));
        assertFalse("a changed set of fingerprints does not open", changed.isFinishing());
        changed.findViewById(R.id.fingerMoreTv).performClick();
        sure();
        nextStartShowsTheLoginForm();
    }

    @Test
    public void appSafetyTurnsTheLocksOff() throws Exception {
        ShadowFingerprintManager reader = fingerprintReader();
        signIn();
        setGesture(open(AppSafeAct.class, new Intent()));
        AppSafeAct safe = open(AppSafeAct.class, new Intent());
        safe.findViewById(R.id.fingerCb).performClick();
        sure();
        opened(FingerOpenAct.class);
        reader.authenticationSucceeds();
        // With the gesture already set, adding the fingerprint gives 3.
        await(() -> CydevioSDK.getInstance().protectTypeSetting() == 3);

        safe = open(AppSafeAct.class, new Intent());
        assertTrue(((CheckBox) safe.findViewById(R.id.gestureCb)).isChecked());
        // Unchecking the gesture drops the setting to 2 and hides the modify row; unchecking the
        // fingerprint then gives 0.
        safe.findViewById(R.id.gestureCb).performClick();
        sure();
        assertEquals(2, CydevioSDK.getInstance().protectTypeSetting());
        assertEquals(View.GONE, safe.findViewById(R.id.modifyGestureRp).getVisibility());
        safe.findViewById(R.id.fingerCb).performClick();
        sure();
        assertEquals(0, CydevioSDK.getInstance().protectTypeSetting());

        nextStart();
        // With no lock left, the next start goes straight to MainActivity.
        assertNotNull(Screens.started(rule, MainActivity.class));
    }
}
