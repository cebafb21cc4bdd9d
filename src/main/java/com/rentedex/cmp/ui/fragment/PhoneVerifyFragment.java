/*
 * A tab for a phone number and an SMS code, with no password. The code field is always shown and
 * required, and a send button asks CydevioSDK to text a code to the number.
 */
package com.rentedex.cmp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cydevio.security.sdk.CydevioSDK;
import com.cydevio.security.sdk.callback.CydevioCallBack;
import com.rentedex.cmp.R;

/** Phone number and the code the identity server sends to it by SMS (the login activates by that code, mode 2). */
public class PhoneVerifyFragment extends LoginTabFragment {
    /**
     * Runs before any view exists, so only the flag is stored; onCreateView applies it.
     */
    public PhoneVerifyFragment() {
        setVerifyVisible(true);
    }

    @Override
    protected int getAccountHintId() {
        return R.string.server_hint_user_phoneNumber;
    }

    @Override
    protected boolean needsPassword() {
        return false;
    }

    /** The SMS code is always asked for. */
    @Override
    public void setVerifyVisible(boolean visible) {
        // Any argument is replaced by true, so the code field stays shown and isInputRight
        // requires the code.
        super.setVerifyVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        TextView send = view.findViewById(R.id.tv_login_get_verify);
        send.setVisibility(View.VISIBLE);
        send.setOnClickListener(v -> {
            // An empty trimmed number only shows the phone-number hint as a toast, and no request
            // is sent.
            if (getAccount().isEmpty()) {
                Toast.makeText(getContext(), R.string.server_hint_user_phoneNumber, Toast.LENGTH_SHORT).show();
                return;
            }
            // Stays disabled until the request answers, so a second tap sends nothing; both
            // callbacks enable it again.
            send.setEnabled(false);
            CydevioSDK.getInstance().getVerifyCode(getAccount(), 2, null, new CydevioCallBack<Boolean>() {
                @Override
                public void result(Boolean sent) {
                    // The toast is skipped once the fragment has left its activity, but the button
                    // is enabled again either way.
                    if (getContext() != null) Toast.makeText(getContext(), R.string.activa_code_success, Toast.LENGTH_SHORT).show();
                    send.setEnabled(true);
                }

                @Override
                public void error(int errorCode, String errorMsg) {
                    if (getContext() != null) Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    send.setEnabled(true);
                }
            });
        });
        return view;
    }
}
