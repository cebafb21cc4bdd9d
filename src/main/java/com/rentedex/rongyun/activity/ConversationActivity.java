/*
 * Hosts a ConversationHolder fragment in a container made in code, and sends the back key to that
 * fragment.
 */
package com.rentedex.rongyun.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

/** The screen of a conversation, for links rong://{package}/conversation/{type}?targetId=..&title=.. */
public class ConversationActivity extends FragmentActivity {
    private ConversationHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        // The fragment transaction needs a container id, so one is generated.
        root.setId(View.generateViewId());
        setContentView(root);
        holder = new ConversationHolder();
        // commitNow attaches the holder before onCreate returns.
        getSupportFragmentManager().beginTransaction().add(root.getId(), holder).commitNow();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the holder decides what the back key does.
        holder.handlePhysicalBack();
    }
}
