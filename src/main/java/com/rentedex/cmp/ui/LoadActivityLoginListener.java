/*
 * Handles login outcomes for LoadActivity through the activity's shared requestOk map, whose keys
 * KEY_CHECKUPDATE, KEY_LOGIN and KEY_TOMAIN record which startup steps have finished. The login
 * paths go to the main screen only when KEY_CHECKUPDATE already holds true.
 * onLoginInterfaceSuccess syncs cookies into the web view and then either falls back to offline
 * login or runs the post-login steps. onSuccess routes to the main screen. onError chooses between
 * offline login, device binding, one retry as password login, or the login page with an error tip.
 * A server change flagged by onServerChange is handled first in onError.
 */
package com.rentedex.cmp.ui;

import android.app.Dialog;
import android.content.res.Configuration;
import android.widget.LinearLayout;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.manager.ConnectionManager;
import com.rentedex.cmp.m3_base.skinlibrary.SkinManager;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.m3_base.utils.LanguageUtil;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.m3_base.utils.WebViewChooseHelper;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.manager.user.LoginUtile;
import com.rentedex.cmp.ui.fragment.OrgCodeFragment;
import com.rentedex.cmp.ui.login.OldLoginImpl;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;

import java.util.Locale;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.WebViewReady;
import org.json.JSONObject;

class LoadActivityLoginListener extends LoginUtile.LoginListener {

    final LoadActivity activity;
    /**
     * Account typed for this attempt; when a password has expired, its encoded form is compared
     * with the stored login name.
     */
    final String finalAccount;
    /**
     * Set by onServerChange and read at the start of onError, which then rebuilds the login page
     * for the new server.
     */
    boolean isServerChange = false;

    LoadActivityLoginListener(LoadActivity activity, String account) {
        this.activity = activity;
        this.finalAccount = account;
    }

    @Override
    protected void onLoginInterfaceSuccess() {
        // Waits until the web view is ready on the UI thread, because the cookies are synced into
        // activity.appView.
        WebViewReady.listenOnUiThread(activity, () -> {
            if (LoadActivity.loginUtile != null) {
                // Both callbacks call action(), so a failed cookie sync does not stop the login.
                LoadActivity.loginUtile.sysCookie(activity.appView, new CMPResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        action();
                    }

                    @Override
                    public void onError(CMPErrorCode code) {
                        action();
                    }

                    private void action() {
                        // With no server connection or no network, the offline login path is taken
                        // instead of the post-login steps.
                        if ("disconnect".equals(ConnectionManager.getCmpNetinfo().getServerStatus()) || "none".equals(ConnectionManager.getCmpNetinfo().getNetworkType())) {
                            activity.offlineLogin(null);
                        } else {
                            if (LoadActivity.loginUtile != null) {
                                LoadActivity.loginUtile.doAfterLogin(null, false, true);
                            }
                            // fastLogin makes onSuccess navigate directly once the web view is
                            // ready, rather than through a handler message.
                            activity.fastLogin = true;
                            // Navigates only if the update check has already reported true;
                            // KEY_LOGIN is recorded as true in either case.
                            if (activity.requestOk.containsKey(LoadActivity.KEY_CHECKUPDATE) && activity.requestOk.get(LoadActivity.KEY_CHECKUPDATE)) {
                                activity.toMainActivity("", true, false);
                            }
                            activity.requestOk.put(LoadActivity.KEY_LOGIN, true);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onServerChange(final CMPResultCallback<Boolean> callback) {
        // Only records the change and agrees to it; the login page is rebuilt later, when onError
        // calls handleServerChange.
        isServerChange = true;
        callback.onSuccess(true);
    }

    /**
     * Rebuilds the login content for the new server, keeps the typed account and password, and
     * reapplies the current language. When chooseWebViewType returns true, it also refreshes the
     * skin, detaches the old web view and loads the upgrade page.
     */
    private void handleServerChange() {
        // Read before the refresh and written back after it, so the user's input survives the
        // rebuilt layout.
        String account = activity.contentLayout.getCurTab().getAccount();
        String password = activity.contentLayout.getCurTab().getPassword();
        activity.reFreshContentLayout(false);
        activity.contentLayout.getCurTab().setAccountPassword(account,password);
        //如果账号切换则重新换肤和语言，如果切换导致webview需要重新选择则重新加载web
        //切换服务器后都需要进行语言的重新设置
        Configuration configuration = activity.getResources().getConfiguration();
        configuration.locale =  new Locale(LanguageUtil.getFixedCurLanguageTag());
        activity.onConfigurationChanged(configuration);
        //加载新的H5，需要重新加载皮肤
        if (WebViewChooseHelper.chooseWebViewType()) {
            SkinManager.getInstance().refreshSkin(activity.getBaseContext());
            ((LinearLayout) activity.findViewById(R.id.ll_login_hide_web)).removeAllViews();
            activity.setWebViewReady(false);
            // appViewCopy holds the old view until the new page starts loading, and is then
            // destroyed and cleared.
            activity.appViewCopy = activity.appView;
            activity.appView = null;
            WebViewReady.listenOnUiThread(activity, () -> {
                activity.loadUrl("file:///android_asset/m3datauprage.html?auto=false");
                if(activity.appViewCopy!=null) {
                    activity.appViewCopy.handleDestroy();
                }
                activity.appViewCopy = null;
            });
        }
    }

    @Override
    public void onSuccess() {
        LogUtils.i("====", "===============================登录=完成================" + System.currentTimeMillis());
        activity.runOnUiThread(() -> {
            // Resets the per-attempt state before deciding where to go.
            activity.isOnNewIntent = false;
            activity.loginParmeter =null;
            if (activity.requestOk.containsKey(LoadActivity.KEY_CHECKUPDATE) && activity.requestOk.get(LoadActivity.KEY_CHECKUPDATE)) {
                // Only a login the user started saves the login type, which is true when the
                // stored user has a phone number.
                if (!isAuto) {
                    activity.contentLayout.saveLoginType(!StringUtils.isEmpty(CMPUserInfoManager.getUserInfo().getPhoneNumber()));
                }
                // If onLoginInterfaceSuccess set fastLogin, navigation waits for web view
                // readiness; otherwise a handler message performs it.
                if (activity.fastLogin) {
                    WebViewReady.listenOnUiThread(activity, () -> activity.toMainActivity("", true, false));
                } else {
                    activity.mHandler.sendEmptyMessage(LoadActivity.C_LoginAction_toMainActivity);
                }

            }
            // Login is recorded as done whether or not navigation happened here.
            activity. requestOk.put(LoadActivity.KEY_LOGIN, true);
        });

    }


    @Override
    public void onError(CMPErrorCode code) {
        // The server change is handled before the code check below, so it happens even when that
        // check ends the method.
        if (isServerChange) {
            handleServerChange();
        }
        //如果是切换服务器，则中断这里的findAssociate
        if(code.getCode() == -10086){
            return;
        }
        activity.runOnUiThread(() -> {
            activity.isOnNewIntent = false;
            activity.contentLayout.dealLoginTabs();
            // Once navigation to the main screen is under way, only the tab reset above takes
            // effect.
            if (activity.requestOk.containsKey(LoadActivity.KEY_TOMAIN)) {
                return;
            }
            //如果是自动登录 且 是签名错误 或 网络错误 则进行离线登录进入主页
            if (isAuto && (code.getCode() == 13 || code.getCode() == -1001 || code.getCode() == -1009)) {//签名错误 || 网络错误
                activity.offlineLogin(code);
                activity.requestOk.put(LoadActivity.KEY_LOGIN, false);
                return;
            } else {
                // Errors are handled when the update check has not reported yet or reported true;
                // if it reported false, only KEY_LOGIN false is recorded.
                if (!activity.requestOk.containsKey(LoadActivity.KEY_CHECKUPDATE) || activity.requestOk.get(LoadActivity.KEY_CHECKUPDATE)) {
                    if (activity.presetFromThird) {
                        activity.loadNote(false);
                    }
                    // The message may be JSON with a string code; if parsing fails, rCode stays 0
                    // and only the top-level code counts. For example, a message {"code":"-3010"}
                    // gives rCode -3010 and starts device binding.
                    int rCode = 0;
                    try {
                        JSONObject result = new JSONObject(code.getMessage());
                        rCode = Integer.parseInt(result.getString("code"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (-3010 == code.getCode() || -3010 == rCode) {
                        activity.hideLoading();
                        activity.mHandler.sendEmptyMessage(LoadActivity.C_LoginAction_requestDeviceBind);
                        activity. requestOk.put(LoadActivity.KEY_LOGIN, false);
                        return;
                    }
                    if (-3202 == code.getCode()) {//密码过期 联动:刷新用户的密码字段为空
                        //同步用户密码为空
                        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
                        if (userInfo != null) {
                            try {
                                // Stored login names are encoded, so the account is encoded before
                                // comparing, and only the matching user's saved password is
                                // emptied.
                                if (AndroidDesUtil.encode(finalAccount).equals(userInfo.getLoginName())) {
                                    userInfo.setUserPassword("");
                                    CMPUserInfoManager.setUserInfo(userInfo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Also empties the session token and writes the session back.
                        SessionInfo info = CookieManager.getSession();
                        if (info != null) {
                            info.setToken("");
                            CookieManager.setSession(info);
                        }
                    }
                    //用户名/密码错误，同时登录方式为验证登录，第一次触发登录失败，转密码登录
                    if (activity.loginParmeter == null && !(activity.contentLayout.getCurTab() instanceof OrgCodeFragment) && activity.contentLayout.isPhoneLogin() && !activity.loginFailedLast && -3202 != code.getCode() && 2 != code.getCode() && code.getCode() != -3203) {
                        activity.loginFailedLast = true;
                        activity.login(true);
                        return;
                    }

                    activity.hideLoading();
                    //切换服务器  直接打开登录页面不进行提示，
                    if (!activity.assChangeFailed) {
                        // Code 9 shows a tip only when the verify field is visible and KEY_LOGIN
                        // is not yet recorded. Code 2002 on the old login flow shows a blocking
                        // alert that restores the fragment. Other codes show a tip unless the
                        // update prompt is showing or KEY_LOGIN exists.
                        if (code.getCode() == 9) {
                            if (activity.contentLayout.getCurTab().getVerifyVisible() && !activity.requestOk.containsKey(LoadActivity.KEY_LOGIN)) {
                                activity.showTipErrorMessage(code);
                            }
                        } else if(code.getCode() == 2002 && !FeatureSupportControl.isLoginNew()) {
                            CMPDialogEntity entity = new CMPDialogEntity();
                            entity.setMessage(code.getMessage());
                            CMPDialogUtile.showAlertView(activity, entity, new CMPDialogUtil.DilagOnClickButton() {
                                @Override
                                public void buttonOnClick(Dialog dialog, int which) {
                                    activity.contentLayout.restoreFragment();
                                }
                            }).setCancelable(false);
                        }else if (!(CMPCheckUpdate.isUpdateShow.get()) && !activity.requestOk.containsKey(LoadActivity.KEY_LOGIN)) {//更新提示未弹出   未再次触发登录
                            activity.showTipErrorMessage(code);
                        }
                    }
                    // Reset after one use, so the next failure shows its tip again.
                    activity.assChangeFailed = false;
                    // The login page appears 300 ms later, after any tip or alert has been
                    // started.
                    activity.mHandler.postDelayed(() -> activity.showLogin(), 300);

                    // The detail may carry a ticket, stored as the session id unless it is the
                    // text "null", and a verify-code flag whose URL is saved and turns on the
                    // verify field; a detail that is not JSON is ignored.
                    try {
                        JSONObject result = new JSONObject(code.getDetail());
                        if (result.has("ticket")) {
                            String tickets = result.getString("ticket");
                            if (tickets != null && !tickets.equals("null")) {
                                SessionInfo sessionInfo = new SessionInfo();
                                sessionInfo.setJsessionId(tickets);
                                CookieManager.setSession(sessionInfo);
                            }
                        }
                        if (result.optBoolean("verify_code_enable")) {
                            String url = result.optString("verify_code_url");
                            if (!com.rentedex.uc.common.StringUtils.isEmpty(url)) {
                                LocalDataUtile.saveDataForKey("verify_code_url", url, true);
                                activity.contentLayout.getCurTab().setVerifyVisible(true);
                            }
                        }

                    } catch (Exception jsex) {

                    }
                    // If the layout direction changed since the last failure, the activity is
                    // recreated; the first failure only stores the value.
                    if (activity.lastRtl != null && activity.lastRtl != DisplayUtil.isRTL()) {
                        activity.recreate();
                    }
                    activity.lastRtl = DisplayUtil.isRTL();
                }
                activity. requestOk.put(LoadActivity.KEY_LOGIN, false);
            }
            // Reached by every path except the early returns above, which leave loginParmeter as
            // it is.
            activity.loginParmeter = null;
        });
    }


    @Override
    public CordovaWebView onGetWebView() {
        return activity.appView;
    }

    @Override
    public void onIntercept() {
        if(activity.contentLayout instanceof OldLoginImpl){
            activity.hideLoading();
        }
    }

    @Override
    public void onFinishIntercept(){
        if(activity.contentLayout instanceof OldLoginImpl){
            activity.showLoading();
        }
    }}
