/*
 * An account-only tab with the user-name hint: the password field is hidden, so a filled account
 * makes the input complete.
 */
package com.rentedex.cmp.ui.fragment;

import com.rentedex.cmp.R;

/** Mokey on the new login screen. */
public class MokeyFragmentNew extends LoginTabFragment {
    @Override
    protected int getAccountHintId() {
        return R.string.server_hint_user_name;
    }

    @Override
    protected boolean needsPassword() {
        return false;
    }
}
