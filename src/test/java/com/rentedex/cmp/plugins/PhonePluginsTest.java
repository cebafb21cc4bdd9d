package com.rentedex.cmp.plugins;

import static com.rentedex.cmp.testing.AppTestRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import com.rentedex.cmp.testing.AppTestRule;
import com.rentedex.cmp.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;

/** The device and phone plugins, called as the main screen's page calls them (service, action, arguments). */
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
        main.appView.getPluginManager().exec(service, action, "cb1", args);
        WebView page = (WebView) main.appView.getView();
        String[] js = new String[1];
        await(() -> (js[0] = Shadows.shadowOf(page).getLastEvaluatedJavascript()) != null);
        return js[0];
    }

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
