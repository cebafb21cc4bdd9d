package com.rentedex.cmp.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;

/** A screen made of one page (getFragment), on phones and pads alike. */
public abstract class CMPBasePadActivity extends CMPBaseActivity {
    protected abstract LifecycleFragment getFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(View.generateViewId());
        setContentView(root);
        getSupportFragmentManager().beginTransaction().add(root.getId(), getFragment()).commitNow();
    }

    /** The voice assistant's floating button; screens that have it show or hide it. */
    public void showRobortButton() {
    }

    public void hideRobortButton() {
    }
}
