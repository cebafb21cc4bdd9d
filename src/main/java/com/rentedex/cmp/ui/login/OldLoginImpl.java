/*
 * Builds the older login screen, with a phone tab, an account tab and a Mokey scan tab, each a
 * LoginTabFragment, and keeps one inflated instance shared across LoadActivity instances.
 * getInstance inflates the view and calls initViews, which wires the tab listeners that track
 * curTab and drive the login button. backFill reads the last login type and stored credentials
 * from the "loginType" SharedPreferences and the user database to pick a tab and prefill fields.
 * saveLoginType writes that choice back for the next backFill. getSaveInstanceStateBundle and
 * restoreInstanceState carry the tab index and typed input across recreation.
 */
package com.rentedex.cmp.ui.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.manager.bg.CMPBackgroundRequestsManager;
import com.rentedex.cmp.manager.bg.LoginStyle;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.fragment.IpFragment;
import com.rentedex.cmp.ui.fragment.LoginTabFragment;
import com.rentedex.cmp.ui.fragment.MokeyFragment;
import com.rentedex.cmp.ui.fragment.PhoneVerifyFragment;
import com.rentedex.cmp.view.ClearAbleEditText;
import com.rentedex.cmp.view.ScrollTabLayout;

import java.util.ArrayList;
import java.util.Locale;

public class OldLoginImpl extends LoginInterface {

    /**
     * Process-wide cached view, owned through ownerActivity by at most one LoadActivity at a time.
     */
    private static LoginInterface impl;

    /**
     * Rebuilds the cached view when force is set or a different activity asks, otherwise returns
     * it unchanged. Example: activity A owns impl and activity B calls with force false. The view
     * is detached from A's layout, A is finished unless already destroyed, and a fresh view is
     * inflated and bound to B. With force true and the same ctx, the activity keeps running and
     * only the view is rebuilt.
     */
    public static LoginInterface getInstance(LoadActivity ctx, boolean force) {
        if (impl != null && (force || impl.ownerActivity != ctx)) {
            AndroidKt.safetyRemoveFromParent(impl);
            // Only a different, still-live owner is finished; a forced rebuild for the same
            // activity leaves it running.
            if (impl.ownerActivity != ctx && !impl.ownerActivity.isDestroyed()) {
                impl.ownerActivity.finish();
            }
            impl = null;
        }
        if (impl == null) {
            // The view is inflated without a parent, so the caller must attach it. The layout root
            // must be a LoginInterface for this cast to succeed.
            impl = (LoginInterface) LayoutInflater.from(ctx).inflate(R.layout.login_content_old, null, false);
            // initViews runs right after inflation, so its findViewById calls see the inflated
            // children.
            impl.initViews(ctx);
            // The cache is detached and cleared when ctx is destroyed while it still owns the view;
            // a view that another activity owns by then stays.
            AndroidKt.doOnDestroyed(ctx, v -> {
                if (impl != null && impl.ownerActivity == ctx) {
                    AndroidKt.safetyRemoveFromParent(impl);
                    impl = null;
                }
                return null;
            });
        }
        return impl;
    }

    public OldLoginImpl(Context context) {
        super(context);
    }

    public OldLoginImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OldLoginImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OldLoginImpl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private Button btLogin;
    private ScrollTabLayout typeTabs;
    /**
     * curTab is the only tab allowed to change btLogin. The other tabs' listeners return early,
     * and most methods act on curTab, so it must not be null once initViews has run.
     */
    private LoginTabFragment ipTab, phoneNumTab, mokeyFragment, curTab;
    /**
     * Optional. While it is null, a tab's input check alone decides whether the button is enabled.
     */
    private LoginInterface.IsPrivacyRightCallBack isPrivacyRightCallBack;

    @Override
    public void initViews(LoadActivity ctx) {
        // Must be set before the listeners and refreshUi below run, because they read
        // ownerActivity.
        this.ownerActivity = ctx;
        AndroidUtil.throttleFirstClick(findViewById(R.id.btn_login), ctx);
        AndroidUtil.throttleFirstClick(findViewById(R.id.img_login_server_set), ctx);
        AndroidUtil.throttleFirstClick(findViewById(R.id.tv_login_forget_password), ctx);
        AndroidUtil.throttleFirstClick(findViewById(R.id.tv_login_mokey_scan), ctx);
        btLogin = findViewById(R.id.btn_login);
        typeTabs = findViewById(R.id.login_type_tabs);

        ipTab = new IpFragment();
        phoneNumTab = new PhoneVerifyFragment();
        // The account tab, the default login way, stays current until backFill or a tab selection changes it.
        curTab =  ipTab;
        // Every tab listener follows the same order: apply the privacy check, then act only if its
        // tab is current, so typing in a hidden tab never toggles the shared button. Example: the
        // phone input becomes valid but the privacy check returns false. The button is then
        // disabled and, once both colors are set, gets btnSelectColor.
        phoneNumTab.setOnInputRightListener(isInputRight -> {
            if (isInputRight && isPrivacyRightCallBack != null) {
                // 判断是否满足隐私协议权限。
                isInputRight = isPrivacyRightCallBack.isPrivacyRight();
            }
            if (curTab != phoneNumTab) {
                return;
            }
            btLogin.setEnabled(isInputRight);
            if (btnNormalColor != null && btnSelectColor != null) {//回调可能在获取getTabNormalColor和getTabSelectColor之前
                btLogin.setBackgroundColor(isInputRight ? btnNormalColor : btnSelectColor);
            }
        });
        ipTab.setOnInputRightListener(isInputRight -> {
            if (isInputRight && isPrivacyRightCallBack != null) {
                // 判断是否满足隐私协议权限。
                isInputRight = isPrivacyRightCallBack.isPrivacyRight();
            }

            if (curTab != ipTab) {
                return;
            }
            btLogin.setEnabled(isInputRight);
            if (btnNormalColor != null && btnSelectColor != null) {//回调可能在获取getTabNormalColor和getTabSelectColor之前
                btLogin.setBackgroundColor(isInputRight ? btnNormalColor : btnSelectColor);
            }
        });
        mokeyFragment = new MokeyFragment();
        mokeyFragment.setOnInputRightListener(isInputRight -> {
            if (isInputRight && isPrivacyRightCallBack != null) {
                // 判断是否满足隐私协议权限。
                isInputRight = isPrivacyRightCallBack.isPrivacyRight();
            }

            if (curTab != mokeyFragment) {
                return;
            }
            btLogin.setEnabled(isInputRight);
            if (btnNormalColor != null && btnSelectColor != null) {//回调可能在获取getTabNormalColor和getTabSelectColor之前
                btLogin.setBackgroundColor(isInputRight ? btnNormalColor : btnSelectColor);
            }
        });
        // The order of this list defines the tab indices that the selection listener, backFill,
        // restoreFragment and the saved "curIndex" rely on: 0 phone, 1 account, 2 Mokey.
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(R.string.login_anime_phonenum_login);
        arrayList.add(R.string.login_anime_ip_login);
        arrayList.add(R.string.login_anime_mokey);

        typeTabs.setTabs(arrayList);
        // Tab visibility is applied from the feature switches before any selection can happen.
        dealLoginTabs();
        typeTabs.setOnTabSelectedListener(index -> {
            // A refused selection returns false and leaves curTab and the links untouched. This
            // happens while the owner is destroyed, not in front, or this view is not shown.
            if (ownerActivity.isDestroyed() || !ownerActivity.isFront || !isShown()) {
                return false;
            }
            // Index 0 hides the server-setting link and index 1 shows it. Any other index also
            // shows the Mokey scan link. The forget-password link is hidden in every case.
            if (index == 0) {
                findViewById(R.id.img_login_server_set).setVisibility(GONE);
                findViewById(R.id.tv_login_forget_password).setVisibility(GONE);
                findViewById(R.id.tv_login_mokey_scan).setVisibility(GONE);
                curTab = phoneNumTab;
            } else if (index == 1) {
                findViewById(R.id.img_login_server_set).setVisibility(VISIBLE);
                findViewById(R.id.tv_login_forget_password).setVisibility(GONE);
                findViewById(R.id.tv_login_mokey_scan).setVisibility(GONE);
                curTab = ipTab;
            } else {
                findViewById(R.id.img_login_server_set).setVisibility(VISIBLE);
                findViewById(R.id.tv_login_forget_password).setVisibility(GONE);
                findViewById(R.id.tv_login_mokey_scan).setVisibility(VISIBLE);
                curTab = mokeyFragment;
            }
            // The fragment in tab_container is replaced only while this view is the owner's
            // contentLayout; otherwise only curTab and the link visibility change.
            if(ownerActivity.contentLayout == this) {
                ownerActivity.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .replace(R.id.tab_container, curTab).commit();
            }
            curTab.notifyTabChanged();
            if (curTab.getView() != null) {
                curTab.getView().postInvalidate();
            }
            return true;
        });
        // refreshUi(true) tints the controls and reselects curTab's tab. hideVerify then hides
        // every tab's verify area and reapplies tab visibility.
        refreshUi(true);
        hideVerify();
    }

    @Override
    public void addIsPrivacyRightListener(IsPrivacyRightCallBack isPrivacyRightCallBack) {
        this.isPrivacyRightCallBack = isPrivacyRightCallBack;
    }

    @Override
    public void setEnable(boolean enable, boolean isTouchable) {
        // Enabling still leaves the button off while the current tab's input is incomplete.
        // Disabling turns off the tabs and the three links and dims the links to half opacity.
        btLogin.setEnabled(enable && curTab.isInputRight());
        curTab.setEnabled(enable, isTouchable);
        typeTabs.setEnabled(enable);
        findViewById(R.id.img_login_server_set).setEnabled(enable);
        findViewById(R.id.tv_login_forget_password).setEnabled(enable);
        findViewById(R.id.tv_login_mokey_scan).setEnabled(enable);
        findViewById(R.id.img_login_server_set).setAlpha(enable ? 1 : 0.5f);
        findViewById(R.id.tv_login_forget_password).setAlpha(enable ? 1f : 0.5f);
        findViewById(R.id.tv_login_mokey_scan).setAlpha(enable ? 1f : 0.5f);
    }

    /**
     * 刷新语言
     */
    @Override
    public void refreshLanguage() {
        if (null != typeTabs) {
            typeTabs.refreshLanguage(ownerActivity.getLanguageContext());
        }
        if (null != ipTab) {
            ipTab.refreshLanguage();
        }
        if (null != phoneNumTab) {
            phoneNumTab.refreshLanguage();
        }
        if (null != mokeyFragment) {
            mokeyFragment.refreshLanguage();
        }
        // 修改语言环境的时候需要修改
        Locale loc = Locale.getDefault();
        // This cast needs typeTabs to sit in a LinearLayout. Example: with Mokey login off and the
        // default locale language "zh", the width becomes dip2px(230); a non-Chinese language gets
        // 260dp, and Mokey login on gets 320dp.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) typeTabs.getLayoutParams();
        if (FeatureSupportControl.isSupportMokeyLogin()) {
            // 莫奇扫码登录开启
            params.width = DisplayUtil.dip2px(320);
        } else {
            // 莫奇扫码登录关闭
            if (loc.getLanguage().equals("zh")) {
                // 中文
                params.width = DisplayUtil.dip2px(230);
            } else {
                params.width = DisplayUtil.dip2px(260);
            }
        }

        typeTabs.setLayoutParams(params);
        if (null != btLogin) {
            // Texts are taken from getTString on the owner, so they follow its language choice
            // rather than the default resources.
            btLogin.setText(ownerActivity.getTString(R.string.login_btn_login));
        }
        ((TextView) findViewById(R.id.img_login_server_set)).setText(ownerActivity.getTString(R.string.login_set_server));
        ((TextView) findViewById(R.id.tv_login_forget_password)).setText(ownerActivity.getTString(R.string.login_forget_password));
        ((TextView) findViewById(R.id.tv_login_mokey_scan)).setText(ownerActivity.getTString(R.string.login_mokey_scan));

        postInvalidate();
    }

    @Override
    public void refreshUi(boolean showCurTab) {
        ((TextView) findViewById(R.id.img_login_server_set)).setTextColor(getResources().getColor(R.color.theme_bgc));
        ((TextView) findViewById(R.id.tv_login_forget_password)).setTextColor(getResources().getColor(R.color.theme_bgc));
        ((TextView) findViewById(R.id.tv_login_mokey_scan)).setTextColor(getResources().getColor(R.color.theme_bgc));

        // The login button background is the btn_login drawable tinted with theme_bgc. SRC_ATOP
        // keeps the drawable's shape.
        Drawable drawable = getResources().getDrawable(R.drawable.btn_login);
        drawable.setColorFilter(getResources().getColor(R.color.theme_bgc), PorterDuff.Mode.SRC_ATOP);
        btLogin.setBackground(drawable);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // On tablets the content area is half the shorter screen side. Example: a 1600x2560 screen
        // gives 800px in either orientation.
        double width = Math.min(metrics.widthPixels, metrics.heightPixels);
        if (DeviceUtils.isPad(getContext())) {
            ViewGroup.LayoutParams params = findViewById(R.id.content).getLayoutParams();
            ((RelativeLayout.LayoutParams) params).width = (int) (width / 2);
        }
        if (showCurTab) {
            restoreFragment();
        }
        postInvalidate();
    }

    @Override
    public Bundle getSaveInstanceStateBundle(Bundle bundle) {
        // The tab is saved as its list index; any tab other than the phone or account tab maps to
        // 2.
        bundle.putInt("curIndex", curTab == phoneNumTab ? 0 : (curTab == ipTab ? 1 : 2));
        // Account and password of the phone and account tabs, but only the Mokey account, go into
        // the bundle under keys that restoreInstanceState reads back.
        if (phoneNumTab != null) {
            bundle.putString("phoneAcc", phoneNumTab.getAccount());
            bundle.putString("phonePwd", phoneNumTab.getPassword());
        }
        if (ipTab != null) {
            bundle.putString("ipAcc", ipTab.getAccount());
            bundle.putString("ipPwd", ipTab.getPassword());
        }
        if (mokeyFragment != null) {
            bundle.putString("mokeyAcc", mokeyFragment.getAccount());
        }
        return bundle;
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        // A bundle without "curIndex" is ignored. Missing string keys give null, which is passed
        // on to setAccountPassword as is. The Mokey tab always gets an empty password.
        if (savedInstanceState.containsKey("curIndex")) {
            typeTabs.select(savedInstanceState.getInt("curIndex", 0));
            phoneNumTab.setAccountPassword(savedInstanceState.getString("phoneAcc"), savedInstanceState.getString("phonePwd"));
            ipTab.setAccountPassword(savedInstanceState.getString("ipAcc"), savedInstanceState.getString("ipPwd"));
            mokeyFragment.setAccountPassword(savedInstanceState.getString("mokeyAcc"), "");
        }
    }

    @Override
    public LoginTabFragment getCurTab() {
        return curTab;
    }

    @Override
    public void backFill(boolean isLogin) {
        // All three tabs are cleared first, so each field shows only what this call refills.
        phoneNumTab.setAccountPassword("", "");
        mokeyFragment.setAccountPassword("", "");
        ipTab.setAccountPassword("", "");
        SharedPreferences sp = getContext().getSharedPreferences("loginType", Context.MODE_PRIVATE);
        // "ip" is used when no type was saved. The saved type counts only when isLogin is false
        // and its feature is enabled; otherwise the account tab is chosen. Example: a saved
        // "mokey" with Mokey login disabled falls through to the account tab, index 1.
        String loginType = AndroidKt.getDecodedString(sp, "lastLoginType", "ip");
        if (!isLogin && loginType.equals("phone") && FeatureSupportControl.isSupportPhoneLogin()) {
            // 切换到电话号码登录
            curTab = phoneNumTab;
            typeTabs.select(0);
        } else if (!isLogin && loginType.equals("mokey") && FeatureSupportControl.isSupportMokeyLogin()) {
            // 切换到莫奇扫码登录
            curTab = mokeyFragment;
            typeTabs.select(2);
        } else {
            // 用户名密码登录
            curTab = ipTab;
            typeTabs.select(1);
        }

        {
            if (ServerInfoManager.getServerInfo() == null) {
                ipTab.setAccountPassword("", "");
            }
            // The account tab is filled from the current user's stored login name and password,
            // both decoded. If the name fails to decode, loginName stays null. If the password
            // fails to decode, it becomes empty.
            UserInfo userInfo = CMPUserInfoManager.getUserInfo(false);
            if (userInfo != null) {
                String acc = userInfo.getLoginName();
                if (!TextUtils.isEmpty(acc)) {

                    String loginName = null, pass = null;
                    try {
                        loginName = AndroidDesUtil.decode(acc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pass = userInfo.getUserPassword();
                    if (!TextUtils.isEmpty(pass)) {
                        try {
                            pass = AndroidDesUtil.decode(pass);
                        } catch (Exception e) {
                            e.printStackTrace();
                            pass = null;
                        }
                    }
                    // 获取到了登录名
                    if (pass == null) {
                        pass = "";
                    }
                    ipTab.setAccountPassword(loginName, pass);
                } else if (!isLogin) ipTab.setAccountPassword("", "");
            }
        }
        // The phone tab is filled from the saved phone number, with the password of the user
        // stored under the saved userId. Any exception in that lookup or decode leaves userPass
        // empty.
        String phoneNumber = AndroidKt.getDecodedString(sp, "phoneNumber");
        if (!StringUtils.isEmpty(phoneNumber)) {
            String userId = AndroidKt.getDecodedString(sp, "userId");
            String userPass = "";
            try {
                userPass = AndroidDesUtil.decode(CMPUserInfoManager.getUserInfoByID(userId).getUserPassword());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (StringUtils.isEmpty(userPass)) {//说明可能没记住密码
                if (ServerInfoManager.getServerInfoList() != null) {
                    // This fallback scans the users of every stored server for one whose decoded
                    // phone number matches. break ends only the inner loop, so later servers are
                    // still scanned, and a later match with a non-empty password replaces
                    // userPass. A decode failure skips only that user.
                    for (ServerInfo info : ServerInfoManager.getServerInfoList()) {
                        for (UserInfo user : CMPUserInfoManager.getUserInfoListByServerID(info.getServerID())) {
                            try {
                                if (phoneNumber.equals(AndroidDesUtil.decode(user.getPhoneNumber()))) {
                                    if (!StringUtils.isEmpty(user.getUserPassword())) {
                                        userPass = AndroidDesUtil.decode(user.getUserPassword());
                                    }
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            phoneNumTab.setAccountPassword(phoneNumber, userPass);
        }
        if (ServerInfoManager.getServerInfo() != null) {
            // The Mokey account is stored per server, under "mokeyFragment" plus the current
            // server ID, the same key that saveLoginType writes.
            String mokeyAccount = AndroidKt.getDecodedString(sp, "mokeyFragment" + ServerInfoManager.getServerInfo().getServerID());
            if (!StringUtils.isEmpty(mokeyAccount)) {
                mokeyFragment.setAccountPassword(mokeyAccount, "");
            }
        }


        curTab.setVerifyVisible(false);
        curTab.dealguangbiao();
    }

    private Integer btnNormalColor = null;
    private Integer btnSelectColor = null;

    @Override
    public void refreshColors() {
        // The input text color comes from the login style. If reading or parsing it throws,
        // ClearAbleEditText's default color is used instead, and with no context the method
        // returns without restyling anything. If either tab color fails, both tab states fall back
        // to the input color and look the same.
        int unSelect = 0;
        int selectNor;
        int normal;
        LoginStyle loginStyle = CMPBackgroundRequestsManager.getLoginStyle();
        try {
            unSelect = Color.parseColor(loginStyle.getInputTextColor());
        } catch (Exception unused) {
            if (getContext() != null) {
                unSelect = getResources().getColor(ClearAbleEditText.getDefaultTextColorId());
            } else {
                return;
            }
        }
        try {
            selectNor = Color.parseColor(loginStyle.getTabSelectColor());
            normal = Color.parseColor(loginStyle.getTabNormalColor());
        } catch (Exception e) {
            normal = unSelect;
            selectNor = unSelect;
        }

        ipTab.setTextStyle(unSelect);
        phoneNumTab.setTextStyle(unSelect);
        mokeyFragment.setTextStyle(unSelect);
        typeTabs.setTextStyle(normal, selectNor, 14);

        // Tab visibility is reapplied after restyling.
        dealLoginTabs();
        postInvalidate();
    }

    @Override
    public void dealLoginTabs() {
        // Only the Mokey tab (index 2) and the phone tab (index 0) follow the feature switches;
        // the account tab at index 1 is never changed here.
        if (FeatureSupportControl.isSupportMokeyLogin()) {
            // 莫奇扫码登录开启
            typeTabs.setIndexVisibility(2, true);
        } else {
            // 莫奇扫码登录关闭
            typeTabs.setIndexVisibility(2, false);
        }

        if (FeatureSupportControl.isSupportPhoneLogin()) {
            typeTabs.setIndexVisibility(0, true);
        } else {
            typeTabs.setIndexVisibility(0, false);
        }
    }

    @Override
    public void hideVerify() {
        phoneNumTab.setVerifyVisible(false);
        ipTab.setVerifyVisible(false);
        mokeyFragment.setVerifyVisible(false);
        dealLoginTabs();
    }

    @Override
    public boolean isPhoneLogin() {
        // True only while the phone tab is current, as set by the last accepted tab selection or
        // by backFill.
        return curTab == phoneNumTab;
    }

    @Override
    public void saveLoginType(boolean isFast) {
        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        SharedPreferences loginTypeSp = getContext().getSharedPreferences("loginType", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = loginTypeSp.edit().clear();
        if (curTab == mokeyFragment) {
            userInfo.setLoginType(UserInfo.LoginType.TYPE_MOKEY);
            AndroidKt.putEncodedString(spEditor, "lastLoginType", "mokey");
            AndroidKt.putEncodedString(spEditor, "mokeyFragment" + ServerInfoManager.getServerInfo().getServerID(), curTab.getAccount()).apply();
        } else if (isFast) {
            userInfo.setLoginType(UserInfo.LoginType.TYPE_PHONE);

            AndroidKt.putEncodedString(spEditor, "lastLoginType", "phone");
            AndroidKt.putEncodedString(spEditor, "phoneNumber", curTab.getAccount());
            AndroidKt.putEncodedString(spEditor, "userId", CMPUserInfoManager.getUserInfo().getUserID()).apply();
        } else {
            userInfo.setLoginType(UserInfo.LoginType.TYPE_IP);
            AndroidKt.putEncodedString(spEditor, "lastLoginType", "ip").apply();
        }
        // The user's login type change is stored back through the user manager.
        CMPUserInfoManager.setUserInfo(userInfo);
    }

    @Override
    public void restoreFragment() {
        // Selects the tab of the current login way (phone 0, account 1, Mokey 2).
        typeTabs.select(curTab == phoneNumTab ? 0 : (curTab == ipTab ? 1 : 2));
    }

    @Override
    public void performLogin() {
        // The login button's click handling runs as for a tap, so a login started from code takes
        // the same path.
        btLogin.performClick();
    }
}
