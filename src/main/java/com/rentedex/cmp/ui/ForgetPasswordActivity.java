package com.rentedex.cmp.ui;

import android.os.Bundle;

import com.rentedex.cmp.m3_base.activity.CMPBaseWebActivity;

/** The server's page for changing a forgotten password (extra "url"). */
public class ForgetPasswordActivity extends CMPBaseWebActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(getIntent().getStringExtra("url"));
    }
}
