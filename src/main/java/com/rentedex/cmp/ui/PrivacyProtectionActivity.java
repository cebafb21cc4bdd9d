/*
 * Hosts the privacy agreement page in its layout's container.
 */
package com.rentedex.cmp.ui;

import android.os.Bundle;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;

/** The privacy agreement, read from the login screen's link. */
public class PrivacyProtectionActivity extends CMPBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_protection);
        // On recreation the fragment manager restores the fragment itself, so adding it only on
        // the first creation keeps the restored one and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.privacy_container, new PrivacyProtectionFragment()).commit();
        }
    }
}
