/*
 * Keeps one login tab's input in strings that outlive its views, and tells a listener whether that
 * input is complete. onCreateView builds the account, password and code fields from the stored
 * strings and state; after that, each edit copies all three fields back and reports isInputRight.
 * Setters called before the view exists only store their value, and the view picks it up when
 * created. Subclasses choose the account hint and whether a password is needed, and may add checks
 * to isInputRight.
 */
package com.rentedex.cmp.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rentedex.cmp.R;

/**
 * One way of logging in on the login screen: an account field, a password field and, when the server
 * asks for it, a verification-code field. It tells the screen whether the input is complete.
 */
public abstract class LoginTabFragment extends Fragment {
    public interface OnInputRightListener {
        void onInputRight(boolean isInputRight);
    }

    /**
     * Gets isInputRight after each edit and after each setter that can change completeness; while
     * null, no one is told.
     */
    private OnInputRightListener onInputRightListener;
    private EditText accountEt, passwordEt, verifyEt;
    /**
     * Never null, because the setters turn null into empty, so isInputRight can call trim and
     * isEmpty directly.
     */
    private String account = "", password = "", verify = "";
    private boolean verifyVisible;
    private boolean enabled = true;
    /**
     * Null keeps the layout's own text colour.
     */
    private Integer textColor;

    /** The hint of the account field (a string resource). */
    protected abstract int getAccountHintId();

    /** Whether the tab asks for a password as well as the account. */
    protected boolean needsPassword() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_tab, container, false);
        accountEt = view.findViewById(R.id.et_login_account);
        passwordEt = view.findViewById(R.id.et_login_password);
        verifyEt = view.findViewById(R.id.et_login_verify);
        accountEt.setHint(getAccountHintId());
        // A tab without a password hides this field, and isInputRight then ignores the password.
        passwordEt.setVisibility(needsPassword() ? View.VISIBLE : View.GONE);
        passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Text is restored before the watchers are added, so rebuilding the view sends no
        // notification.
        accountEt.setText(account);
        passwordEt.setText(password);
        verifyEt.setText(verify);
        // The same watcher on all three fields re-reads every field, so the stored strings match
        // the view after any edit.
        TextWatcher watcher = afterTextChanged(() -> {
            account = accountEt.getText().toString();
            password = passwordEt.getText().toString();
            verify = verifyEt.getText().toString();
            notifyInput();
        });
        accountEt.addTextChangedListener(watcher);
        passwordEt.addTextChangedListener(watcher);
        verifyEt.addTextChangedListener(watcher);
        // Applies state set while no view existed, such as a code field shown from a subclass
        // constructor.
        applyState();
        return view;
    }

    /** A watcher that runs the action once the text has changed. */
    protected static TextWatcher afterTextChanged(Runnable action) {
        return new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                action.run();
            }
        };
    }

    private void applyState() {
        // With no view yet, the state stays stored and onCreateView applies it.
        if (accountEt == null) return;
        verifyEt.setVisibility(verifyVisible ? View.VISIBLE : View.GONE);
        accountEt.setEnabled(enabled);
        passwordEt.setEnabled(enabled);
        verifyEt.setEnabled(enabled);
        if (textColor != null) {
            accountEt.setTextColor(textColor);
            passwordEt.setTextColor(textColor);
            verifyEt.setTextColor(textColor);
        }
    }

    private void notifyInput() {
        if (onInputRightListener != null) onInputRightListener.onInputRight(isInputRight());
    }

    public void setOnInputRightListener(OnInputRightListener listener) {
        this.onInputRightListener = listener;
        // Reports the current state at once, so a new listener need not wait for an edit.
        notifyInput();
    }

    public boolean isInputRight() {
        // Example: account "  " fails after trim. Account "bob" with an empty password passes only
        // when needsPassword is false. With the code field shown, an empty code fails.
        return !account.trim().isEmpty() && (!needsPassword() || !password.isEmpty()) && (!verifyVisible || !verify.isEmpty());
    }

    public String getAccount() {
        return account.trim();
    }

    public String getPassword() {
        return password;
    }

    public void setAccountPassword(String account, String password) {
        this.account = account == null ? "" : account;
        this.password = password == null ? "" : password;
        // With a view, setText fires the watchers, which re-read the fields and notify; the call
        // below also notifies when there is no view.
        if (accountEt != null) {
            accountEt.setText(this.account);
            passwordEt.setText(this.password);
        }
        notifyInput();
    }

    public void setAccountHint(String hint) {
        if (accountEt != null) accountEt.setHint(hint);
    }

    public String getVerify() {
        return verify;
    }

    public boolean getVerifyVisible() {
        return verifyVisible;
    }

    public void setVerifyVisible(boolean visible) {
        verifyVisible = visible;
        // A hidden code is forgotten here, and isInputRight ignores the code while it is hidden.
        if (!visible) verify = "";
        applyState();
        notifyInput();
    }

    public View getVerifyView() {
        return verifyEt;
    }

    public void setEnabled(boolean enable, boolean isTouchable) {
        enabled = enable;
        applyState();
    }

    public void setTextStyle(int color) {
        textColor = color;
        applyState();
    }

    /** Puts the cursor at the end of the first field that still needs input. */
    public void dealguangbiao() {
        if (accountEt == null) return;
        // If the account is empty or the tab has no password, the cursor goes to the account
        // field; with account "bob" and a password field, it goes to the end of the password.
        EditText target = account.isEmpty() || !needsPassword() ? accountEt : passwordEt;
        target.setSelection(target.getText().length());
    }

    public void notifyTabChanged() {
        notifyInput();
    }

    public void refreshLanguage() {
        if (accountEt != null && getContext() != null) accountEt.setHint(getAccountHintId());
    }
}
