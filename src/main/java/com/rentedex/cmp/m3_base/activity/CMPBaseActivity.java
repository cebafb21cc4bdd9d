package com.rentedex.cmp.m3_base.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.rentedex.cmp.m3_base.utils.LanguageUtil;

/** The app's plain screens: in the chosen language, with a title for screenshot reports. */
public class CMPBaseActivity extends AppCompatActivity {
    public final String TAG = getClass().getSimpleName();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase));
    }

    /** What a screenshot of this screen is reported as. */
    protected String getScreenShotPageTitle() {
        return String.valueOf(getTitle());
    }
}
