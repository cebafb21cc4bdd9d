package com.rentedex.cmp.ui;

import static com.rentedex.cmp.testing.AppTestRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.testing.AppTestRule;
import com.rentedex.cmp.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule public AppTestRule rule = new AppTestRule();

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    static List<String> screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Waits (main looper running) for a screen the activity starts. */
    static <T> T next(Supplier<T> started) {
        Object[] found = new Object[1];
        await(() -> (found[0] = started.get()) != null);
        @SuppressWarnings("unchecked") T t = (T) found[0];
        return t;
    }

    private LoadActivity start() throws Exception {
        rule.startPresetServer();
        Shadows.shadowOf(rule.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET);
        Intent launch = rule.app.getPackageManager().getLaunchIntentForPackage(rule.app.getPackageName());
        return Robolectric.buildActivity(LoadActivity.class, launch).setup().get();
    }

    /** The guide the first start shows: the user taps start. */
    private void finishGuide(LoadActivity load) {
        ShadowActivity shadow = Shadows.shadowOf(load);
        ShadowActivity.IntentForResult guide = next(shadow::getNextStartedActivityForResult);
        assertEquals(GuideActivity.class.getName(), guide.intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<GuideActivity> controller =
                Robolectric.buildActivity(GuideActivity.class, guide.intent).setup();
        controller.get().findViewById(R.id.btn_guide_start).performClick();
        int result = Shadows.shadowOf(controller.get()).getResultCode();
        controller.pause().stop().destroy();
        shadow.receiveResult(guide.intent, result, null);
    }

    @Test
    public void accountLoginFromTheStartReachesTheMainScreen() throws Exception {
        LoadActivity load = start();
        finishGuide(load);
        await(() -> screen(load).contains("账号登录"));
        TextView tab = findText(load.getWindow().getDecorView(), "账号登录");
        tab.performClick();
        await(() -> true);
        EditText account = load.findViewById(R.id.et_login_account);
        EditText password = load.findViewById(R.id.et_login_password);
        account.setText("zhangsan");
        password.setText("123456");
        ((android.widget.CheckBox) load.findViewById(R.id.cb_privacy_protection)).setChecked(true);
        load.findViewById(R.id.btn_login).performClick();
        Intent main = started(MainActivity.class.getName());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("5001000000000000001", com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager.getUserInfo().getUserID());
        assertTrue(com.rentedex.cmp.lib_http.cookie.CookieManager.isTokenOk());
    }

    /** Waits for the app to start the screen, passing over the ones it started before. */
    private Intent started(String className) {
        return next(() -> {
            for (Intent i; (i = Shadows.shadowOf(rule.app).getNextStartedActivity()) != null; ) {
                if (className.equals(i.getComponent().getClassName())) return i;
            }
            return null;
        });
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
