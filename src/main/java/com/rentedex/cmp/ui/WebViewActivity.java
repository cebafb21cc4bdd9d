package com.rentedex.cmp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.rentedex.cmp.m3_base.activity.CMPBaseWebActivity;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;

/** A screen with one web page under a title bar: the intent's pageInfo, else its url. */
public class WebViewActivity extends CMPBaseWebActivity {
    protected FragmentWeb page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(View.generateViewId());
        setContentView(root);
        page = FragmentWeb.newInstance(getIntent());
        getSupportFragmentManager().beginTransaction().add(root.getId(), page).commitNow();
    }

    /** Back goes to the page below in the web view, or closes the screen. */
    @Override
    public void onBackPressed() {
        page.popPage(1, "", false, true);
    }
}
