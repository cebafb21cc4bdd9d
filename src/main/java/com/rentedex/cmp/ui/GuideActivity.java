/*
 * Shows the guide layout and records in the private "guide" preferences that the user pressed
 * start. isGuideFinish reads that flag, which stays false until then.
 */
package com.rentedex.cmp.ui;

import android.content.Context;
import android.os.Bundle;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;

/** The guide shown on the first start; "start" ends it for good. */
public class GuideActivity extends CMPBaseActivity {
    private static final String PREFS = "guide";

    public static boolean isGuideFinish() {
        return BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("finished", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btn_guide_start).setOnClickListener(v -> {
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so isGuideFinish sees true straight after.
            getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("finished", true).apply();
            setResult(RESULT_OK);
            finish();
        });
    }
}
