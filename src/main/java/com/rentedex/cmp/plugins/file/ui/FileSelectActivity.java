/*
 * Hosts the file-picking screen, choosing one of two fragment variants by a feature flag and
 * returning the pick to its caller. sentResult sets the result and finishes, which delivers it to
 * the starter's onActivityResult.
 */
package com.rentedex.cmp.plugins.file.ui;

import android.content.Intent;

import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.ui.main.CMPBasePadActivity;

public class FileSelectActivity extends CMPBasePadActivity {
    private LifecycleFragment currentFragment;

    @Override
    protected LifecycleFragment getFragment() {
        if (FeatureSupportControl.isFileSelectTypeNew()) {
            currentFragment = new FileSelectFragment2();
        } else {
            currentFragment = new FileSelectFragment1();
        }
        return currentFragment;
    }

    @Override
    protected String getScreenShotPageTitle() {
        // Reads currentFragment, so getFragment must have run first.
        return currentFragment.getScreenShotPageTitle();
    }

    @Override
    public void showRobortButton() {

    }

    @Override
    public void hideRobortButton() {

    }

    public void sentResult(int resultCode, Intent intent) {
        setResult(resultCode, intent);
        finish();
    }
}
