/*
 * Builds and runs the login panel of LoadActivity. The panel is a view that swaps four tab
 * fragments (account, SMS verification, Mokey and organisation code) inside R.id.tab_container and
 * keeps the title, links and hints around them in step with the chosen tab. getInstance keeps one
 * panel in a static field and ties it to the current activity; initViews must run first, because
 * it creates the tabs and finds the login button that the other methods use. Every tab switch runs
 * as a repeated main-thread job whose Disposable sits in btnDisposable, so a newer switch cancels
 * an older one. backFill rebuilds the last login type and prefilled credentials from the
 * "loginType" preferences and the user and server tables, and saveLoginType writes those
 * preferences back after a login.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.rentedex.cmp.common.view.WrapLinearLayout;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.m3_base.view.OptionDialog;
import com.rentedex.cmp.manager.bg.CMPBackgroundRequestsManager;
import com.rentedex.cmp.manager.bg.LoginStyle;
import com.rentedex.cmp.manager.user.OrgInfoUtil;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.fragment.IpPhoneNumFragment;
import com.rentedex.cmp.ui.fragment.LoginTabFragment;
import com.rentedex.cmp.ui.fragment.MokeyFragmentNew;
import com.rentedex.cmp.ui.fragment.OrgCodeFragment;
import com.rentedex.cmp.ui.fragment.PhoneVerifyFragment;
import com.rentedex.cmp.view.ClearAbleEditText;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel inflated from R.layout.login_content_new; the four constructors only pass their arguments
 * to the superclass, so the layout inflater can build it.
 */
public class NewLoginImpl extends LoginInterface {

    /**
     * The one shared panel. It is cleared when its owning activity is destroyed while still owning
     * it, or when getInstance replaces it.
     */
    private static LoginInterface impl = null;

    IpPhoneNumFragment ipPhoneNumTab;   // IP/手机号登录Tab页
    LoginTabFragment phoneVerifyTab;  // 手机验证码登录Tab页
    private LoginTabFragment mokeyFragmentNew;

    private LoginTabFragment orgCodeTab;

    /**
     * The tab now chosen. Other methods compare it by identity with the four tab fields to pick
     * labels, dialog options, the saved login type and the saved-state index.
     */
    LoginTabFragment curTab;

    private Button btLogin;//登录按钮

    //type
    private static int TYPE_IP_PHONE = 1;
    /**
     * These codes, together with TYPE_IP_PHONE above, travel inside OptionDialog options and pick
     * the branch in selectOption; they only need to differ from each other.
     */
    private static int TYPE_SNS = 2;
    private static int TYPE_MOKEY = 3;
    private static int TYPE_ORG = 4;

    public NewLoginImpl(Context context) {
        super(context);
    }

    public NewLoginImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewLoginImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NewLoginImpl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns the panel bound to context. If forceCreate is set, or another activity owns the
     * panel, the old panel is detached and dropped before a new one is inflated. Example: activity
     * B calls while a still-alive activity A owns the panel, so A is finished and a fresh panel is
     * built for B.
     */
    public static LoginInterface getInstance(final LoadActivity context, boolean forceCreate) {

        if (impl != null && (forceCreate || impl.ownerActivity != context)) {
            AndroidKt.safetyRemoveFromParent(impl);
            // With forceCreate and the same owner, the caller is not finished; only a different
            // owner that is still alive is finished.
            if (impl.ownerActivity != context && !impl.ownerActivity.isDestroyed()) {
                impl.ownerActivity.finish();
            }
            impl = null;
        }
        if (impl == null) {
            // Inflated without a parent, so the caller must add the returned view to its own
            // layout.
            impl = (LoginInterface) LayoutInflater.from(context).inflate(R.layout.login_content_new, null, false);
            impl.initViews(context);
            // When this activity is destroyed while it still owns the view, the view is detached
            // and the static reference cleared, so they are not kept alive. A view that another
            // activity owns by then stays.
            AndroidKt.doOnDestroyed(context, unit -> {
                if (impl != null && impl.ownerActivity == context) {
                    AndroidKt.safetyRemoveFromParent(impl);
                    impl = null;
                }
                return null;
            });
        }
        return impl;
    }

    /**
     * Binds the panel to its owner and creates the tabs, so it must run before any other method.
     * Several clicks go straight to the activity as its View.OnClickListener, each wrapped by
     * throttleFirstClick.
     */
    @Override
    public void initViews(final LoadActivity ownerActivity) {
        this.ownerActivity = ownerActivity;
        View.OnClickListener onClickListener = ownerActivity;
        AndroidUtil.throttleFirstClick(findViewById(R.id.btn_login), onClickListener);
        AndroidUtil.throttleFirstClick(findViewById(R.id.img_login_server_set), onClickListener);
        //选择服务器地址
        AndroidUtil.throttleFirstClick(findViewById(R.id.scan_img), v -> ownerActivity.toSetServerSite(true));
        AndroidUtil.throttleFirstClick(findViewById(R.id.tv_login_forget_password), ownerActivity);//忘记密码
        AndroidUtil.throttleFirstClick(findViewById(R.id.tv_login_mokey_scan), ownerActivity);//Mokey扫码

        btLogin = findViewById(R.id.btn_login);

        //初始化Tab栏
        ipPhoneNumTab = new IpPhoneNumFragment();
        phoneVerifyTab = new PhoneVerifyFragment();
        mokeyFragmentNew = new MokeyFragmentNew();
        orgCodeTab = new OrgCodeFragment();
        // The account tab is the starting state; refreshUi(true) at the end of this method then
        // shows it through restoreFragment.
        curTab = ipPhoneNumTab;
        btLogin.setEnabled(true);

        WrapLinearLayout wrapLayout = findViewById(R.id.wrap_linear_layout);

        wrapLayout.setDividerViewCreator(() -> {
            WrapLinearLayout.WrapDivider drawerView = new WrapLinearLayout.WrapDivider(getContext());
            LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(DisplayUtil.dip2px(1), DisplayUtil.dip2px(10));
            dividerLp.gravity = Gravity.CENTER_VERTICAL;
            dividerLp.leftMargin = DisplayUtil.dip2px(10);
            dividerLp.rightMargin = DisplayUtil.dip2px(10);
            drawerView.setLayoutParams(dividerLp);
            drawerView.setBackgroundColor(getResources().getColor(R.color.cmp_line));
            return drawerView;
        });
        AndroidUtil.throttleFirstClick(findViewById(R.id.tv_login_other), v -> {
            // The dialog lists only the login types that getOptions allows at the time of the tap;
            // the chosen option's type code goes to selectOption.
            new OptionDialog(
                    ownerActivity,
                    getOptions().toArray(new OptionDialog.Option[0]),
                    this::selectOption
            ).show();
        });
        //切换环境
        AndroidUtil.throttleFirstClick(findViewById(R.id.tv_login_org_switch), v -> {
            // Lists every environment except the current one. An entry without a url gets the
            // "(暂不可用)" suffix, so it is shown but the handler below will not select it.
            List<String> list = new ArrayList<>();
            for (OrgInfoUtil.OrgInfo info : OrgInfoUtil.getList()) {
                if (info == OrgInfoUtil.cur) continue;
                list.add(info.name + (StringUtils.isEmpty(info.url) ? "(暂不可用)" : ""));
            }
            OptionDialog dialog = new OptionDialog(ownerActivity, list.toArray(new String[0]), option -> {
                // A leading "√ " mark is removed before the text is matched against environment
                // names.
                if (option.startsWith("√ ")) {
                    option = option.substring(2);
                }
                for (OrgInfoUtil.OrgInfo info : OrgInfoUtil.getList()) {
                    // Matching is by name prefix, so the suffix added above does not block a
                    // match. Entries without a url are skipped, and if nothing matches, the
                    // current environment stays as it was.
                    if (!option.startsWith(info.name) || StringUtils.isEmpty(info.url)) continue;
                    OrgInfoUtil.setCur(info);
                    break;
                }
                ((TextView) findViewById(R.id.tv_login_org_switch)).setText("环境切换(" + OrgInfoUtil.cur.name + ")");
            });
            dialog.show();
        });
        ((TextView) findViewById(R.id.tv_login_org_switch)).setText("环境切换(" + OrgInfoUtil.cur.name + ")");
        //IP登录
        AndroidUtil.throttleFirstClick(findViewById(R.id.tv_login_ip_phone), v -> {
            // Cancels any pending tab switch, so only the latest tap takes effect.
            if (btnDisposable != null && !btnDisposable.isDisposed()) {
                btnDisposable.dispose();
            }
            // onJudge runs again on the main thread until it returns true. It returns false while
            // the activity is destroyed or not in front, so the switch waits rather than
            // committing a fragment transaction then.
            AndroidUtil.intervalUntilSuccessOnMain(300, true, ownerActivity, new AndroidUtil.CountDisposableJudgeCallback() {
                @Override
                public boolean onJudge(int i) {
                    if (ownerActivity.isDestroyed() || !ownerActivity.isFront) return false;
                    curTab = ipPhoneNumTab;
                    ownerActivity.getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.tab_container, ipPhoneNumTab)
                            .commit();
                    // Hides this link and shows the SMS link, so the link on screen leads to the
                    // tab that is not showing.
                    findViewById(R.id.tv_login_ip_phone).setVisibility(GONE);
                    findViewById(R.id.tv_login_phone_verify).setVisibility(VISIBLE);
                    ((TextView)findViewById(R.id.login_type)).setText(ownerActivity.getTString(R.string.login_pleaseLogin));
                    findViewById(R.id.tv_login_forget_password).setVisibility(VISIBLE);
                    // Asks the new tab's view to redraw, but only once the fragment has created
                    // that view.
                    if (curTab.getView() != null) curTab.getView().postInvalidate();
                    return true;
                }

                @Override
                public void onSubscribe(Disposable disposable) {
                    // Keeps the handle, so a later switch or the view leaving its window can
                    // cancel this job.
                    btnDisposable = disposable;
                }
            });
        });
        //手机验证
        AndroidUtil.throttleFirstClick(findViewById(R.id.tv_login_phone_verify), v -> {
            // Same cancel-then-retry pattern as the account link above, this time switching to the
            // SMS tab.
            if (btnDisposable != null && !btnDisposable.isDisposed()) {
                btnDisposable.dispose();
            }
            AndroidUtil.intervalUntilSuccessOnMain(300, true, ownerActivity, new AndroidUtil.CountDisposableJudgeCallback() {
                @Override
                public boolean onJudge(int i) {
                    if (ownerActivity.isDestroyed() || !ownerActivity.isFront) return false;
                    curTab = phoneVerifyTab;
                    ownerActivity.getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.tab_container, phoneVerifyTab)
                            .commit();
                    findViewById(R.id.tv_login_phone_verify).setVisibility(GONE);
                    findViewById(R.id.tv_login_ip_phone).setVisibility(VISIBLE);
                    ((TextView)findViewById(R.id.login_type)).setText(ownerActivity.getTString(R.string.login_phone_virify_Login));
                    // Password reset and Mokey scan do not belong to SMS login, so both links are
                    // hidden here.
                    findViewById(R.id.tv_login_forget_password).setVisibility(GONE);
                    findViewById(R.id.tv_login_mokey_scan).setVisibility(GONE);
                    if (curTab.getView() != null) curTab.getView().postInvalidate();
                    return true;
                }

                @Override
                public void onSubscribe(Disposable disposable) {
                    btnDisposable = disposable;
                }
            });
        });
        // When no other login type is on offer, the "other" link is hidden; dealLoginTabs later
        // sets it again the same way.
        if (getOptions().size() == 0) {
            findViewById(R.id.tv_login_other).setVisibility(GONE);
        }

        // refreshUi(true) shows the account tab through restoreFragment; hideVerify then hides the
        // verification fields and, through dealLoginTabs, checks again which tabs apply.
        this.refreshUi(true);
        hideVerify();                //隐藏验证码
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending tab switch so it cannot run against a panel that has left its window.
        if (btnDisposable != null && !btnDisposable.isDisposed()) {
            btnDisposable.dispose();
        }
    }

    /**
     * Handle of the pending tab-switch job. Every switch path disposes the previous one before
     * starting its own.
     */
    Disposable btnDisposable;

    /**
     * 选择登录类型
     */
    final void selectOption(int type) {
        // Selects login type `type` (one of the TYPE_ codes) once the activity is in front. It
        // sets curTab and the title, and shows or hides the server-settings, password-reset,
        // Mokey-scan, environment and hint views. An unknown code leaves curTab as it is and shows
        // it again. The fragment is replaced only while this panel is the activity's
        // contentLayout, so a panel that is not shown changes curTab and its labels but not the
        // fragments.
        if (btnDisposable != null && !btnDisposable.isDisposed()) {
            btnDisposable.dispose();
        }
        AndroidUtil.intervalUntilSuccessOnMain(300, true, ownerActivity, new AndroidUtil.CountDisposableJudgeCallback() {
            @Override
            public boolean onJudge(int i) {
                if (ownerActivity.isDestroyed() || !ownerActivity.isFront) return false;
                if (type == TYPE_IP_PHONE) {
                    curTab = ipPhoneNumTab;
                    ((TextView)findViewById(R.id.login_type)).setText(ownerActivity.getTString(R.string.login_pleaseLogin));
                    findViewById(R.id.ll_login_server_set).setVisibility(VISIBLE);
                    findViewById(R.id.tv_login_forget_password).setVisibility(VISIBLE);
                    findViewById(R.id.tv_login_mokey_scan).setVisibility(GONE);
                    findViewById(R.id.tv_login_org_switch).setVisibility(GONE);
                    findViewById(R.id.title_hint).setVisibility(INVISIBLE);
                } else if (type == TYPE_SNS) {
                    curTab = phoneVerifyTab;
                    findViewById(R.id.ll_login_server_set).setVisibility(VISIBLE);
                    ((TextView)findViewById(R.id.login_type)).setText(ownerActivity.getTString(R.string.login_phone_virify_Login));
                    findViewById(R.id.tv_login_forget_password).setVisibility(GONE);
                    findViewById(R.id.tv_login_mokey_scan).setVisibility(GONE);
                    findViewById(R.id.tv_login_org_switch).setVisibility(GONE);
                    findViewById(R.id.title_hint).setVisibility(INVISIBLE);
                } else if (type == TYPE_ORG) {
                    curTab = orgCodeTab;
                    // Organisation login hides the server-settings row and shows the hint line,
                    // which every other type makes invisible.
                    findViewById(R.id.ll_login_server_set).setVisibility(GONE);
                    ((TextView) findViewById(R.id.login_type)).setText(ownerActivity.getTString(R.string.login_org_code));
                    findViewById(R.id.tv_login_forget_password).setVisibility(GONE);
                    findViewById(R.id.tv_login_mokey_scan).setVisibility(GONE);
                    findViewById(R.id.tv_login_org_switch).setVisibility(GONE);
                    findViewById(R.id.title_hint).setVisibility(VISIBLE);
                    ((TextView) findViewById(R.id.title_hint)).setText(ownerActivity.getTString(R.string.login_title_hint));
                } else if (type == TYPE_MOKEY) {
                    curTab = mokeyFragmentNew;
                    // Mokey is the only type that shows the Mokey-scan link.
                    findViewById(R.id.ll_login_server_set).setVisibility(VISIBLE);
                    ((TextView)findViewById(R.id.login_type)).setText(ownerActivity.getTString(R.string.login_anime_mokey));
                    findViewById(R.id.tv_login_forget_password).setVisibility(GONE);
                    findViewById(R.id.tv_login_mokey_scan).setVisibility(VISIBLE);
                    findViewById(R.id.tv_login_org_switch).setVisibility(GONE);
                    findViewById(R.id.title_hint).setVisibility(INVISIBLE);
                }
                // Guards the fragment swap: only the panel the activity is actually showing may
                // replace fragments in tab_container.
                if (ownerActivity.contentLayout == NewLoginImpl.this) {
                    ownerActivity.getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.tab_container, curTab)
                            .commit();
                }
                if (curTab.getView() != null) curTab.getView().postInvalidate();
                return true;
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                btnDisposable = disposable;
            }
        });
    }

    /**
     * Builds the options for the "other" dialog, leaving out the tab on screen and any type whose
     * feature check fails. The account type has no feature check and appears whenever it is not
     * current. Example: on the account tab with only SMS login enabled, the list holds just the
     * SMS option.
     */
    private List<OptionDialog.Option<Integer>> getOptions() {
        List<OptionDialog.Option<Integer>> arrayList = new ArrayList<>();
        if (curTab != ipPhoneNumTab) {
            arrayList.add(new OptionDialog.Option<>(TYPE_IP_PHONE, ownerActivity.getTString(getIpPhoneLoginStringId())));
        }
        if (curTab != phoneVerifyTab && FeatureSupportControl.isSupportSmsLogin()) {
            arrayList.add(new OptionDialog.Option<>(TYPE_SNS, ownerActivity.getTString(R.string.login_phone_virify_Login)));
        }
        if (curTab != orgCodeTab && FeatureSupportControl.isSupportOrgLogin()) {
            arrayList.add(new OptionDialog.Option<>(TYPE_ORG, ownerActivity.getTString(R.string.login_org_code)));
        }
        if (curTab != mokeyFragmentNew && FeatureSupportControl.isSupportMokeyLogin()) {
            arrayList.add(new OptionDialog.Option<>(TYPE_MOKEY, ownerActivity.getTString(R.string.login_anime_mokey)));
        }
        return arrayList;
    }

    /**
     * The account tab is labelled as IP-or-phone login when phone login is supported, and as plain
     * IP login otherwise.
     */
    private int getIpPhoneLoginStringId() {
        if (FeatureSupportControl.isSupportPhoneLogin()) {
            return R.string.login_anime_ip_phone_login;
        }
        return R.string.login_anime_ip_login;
    }
    /**
     * 设置Login界面是否可操作
     * @param enable
     */
    @Override
    public void setEnable(boolean enable, boolean changeAlpha) {

        // changeAlpha also controls the login button. When it is false, the button keeps its state
        // while the tab and links change their enabled state without fading. When it is true,
        // disabled links are drawn at half opacity.
        if (changeAlpha) btLogin.setEnabled(enable);
        curTab.setEnabled(enable, changeAlpha);
        findViewById(R.id.ll_login_server_set).setEnabled(enable);
        findViewById(R.id.scan_img).setEnabled(enable);
        findViewById(R.id.img_login_server_set).setEnabled(enable);
        findViewById(R.id.tv_login_forget_password).setEnabled(enable);
        findViewById(R.id.tv_login_mokey_scan).setEnabled(enable);
        if (changeAlpha) {
            findViewById(R.id.ll_login_server_set).setAlpha(enable ? 1f : .5f);
            findViewById(R.id.tv_login_forget_password).setAlpha(enable ? 1f : .5f);
            findViewById(R.id.tv_login_mokey_scan).setAlpha(enable ? 1f : .5f);
        }
        // The "other" link is enabled or disabled together with the rest but never faded.
        findViewById(R.id.tv_login_other).setEnabled(enable);
    }
    @Override
    public void refreshLanguage() {//选择显示语言
        // Each tab reloads its own texts in the current language, and then the panel's labels are
        // reloaded from ownerActivity.getTString.
        if (ipPhoneNumTab != null) ipPhoneNumTab.refreshLanguage();
        if (phoneVerifyTab != null) phoneVerifyTab.refreshLanguage();
        if (mokeyFragmentNew != null) mokeyFragmentNew.refreshLanguage();
        if (orgCodeTab != null) orgCodeTab.refreshLanguage();
        if (btLogin != null) btLogin.setText(ownerActivity.getTString(R.string.login_btn_login));
        ((TextView)findViewById(R.id.img_login_server_set)).setText(ownerActivity.getTString(R.string.login_set_server));
        ((TextView)findViewById(R.id.tv_login_forget_password)).setText(ownerActivity.getTString(R.string.login_forget_password));
        ((TextView)findViewById(R.id.tv_login_mokey_scan)).setText(ownerActivity.getTString(R.string.login_mokey_scan));
        ((TextView)findViewById(R.id.tv_login_other)).setText(ownerActivity.getTString(R.string.login_type_other));
        ((TextView)findViewById(R.id.title_hint)).setText(ownerActivity.getTString(R.string.login_title_hint));
        postInvalidate();
    }
    @Override
    public void refreshUi(boolean changePosition) {
        ((TextView)findViewById(R.id.img_login_server_set)).setTextColor(getResources().getColor(R.color.theme_bgc));
        Drawable drawable = getResources().getDrawable(R.drawable.btn_login);
        // SRC_ATOP keeps the drawable's shape and alpha but replaces its colours with the theme
        // colour.
        drawable.setColorFilter(getResources().getColor(R.color.theme_bgc), PorterDuff.Mode.SRC_ATOP);
        btLogin.setBackground(drawable);
        DisplayMetrics dm_screen = getResources().getDisplayMetrics();
        // The shorter screen side is used, so the pad width is the same in both orientations.
        // Example: a 2560x1600 px screen gives content 800 px wide, centred and with no top
        // margin.
        int screenWidth = Math.min(dm_screen.widthPixels, dm_screen.heightPixels);
        if (DeviceUtils.isPad(getContext())) {
            RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.content).getLayoutParams();
            contentLayoutParams.width = screenWidth / 2;
            contentLayoutParams.topMargin = 0;
            contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }
        // With changePosition, the panel goes back to the account tab through restoreFragment.
        if (changePosition) restoreFragment();
        postInvalidate();
    }



    @Override
    public Bundle getSaveInstanceStateBundle(Bundle bundle) {
        // Saves the tab as 0 for account, 1 for SMS and 2 for anything else, so Mokey and
        // organisation both save as 2. The typed accounts and the account tab's password go into
        // the same bundle.
        bundle.putInt("curIndex", curTab == ipPhoneNumTab ? 0 : (curTab == phoneVerifyTab ? 1 : 2));
        if (ipPhoneNumTab != null) {
            bundle.putString("ipPhoneAcc", ipPhoneNumTab.getAccount());
            bundle.putString("ipPhonePwd", ipPhoneNumTab.getPassword());
        }
        if (phoneVerifyTab != null) {
            bundle.putString("verifyAcc", phoneVerifyTab.getAccount());
        }
        if (mokeyFragmentNew != null) {
            bundle.putString("mokeyAcc", mokeyFragmentNew.getAccount());
        }
        return bundle;
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        // The index key only shows that a bundle was saved. The tab itself is not restored from
        // it, only the typed texts, with empty passwords for the SMS and Mokey tabs.
        if (savedInstanceState.containsKey("curIndex")) {
            ipPhoneNumTab.setAccountPassword(savedInstanceState.getString("ipPhoneAcc"), savedInstanceState.getString("ipPhonePwd"));
            phoneVerifyTab.setAccountPassword(savedInstanceState.getString("verifyAcc"), "");
            mokeyFragmentNew.setAccountPassword(savedInstanceState.getString("mokeyAcc"), "");
        }
    }

    @Override
    public LoginTabFragment getCurTab() {
        return curTab;
    }

    /**
     * 回填信息
     */
    @Override
    public void backFill(boolean fromSetServer) {
        // Clears three tabs first so that only the values found below appear. The steps are then:
        // pick the tab from the saved last login type, fill the account tab from the current user
        // record, let a saved phone number override it, and fill the SMS, Mokey and organisation
        // tabs from their own saved keys.
        phoneVerifyTab.setAccountPassword("", "");
        mokeyFragmentNew.setAccountPassword("", "");
        ipPhoneNumTab.setAccountPassword("", "");
        // 获取上次登录方式
        String lastLoginType = AndroidKt.getDecodedString(getContext().getSharedPreferences("loginType", Context.MODE_PRIVATE), "lastLoginType", "ip");
        // 上次登录为手机验证登录
        if (!fromSetServer && lastLoginType.equals("phoneVerify") && FeatureSupportControl.isSupportPhoneLogin() && FeatureSupportControl.isSupportSmsLogin()) {
            // curTab is set directly as well, because selectOption applies its change later on the
            // main thread while the end of this method already reads curTab.
            curTab = phoneVerifyTab;
            selectOption(TYPE_SNS);
        } else if (!fromSetServer && lastLoginType.equals("mokey") && FeatureSupportControl.isSupportMokeyLogin()) {
            curTab = mokeyFragmentNew;
            selectOption(TYPE_MOKEY);
        } else if (!fromSetServer && lastLoginType.equals("org") && FeatureSupportControl.isSupportOrgLogin()) {
            curTab = orgCodeTab;
            selectOption(TYPE_ORG);
        } else {
            // 默认为IP登录
            curTab = ipPhoneNumTab;
            // Reached when coming from server settings, when the saved type's feature check fails,
            // or when the saved type is anything else, including the "phone" value saveLoginType
            // writes.
            selectOption(TYPE_IP_PHONE);
        }

        // 没有当前服务器信息时清空账号密码
        if (ServerInfoManager.getServerInfo() == null) {
            ipPhoneNumTab.setAccountPassword("", "");
        }
        // 用户信息表中存在用户数据，直接将用户名密码填充到界面
        UserInfo userInfo = CMPUserInfoManager.getUserInfo(false);
        // The stored login name and password are decoded with AndroidDesUtil. A failed name decode
        // leaves the account null, a failed password decode leaves it empty, and an empty stored
        // password stays empty.
        if (userInfo != null) {
            String userName = userInfo.getLoginName();
            if (!TextUtils.isEmpty(userName)) {
                String userAccount = null;
                String userPass = null;
                try {
                    userAccount = AndroidDesUtil.decode(userName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String storedPass = userInfo.getUserPassword();
                if (!TextUtils.isEmpty(storedPass)) {
                    try {
                        userPass = AndroidDesUtil.decode(storedPass);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    userPass = storedPass;
                }
                if (userPass == null) userPass = "";
                ipPhoneNumTab.setAccountPassword(userAccount, userPass);
            } else {
                // With no login name, the account fields are cleared again unless the call comes
                // from server settings.
                if (!fromSetServer) {
                    userName = "";
                    ipPhoneNumTab.setAccountPassword(userName, "");
                }
            }
        }
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("loginType", Context.MODE_PRIVATE);
        //******************************ip回填***********************
        String phoneNumber = AndroidKt.getDecodedString(sharedPreferences, "phoneNumber");

        // A saved phone number replaces the account fields only when the saved userId equals the
        // current user's ID. Its password comes from that user's record, or, if that is empty,
        // from a user whose decoded phone number matches; break ends the search only within the
        // current server's list.
        if (!StringUtils.isEmpty(phoneNumber)) {
            String userId = AndroidKt.getDecodedString(sharedPreferences, "userId");
            String extractedUserPass = "";
            if (userInfo != null) {
                if (userId.equals(userInfo.getUserID())) {
                    try {
                        extractedUserPass = AndroidDesUtil.decode(CMPUserInfoManager.getUserInfoByID(userId).getUserPassword());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 如果从数据库密码为null，将在用户中遍历
                    if (StringUtils.isEmpty(extractedUserPass) && ServerInfoManager.getServerInfoList() != null) {
                        for (ServerInfo serverInfo : ServerInfoManager.getServerInfoList()) {
                            List<UserInfo> userInfoListByServerID = CMPUserInfoManager.getUserInfoListByServerID(serverInfo.getServerID());
                            for (UserInfo user : userInfoListByServerID) {
                                try {
                                    if (phoneNumber.equals(AndroidDesUtil.decode(user.getPhoneNumber()))) {
                                        if (!StringUtils.isEmpty(user.getUserPassword())) {
                                            extractedUserPass = AndroidDesUtil.decode(user.getUserPassword());
                                        }
                                        // 如果找到，就中断循环
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // The account tab now shows the phone number instead of the login name filled
                    // in above.
                    ipPhoneNumTab.setAccountPassword(phoneNumber, extractedUserPass);
                }
            }
        }
        //******************************手机验证码回填********************************
        String phoneNumberSMS = AndroidKt.getDecodedString(sharedPreferences, "phoneNumberSMS");

        // The SMS tab is filled only when a number is saved and the server list exists. The
        // password comes from a user whose decoded phone number matches and stays empty if none
        // does.
        String extractedUserPass = "";
        if (!StringUtils.isEmpty(phoneNumberSMS) && ServerInfoManager.getServerInfoList() != null) {
            for (ServerInfo serverInfo : ServerInfoManager.getServerInfoList()) {
                List<UserInfo> userInfoListByServerID = CMPUserInfoManager.getUserInfoListByServerID(serverInfo.getServerID());
                for (UserInfo user : userInfoListByServerID) {
                    try {
                        if (phoneNumberSMS.equals(AndroidDesUtil.decode(user.getPhoneNumber()))) {
                            if (!StringUtils.isEmpty(user.getUserPassword())) {
                                extractedUserPass = AndroidDesUtil.decode(user.getUserPassword());
                            }
                            // 如果找到，就中断循环
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            phoneVerifyTab.setAccountPassword(phoneNumberSMS, extractedUserPass);
        }

        if (ServerInfoManager.getServerInfo() != null) {
            // The Mokey account is stored under a key that includes the current server ID and is
            // decoded once more with AndroidDesUtil; if that fails, the value as read is used.
            String account = AndroidKt.getDecodedString(sharedPreferences, "mokeyFragment" + ServerInfoManager.getServerInfo().getServerID());
            if (!StringUtils.isEmpty(account)) {
                try {
                    account = AndroidDesUtil.decode(account);
                } catch (Exception ignored) {
                }
                mokeyFragmentNew.setAccountPassword(account, "");
            }
        }
        // For organisation login, the code is restored first, then the credentials of the user
        // stored under the saved server ID and user ID. Each field keeps its stored form if
        // decoding it fails.
        String orgCode = AndroidKt.getDecodedString(sharedPreferences, "orgCode");
        if (!StringUtils.isEmpty(orgCode)) {
            ((OrgCodeFragment) orgCodeTab).setOrgCode(orgCode);
            UserInfo userInfoByServerIDAndUserId = CMPUserInfoManager.getUserInfoByServerIDAndUserId(AndroidKt.getDecodedString(sharedPreferences, "serverID"), AndroidKt.getDecodedString(sharedPreferences, "userID"));
            if (userInfoByServerIDAndUserId != null) {
                String password = userInfoByServerIDAndUserId.getUserPassword();
                String loginName = userInfoByServerIDAndUserId.getLoginName();
                try {
                    password = AndroidDesUtil.decode(password);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    loginName = AndroidDesUtil.decode(loginName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                orgCodeTab.setAccountPassword(loginName, password);
            }
        }
        // Whichever tab was picked above gets its verification field hidden and then dealguangbiao
        // called on it.
        curTab.setVerifyVisible(false);
        curTab.dealguangbiao();
    }

    @Override
    public void refreshColors() {  // 刷新Login界面的控件颜色
        // Colours come from the LoginStyle held by CMPBackgroundRequestsManager. Each colour
        // string is parsed on its own, and if parsing throws, only that view falls back to a
        // resource colour or, for the scan icon, to no filter. The organisation tab is not
        // recoloured.
        LoginStyle loginStyle = CMPBackgroundRequestsManager.getLoginStyle();
        int color = 0;
        try {
            color = Color.parseColor(loginStyle.getInputTextColor());
        } catch (Exception e) {
            // If the input colour fails and there is no context, the method returns before any
            // view is changed.
            if (getContext() == null) return;
            color = getResources().getColor(ClearAbleEditText.getDefaultTextColorId());
        }
        ipPhoneNumTab.setTextStyle(color);
        phoneVerifyTab.setTextStyle(color);
        mokeyFragmentNew.setTextStyle(color);
        try {
            ((TextView)findViewById(R.id.img_login_server_set)).setTextColor(Color.parseColor(loginStyle.getToServerSiteColor()));
        } catch (Exception e) {
            ((TextView)findViewById(R.id.img_login_server_set)).setTextColor(getResources().getColor(R.color.theme_bgc));
        }
        try {
            ((TextView)findViewById(R.id.login_type)).setTextColor(Color.parseColor(loginStyle.getTitleColor()));
        } catch (Exception e) {
            ((TextView)findViewById(R.id.login_type)).setTextColor(getResources().getColor(R.color.main_fc));
        }

        try {
            ((ImageView)findViewById(R.id.scan_img)).setColorFilter(Color.parseColor(loginStyle.getScanColor()));
        } catch (Exception e) {
            ((ImageView)findViewById(R.id.scan_img)).clearColorFilter();
        }
        postInvalidate();
    }

    /**
     * 处理登录Tab显示条目
     */
    @Override
    public void dealLoginTabs() {
        // The account hint mentions phone numbers only when phone login is supported.
        if (FeatureSupportControl.isSupportPhoneLogin()) {
            ipPhoneNumTab.setAccountHint(ownerActivity.getTString(R.string.login_hint_account_phone));
        } else {
            ipPhoneNumTab.setAccountHint(ownerActivity.getTString(R.string.login_hint_account));
        }
        findViewById(R.id.tv_login_other).setVisibility(getOptions().size() ==0 ? GONE : VISIBLE);
        // Goes back to the account tab when the current Mokey or SMS tab is no longer supported;
        // when the account tab is current it is selected again to refresh its labels. The
        // organisation tab is left in place.
        if ((curTab == mokeyFragmentNew && !FeatureSupportControl.isSupportMokeyLogin()) ||
                (curTab == phoneVerifyTab && (!FeatureSupportControl.isSupportSmsLogin() || !FeatureSupportControl.isSupportPhoneLogin())) ||
                (curTab == ipPhoneNumTab)) {
            selectOption(TYPE_IP_PHONE);
        }
        postInvalidate();
    }

    /**
     * 隐藏验证码
     */
    @Override
    public void hideVerify() {
        // The organisation tab is not touched here; afterwards dealLoginTabs checks the tabs and
        // the "other" link again.
        ipPhoneNumTab.setVerifyVisible(false);
        phoneVerifyTab.setVerifyVisible(false);
        mokeyFragmentNew.setVerifyVisible(false);
        dealLoginTabs();
    }

    /**
     * 是否为手机登录
     */
    @Override
    public boolean isPhoneLogin() {
        // True only on the account or organisation tab, with phone login supported and an account
        // that passes isPhoneNumber.
        return (curTab == ipPhoneNumTab || curTab == orgCodeTab) && FeatureSupportControl.isSupportPhoneLogin() && isPhoneNumber(curTab.getAccount());
    }

    private boolean isPhoneNumber(String account) {
        // Counts the account as a phone number if it parses as a long greater than zero and has at
        // least 7 characters. Example: "1234567" passes, "0000000" parses to zero and fails, and
        // null, letters or values too large for a long throw and give false.
        try {
            long phoneNumber = Long.valueOf(account);
            return phoneNumber > 0 && account.length() >= 7;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void addIsPrivacyRightListener(IsPrivacyRightCallBack isPrivacyRightListener) {

    }

    @Override
    public void saveLoginType(boolean isPhoneIP) {
        // Clears the "loginType" preferences and writes only the current tab's keys, so backFill
        // later finds just that tab's data; each branch calls apply on its last put. The login
        // type is also set on the current user record and saved through CMPUserInfoManager.
        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        SharedPreferences.Editor editor = getContext().getSharedPreferences("loginType", Context.MODE_PRIVATE).edit().clear();
        if (curTab == mokeyFragmentNew) {
            userInfo.setLoginType(UserInfo.LoginType.TYPE_MOKEY);
            AndroidKt.putEncodedString(editor, "lastLoginType", "mokey");
            String account = curTab.getAccount();
            // The Mokey key includes the current server ID, matching the key backFill reads.
            AndroidKt.putEncodedString(editor, "mokeyFragment" + ServerInfoManager.getServerInfo().getServerID(), account).apply();
        } else if (curTab == phoneVerifyTab) {
            userInfo.setLoginType(UserInfo.LoginType.TYPE_PHONEVERIFY);
            AndroidKt.putEncodedString(editor, "lastLoginType", "phoneVerify");
            AndroidKt.putEncodedString(editor, "phoneNumberSMS", isPhoneIP ? curTab.getAccount() : "").apply();
        } else if (curTab == ipPhoneNumTab) {
            userInfo.setLoginType(isPhoneIP ? UserInfo.LoginType.TYPE_PHONE : UserInfo.LoginType.TYPE_IP);
            // isPhoneIP chooses between phone and IP. When it is false, empty phone and userId
            // values are written, so backFill finds nothing to override the account fields with.
            AndroidKt.putEncodedString(editor, "lastLoginType", isPhoneIP ? "phone" : "ip");
            AndroidKt.putEncodedString(editor, "phoneNumber", isPhoneIP ? curTab.getAccount() : "");
            AndroidKt.putEncodedString(editor, "userId", isPhoneIP ? CMPUserInfoManager.getUserInfo().getUserID() : "").apply();
        } else if (curTab == orgCodeTab) {
            userInfo.setLoginType(UserInfo.LoginType.TYPE_ORG);
            UserInfo info = CMPUserInfoManager.getUserInfo();
            AndroidKt.putEncodedString(editor, "lastLoginType", "org");
            AndroidKt.putEncodedString(editor, "orgCode", ((OrgCodeFragment) orgCodeTab).getOrgCode());
            // serverID and userID let backFill find this user's record again to refill the
            // organisation tab.
            AndroidKt.putEncodedString(editor, "serverID", ServerInfoManager.getServerInfo().getServerID());
            AndroidKt.putEncodedString(editor, "userID", info.getUserID()).apply();
        }
        CMPUserInfoManager.setUserInfo(userInfo);
    }


    @Override
    public void restoreFragment() {
        // Always goes back to the account tab, applied through the same repeated job as any other
        // switch.
        selectOption(TYPE_IP_PHONE);
    }

    @Override
    public void performLogin() {
        // Runs the click listener set on the login button in initViews, as if the user had tapped
        // it.
        btLogin.performClick();
    }

}
