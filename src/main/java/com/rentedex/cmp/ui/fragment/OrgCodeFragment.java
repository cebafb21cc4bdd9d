/*
 * Adds an organisation-code field to the shared login tab and requires it, besides the base
 * checks, for the input to be complete. The code is kept trimmed in a string that outlives the
 * view.
 */
package com.rentedex.cmp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rentedex.cmp.R;

/** Login by organisation code: the code finds the server; then account and password. */
public class OrgCodeFragment extends LoginTabFragment {
    private String orgCode = "";
    private EditText orgCodeEt;

    @Override
    protected int getAccountHintId() {
        return R.string.server_hint_user_name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        orgCodeEt = view.findViewById(R.id.et_login_org_code);
        // The shared layout holds this field, and this tab makes it visible.
        orgCodeEt.setVisibility(View.VISIBLE);
        orgCodeEt.setText(orgCode);
        orgCodeEt.addTextChangedListener(afterTextChanged(() -> {
            // The code is trimmed on each edit, then notifyTabChanged reports through the
            // overridden isInputRight, so clearing the code makes the tab report incomplete at
            // once.
            orgCode = orgCodeEt.getText().toString().trim();
            notifyTabChanged();
        }));
        return view;
    }

    @Override
    public boolean isInputRight() {
        // Example: with account and password filled, a code typed as " " trims to empty and fails.
        return super.isInputRight() && !orgCode.isEmpty();
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode == null ? "" : orgCode;
        // With a view, setText fires the watcher, which trims and notifies; before that, the value
        // is only stored.
        if (orgCodeEt != null) orgCodeEt.setText(this.orgCode);
    }
}
