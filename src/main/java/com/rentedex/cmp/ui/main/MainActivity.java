package com.rentedex.cmp.ui.main;

import android.os.Bundle;

import com.rentedex.cmp.m3_base.activity.CMPBaseWebActivity;
import com.rentedex.cmp.m3_base.entity.SpeechRobotSettingEntity;
import com.rentedex.cmp.m3_base.utils.SpeechRobotSettingUtile;
import com.rentedex.cmp.manager.user.LoginUtile;
import com.rentedex.cmp.ui.main.utile.NavBarUtile;

import org.json.JSONArray;

/**
 * The main screen after login: the H5 home, the first tab of the server's navBar (its app package is
 * served from the device by the web view's client).
 */
public class MainActivity extends CMPBaseWebActivity {
    public static final String DEFAULT_HOME = "http://52.m3.cmp/index.html";
    /** Whether a main screen is open. */
    public static boolean hasMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasMain = true;
        loadUrl(homeUrl());
        // The background work after a login, once per start of the screen (not when it is recreated).
        if (savedInstanceState == null) LoginUtile.initBgRequest(this);
        // The voice assistant's button, when the user's setting shows it.
        SpeechRobotSettingEntity robot = SpeechRobotSettingUtile.getSpeechRobotSetting();
        if (robot != null && robot.isOnShow()) showRobortButton();
    }

    /** The url of the first tab, else the default home app's page. */
    public static String homeUrl() {
        JSONArray tabs = NavBarUtile.getLocalNavBar();
        String url = tabs == null || tabs.length() == 0 ? null : tabs.optJSONObject(0).optString("url", null);
        return url == null || url.isEmpty() ? DEFAULT_HOME : url;
    }

    @Override
    protected void onDestroy() {
        hasMain = false;
        super.onDestroy();
    }
}
