/*
 * Defines the contract for a login screen built as a RelativeLayout. A subclass is first bound to
 * its owning LoadActivity through initViews, then answers calls from it that refresh language,
 * colors and layout, save and restore typed input through a Bundle, prefill stored credentials,
 * enable or disable input, switch login tabs and start a login. The owner plugs in a privacy check
 * through IsPrivacyRightCallBack.
 */
package com.rentedex.cmp.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.fragment.LoginTabFragment;

public abstract class LoginInterface extends RelativeLayout {
    public LoginInterface(Context context) {
        super(context);
    }

    public LoginInterface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginInterface(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoginInterface(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * In OldLoginImpl this is set by initViews and compared by getInstance to decide whether the
     * cached view can be reused.
     */
    protected LoadActivity ownerActivity;

    protected abstract void initViews(LoadActivity ctx);

    public abstract void refreshLanguage();

    public abstract void refreshUi(boolean showCurTab);

    public abstract void restoreInstanceState(Bundle savedInstanceState);

    public abstract Bundle getSaveInstanceStateBundle(Bundle outState);

    public abstract void refreshColors();

    public abstract LoginTabFragment getCurTab();

    public abstract void backFill(boolean isLogin);

    public abstract void setEnable(boolean enable, boolean isTouchable);

    public abstract void dealLoginTabs();

    public abstract void hideVerify();

    public abstract boolean isPhoneLogin();

    public abstract void saveLoginType(boolean isPhone);

    public abstract void restoreFragment();

    public abstract void performLogin();

    public abstract void addIsPrivacyRightListener(IsPrivacyRightCallBack isPrivacyRightCallBack);

    /**
     * OldLoginImpl consults it only after a tab reports its input as right, so a false result
     * keeps the login button disabled.
     */
    public interface IsPrivacyRightCallBack{
        boolean isPrivacyRight();
    }
}
