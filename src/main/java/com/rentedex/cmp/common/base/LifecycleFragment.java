package com.rentedex.cmp.common.base;

import android.support.v4.app.Fragment;

/** The base of the app's fragments: the pages of a screen that hosts more than one. */
public class LifecycleFragment extends Fragment {
    /** What a screenshot of this page is reported as. */
    public String getScreenShotPageTitle() {
        return getClass().getSimpleName();
    }
}
