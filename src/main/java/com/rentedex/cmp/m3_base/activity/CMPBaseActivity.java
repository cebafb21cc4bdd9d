package com.rentedex.cmp.m3_base.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.rentedex.cmp.m3_base.utils.LanguageUtil;
import com.rentedex.cmp.m3_base.utils.OrientationControl;

/** The app's plain screens: in the chosen language, turned as the server allows, with a title for screenshot reports. */
public class CMPBaseActivity extends AppCompatActivity {
    public final String TAG = getClass().getSimpleName();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientationByScreen();
    }

    protected void setOrientationByScreen() {
        OrientationControl.setOrientationByScreen(this, true);
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** What a screenshot of this screen is reported as. */
    protected String getScreenShotPageTitle() {
        return String.valueOf(getTitle());
    }
}
