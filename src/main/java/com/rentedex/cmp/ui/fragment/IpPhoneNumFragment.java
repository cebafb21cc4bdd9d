package com.rentedex.cmp.ui.fragment;

import com.rentedex.cmp.R;

/** Phone number and password; the server is found by the number. */
public class IpPhoneNumFragment extends LoginTabFragment {
    @Override
    protected int getAccountHintId() {
        return R.string.server_hint_user_phoneNumber;
    }
}
