package com.rentedex.cmp.ui.fragment;

import com.rentedex.cmp.R;

/** Login by organisation code: the code finds the server; then account and password. */
public class OrgCodeFragment extends LoginTabFragment {
    private String orgCode = "";

    @Override
    protected int getAccountHintId() {
        return R.string.server_hint_user_name;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode == null ? "" : orgCode;
    }
}
