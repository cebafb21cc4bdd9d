package com.rentedex.cmp.ui.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cmp.jsbridge.BridgeFragment;

import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;

/**
 * The main screen on a pad: the H5 home as the list area on the left, the pages pushed into the detail
 * area on the right. In full-screen mode the detail area takes the whole screen.
 */
public class PadMainActivity extends MainActivity {
    private FrameLayout detail;
    private boolean fullScreenMode;

    @Override
    protected void createViews() {
        LinearLayout areas = new LinearLayout(this);
        areas.addView(appView.getView(), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        detail = new FrameLayout(this);
        detail.setId(View.generateViewId());
        areas.addView(detail, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2f));
        setContentView(areas);
    }

    /** Opens a pushed page (the intent of CMPIntentUtil.startStackWebView) in the detail area. */
    public void pushDetail(Intent intent) {
        if (intent.getBooleanExtra("clearDetailPad", false)) clearCurDetail(null);
        getSupportFragmentManager().beginTransaction().add(detail.getId(), FragmentWeb.newInstance(intent)).commitNow();
    }

    /** Empties the detail area. */
    public void clearCurDetail(LifecycleFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            if (page.getId() == detail.getId()) transaction.remove(page);
        }
        transaction.commitNow();
    }

    public boolean isFragmentInDetailArea(BridgeFragment fragment) {
        return fragment != null && fragment.isAdded() && fragment.getId() == detail.getId();
    }

    /** The home page, which the activity itself hosts (no fragment), is the list area. */
    public boolean isFragmentInListArea(Fragment fragment) {
        return !(fragment instanceof BridgeFragment) || !isFragmentInDetailArea((BridgeFragment) fragment);
    }

    public boolean isDetailEmpty() {
        return getSupportFragmentManager().findFragmentById(detail.getId()) == null;
    }

    public boolean isFullScreenMode() {
        return fullScreenMode;
    }

    @Override
    public Object onMessage(String id, Object data) {
        if ("switchFullScreenMode".equals(id)) {
            fullScreenMode = (Boolean) data;
            runOnUiThread(() -> appView.getView().setVisibility(fullScreenMode ? View.GONE : View.VISIBLE));
            return true;
        }
        return super.onMessage(id, data);
    }
}
