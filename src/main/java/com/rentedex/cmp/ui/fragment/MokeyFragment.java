/*
 * A tab for account and password, showing the user-name hint.
 */
package com.rentedex.cmp.ui.fragment;

import com.rentedex.cmp.R;

/** Mokey */
public class MokeyFragment extends LoginTabFragment {
    @Override
    protected int getAccountHintId() {
        return R.string.server_hint_user_name;
    }
}
