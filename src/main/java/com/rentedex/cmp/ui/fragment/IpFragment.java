package com.rentedex.cmp.ui.fragment;

import com.rentedex.cmp.R;

/** Account and password on the chosen server. */
public class IpFragment extends LoginTabFragment {
    @Override
    protected int getAccountHintId() {
        return R.string.server_hint_user_name;
    }
}
