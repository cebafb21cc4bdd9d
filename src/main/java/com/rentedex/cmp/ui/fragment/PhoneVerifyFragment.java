package com.rentedex.cmp.ui.fragment;

import com.rentedex.cmp.R;

/** Phone number and password, with an SMS code when the server asks. */
public class PhoneVerifyFragment extends LoginTabFragment {
    @Override
    protected int getAccountHintId() {
        return R.string.server_hint_user_phoneNumber;
    }
}
