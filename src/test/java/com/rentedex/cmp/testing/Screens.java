package com.rentedex.cmp.testing;

import static com.rentedex.cmp.testing.AppTestRule.await;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.ui.GuideActivity;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** What a user does and sees on the app's screens. */
public class Screens {
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    public static TextView findText(View view, String text) {
        return (TextView) find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The first view in the tree that matches, or null. */
    public static View find(View view, java.util.function.Predicate<View> match) {
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Starts the app from its launcher icon with the preset server up; grants the permissions it asks for. */
    public static ActivityController<LoadActivity> start(AppTestRule rule, Intent intent) throws Exception {
        if (rule.presetServer == null) rule.startPresetServer();
        Shadows.shadowOf(rule.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET);
        return Robolectric.buildActivity(LoadActivity.class, intent).setup();
    }

    public static Intent launcher(AppTestRule rule) {
        return rule.app.getPackageManager().getLaunchIntentForPackage(rule.app.getPackageName());
    }

    /** Starts the app for the first time: the guide shows, the user taps start, the login form shows. */
    public static ActivityController<LoadActivity> launch(AppTestRule rule) throws Exception {
        ActivityController<LoadActivity> controller = start(rule, launcher(rule));
        LoadActivity load = controller.get();
        ShadowActivity shadow = Shadows.shadowOf(load);
        ShadowActivity.IntentForResult[] guide = new ShadowActivity.IntentForResult[1];
        await(() -> (guide[0] = shadow.getNextStartedActivityForResult()) != null);
        if (!GuideActivity.class.getName().equals(guide[0].intent.getComponent().getClassName())) {
            throw new AssertionError("expected the guide, got " + guide[0].intent);
        }
        ActivityController<GuideActivity> guideScreen = Robolectric.buildActivity(GuideActivity.class, guide[0].intent).setup();
        guideScreen.get().findViewById(R.id.btn_guide_start).performClick();
        int result = Shadows.shadowOf(guideScreen.get()).getResultCode();
        guideScreen.pause().stop().destroy();
        shadow.receiveResult(guide[0].intent, result, null);
        // The old form's tabs, or the new form's title.
        await(() -> (texts(load).contains("账号登录") || texts(load).contains(load.getString(R.string.login_pleaseLogin)))
                && load.findViewById(R.id.rl_main_bg).getVisibility() != View.VISIBLE);
        return controller;
    }

    /** Starts the app, logs in as zhangsan and opens the main screen the login started. */
    public static ActivityController<MainActivity> logInToMain(AppTestRule rule) throws Exception {
        ActivityController<LoadActivity> load = launch(rule);
        logIn(load.get(), "zhangsan", "123456");
        Intent main = started(rule, MainActivity.class);
        load.pause().stop().destroy();
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /** On the login form: the account tab, the account and password, the privacy box, then "登录". */
    public static void logIn(LoadActivity load, String account, String password) {
        findText(load.getWindow().getDecorView(), "账号登录").performClick();
        await(() -> load.findViewById(R.id.et_login_account) != null);
        ((EditText) load.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) load.findViewById(R.id.et_login_password)).setText(password);
        tapLogin(load);
    }

    /** The privacy box, then "登录". */
    public static void tapLogin(LoadActivity load) {
        ((CheckBox) load.findViewById(R.id.cb_privacy_protection)).setChecked(true);
        // A second tap within half a second counts as the first; the screen goes on meanwhile.
        long later = System.currentTimeMillis() + 600;
        await(() -> System.currentTimeMillis() > later);
        load.findViewById(R.id.btn_login).performClick();
    }

    /** The user refuses every permission on the permission screen the app opened. */
    public static void refusePermissions(AppTestRule rule) {
        Intent ask = started(rule, com.yanzhenjie.permission.PermissionActivity.class);
        String[] asked = ask.getStringArrayExtra("KEY_INPUT_PERMISSIONS");
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
        Robolectric.buildActivity(com.yanzhenjie.permission.PermissionActivity.class, ask).setup().get()
                .onRequestPermissionsResult(1, asked, denied);
    }

    /** Waits for the app to start the screen (null: one not in this app), passing over the ones it started before. */
    public static Intent started(AppTestRule rule, Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; (i = Shadows.shadowOf(rule.app).getNextStartedActivity()) != null; ) {
                if (screen == null ? i.getComponent() == null : i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static int calls;

    /** A page's plugin call on the screen; returns what cordova.callbackFromNative handed back to the page. */
    public static String pluginCall(org.apache.cordova.CordovaActivity screen, String service, String action, String args) {
        String callbackId = "cb" + (++calls);
        screen.appView.getPluginManager().exec(service, action, callbackId, args);
        android.webkit.WebView page = (android.webkit.WebView) screen.appView.getView();
        String[] js = new String[1];
        await(() -> (js[0] = Shadows.shadowOf(page).getLastEvaluatedJavascript()) != null && js[0].contains("\"" + callbackId + "\""));
        return js[0];
    }
}
