/*
 * Runs the app's launch and login screen. A splash (a server image or a looping bundled video)
 * covers the form while LoadHandler messages walk a chain: permissions, the first-run guide, the
 * m3datauprage page in the hidden web view, then operLogin. operLogin's update check and gesture
 * check lead to a token fast login, a full LoginUtile login or an offline entry. The requestOk map
 * joins these asynchronous branches: each stores a key, and toMainActivity and showLogin refuse to
 * run once KEY_TOMAIN exists. checkLauncher reads deep-link, extra and push data before the chain
 * starts; onActivityResult resumes it after the guide, server settings or a QR scan.
 */
package com.rentedex.cmp.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.lahm.library.EasyProtectorLib;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.CMPStatusBarUtiles;
import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.utils.FullScreenKeyBoardResizeHelper;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.PermissionUtils;
import com.rentedex.cmp.common.utils.RootCheckUtils;
import com.rentedex.cmp.common.utils.SharedPreferencesUtils;
import com.rentedex.cmp.common.utils.SignCheckUtile;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogShowUtil;
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogWrapper;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.glide.GlideApp;
import com.rentedex.cmp.lib_http.glide.GlideRequest;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.activity.CMPBaseWebActivity;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerUrlKt;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.entity.SimpleCallBack;
import com.rentedex.cmp.m3_base.manager.ConnectionManager;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.m3_base.skinlibrary.SkinManager;
import com.rentedex.cmp.m3_base.skinlibrary.skins.SkinResource;
import com.rentedex.cmp.m3_base.utils.CMPCacheUtil;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.m3_base.utils.CMPSharedPreferenceUtil;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.m3_base.utils.LanguageUtil;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.m3_base.utils.M3StaticValue;
import com.rentedex.cmp.m3_base.utils.OrientationControl;
import com.rentedex.cmp.m3_base.utils.SettingUtil;
import com.rentedex.cmp.m3_base.utils.UrlInterceptParserUtil;
import com.rentedex.cmp.m3_base.utils.VersionStateHelper;
import com.rentedex.cmp.m3_base.utils.WebViewChooseHelper;
import com.rentedex.cmp.manager.AppConfingManager;
import com.rentedex.cmp.manager.bg.CMPBackgroundRequestsManager;
import com.rentedex.cmp.manager.bg.LoginStyle;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.manager.user.LoginUtile;
import com.rentedex.cmp.plugins.barcode.BarcodeScanActivity2;
import com.rentedex.cmp.plugins.uc.CMPChatPlugin;
import com.rentedex.cmp.ui.fragment.IpPhoneNumFragment;
import com.rentedex.cmp.ui.fragment.MokeyFragment;
import com.rentedex.cmp.ui.fragment.MokeyFragmentNew;
import com.rentedex.cmp.ui.fragment.OrgCodeFragment;
import com.rentedex.cmp.ui.fragment.PhoneVerifyFragment;
import com.rentedex.cmp.ui.login.LoginInterface;
import com.rentedex.cmp.ui.login.NewLoginImpl;
import com.rentedex.cmp.ui.login.OldLoginImpl;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.PadMainActivity;
import com.rentedex.cmp.ui.main.utile.NavBarUtile;
import com.rentedex.cmp.ui.mokey.MokeyCallBack;
import com.rentedex.cmp.ui.mokey.Mokey_Manger;
import com.rentedex.cmp.ui.serversite.AccountMsgManager;
import com.rentedex.cmp.ui.serversite.ServerSiteActivity;
import com.rentedex.cmp.ui.serversite.ServerSiteCheckUtil;
import com.rentedex.cmp.utiles.CheckAuthUtil;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;
import com.rentedex.cmp.utiles.http.utile.CertificatesHelper;
import com.rentedex.push.manager.CMPHuaweiConnectManager;
import com.rentedex.push.utiles.NotifierIntentUtils;
import com.cydevio.security.sdk.CydevioSDK;

import io.reactivex.disposables.Disposable;
import io.rong.push.notification.PushNotificationMessage;
import kotlin.jvm.functions.Function1;
import okhttp3.HttpUrl;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.WebViewReady;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HandlerLeak warning is suppressed because LoadHandler is a static nested class that reaches
 * the activity only through a WeakReference.
 */
@SuppressLint("HandlerLeak")
public class LoadActivity extends CMPBaseWebActivity implements OnClickListener {

    /**
     * Static and mutable. checkLauncher may replace it with a known server taken from launch
     * parameters, and a manual login click empties it when it was set that way. presetLogin
     * verifies and switches to it whenever it is non-empty and differs from the current server.
     * Because it is static, a change outlives this activity instance.
     */
    public static String PRESET_SERVER_ADDR = "https://mobile-office.example:8443";

    /**
     * Replaced with a fresh LoginUtile on every full login and on every token fast login, so it
     * always refers to the most recent attempt made by any LoadActivity.
     */
    public static LoginUtile loginUtile;

    /**
     * The current login form view. reFreshContentLayout creates and replaces it. Most methods call
     * it without a null check, so initView must build it before any other step runs.
     */
    public LoginInterface contentLayout;

    private Dialog dialog;

    /**
     * pushData, pushOptions and readOnly are filled by isFromPush. reallyToMain forwards them to
     * the main screen.
     */
    private Parcelable pushData;
    private String pushOptions;
    private String readOnly = null;
    //是否自动登录
    private Boolean autoLogin = null;
    /**
     * Set by checkLauncher from isFromPush. When true, onCreate skips the activity-stack check and
     * reallyToMain attaches the push data.
     */
    private boolean isPush = false;


    //登录/跳转  状态handler
    LoadHandler mHandler;

    /**
     * Action_request保证登陆操作前的环境处于可登录状态
     */
    private final static int C_LoginAction_requestPermission = 0x00;
    /**
     * Message codes that LoadHandler dispatches. C_RequestKey_checkSession (1003) also travels as
     * a message code through the same handler, so every value here must stay distinct from 1003.
     */
    private final static int C_LoginAction_checkUpload = 0x01;
    private final static int C_LoginAction_login = 0x02;
    private final static int C_LoginAction_toSetServerSite = 0x04;
    private final static int C_LoginAction_checkGesture = 0x05;
    final static int C_LoginAction_toMainActivity = 0x06;
    final static int C_LoginAction_requestDeviceBind = 0x07;
    private final static int C_LoginAction_operLogin = 0x08;
    private final static int C_LoginAction_intiM3datauprage = 0x09;
    private final static int C_LoginAction_UprageDate = 0x0A;
    private final static int C_LoginAction_checkGuide = 0x0B;
    //请求keys
    final static String KEY_CHECKUPDATE = "checkUpdate";
    /**
     * requestOk keys. KEY_CHECKUPDATE is true once the update check finished or was treated as
     * finished, and false after an error or the 10 s timeout. KEY_LOGIN is true after a fast login
     * and false after the timeout. KEY_TOMAIN is present once either the main screen was started
     * (true) or the form was shown (false).
     */
    final static String KEY_LOGIN = "login";
    final static String KEY_TOMAIN = "toMain";

    /**
     * Callbacks from the update check, the login and delayed timers all write here. containsKey
     * distinguishes "no result yet" from a recorded false, so removing a key is not the same as
     * storing false.
     */
    final ConcurrentHashMap<String, Boolean> requestOk = new ConcurrentHashMap<>();

    /**
     * Holds the replaced web view while a new one is prepared. It is destroyed and cleared only
     * once the new view reports ready.
     */
    CordovaWebView appViewCopy;


    private final static int C_RequestKey_setServerSite = 1001;
    private final static int C_RequestKey_showGuide = 1002;
    /**
     * Also sent as a LoadHandler message code by checkGesture to run checkTokenSession.
     */
    final static int C_RequestKey_checkSession = 1003;
    /**
     * Saved when the guide's ordered-dialog slot is shown. onActivityResult notifies it so the
     * next queued dialog can appear.
     */
    private OrderedDialogWrapper.OnDismissListener guideDismissListener;
    /**
     * Null until the first postConfigChange. That first call loads both background images; later
     * calls reload them only on an orientation change.
     */
    private Configuration oldConfig;


    @Override
    protected Context getCmpLanguageContext(Context context) {
        // Until READ_EXTERNAL_STORAGE is granted the context is returned unchanged, so the base
        // class's language context applies only after that permission exists.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return context;
        }
        return super.getCmpLanguageContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before any other setup so an expired log-to-file mode is switched off before this
        // screen logs anything.
        LogUtils.stopLogIfOverTime();
        // Chosen before super.onCreate. toMainActivity, presetLogin and the server-settings result
        // call it again and rebuild the web view when it returns true.
        WebViewChooseHelper.chooseWebViewType();
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        PrivacyProtectionCheckUtil.updateExistsUserInfosBefore();
        setContentView(R.layout.acitivity_login);
        // isUpdateShow is static, so a true value left by an earlier screen would otherwise make
        // toMainActivity return early for the whole session.
        requestOk.clear();
        CMPCheckUpdate.isUpdateShow.set(false);
        initCydevioSDK();
        initView();
        // checkLauncher must run before loadNote because it may set autoLogin to false, which is
        // the only case where the splash is not shown.
        checkLauncher(getIntent());
        loadNote(autoLogin == null || autoLogin);
        AccountMsgManager.stopPollAssociatedMsg();
        LogUtils.i("=================loadActivity onCreate~~~~~~~~" + System.currentTimeMillis());
        // Runs after the views exist. On failure the activity finishes before mHandler is created,
        // so no login step can start.
        if (!SignCheckUtile.check(this)) {//签名校验
            AndroidUtil.toastShort("签名校验失败");
            finish();
            return;
        }

        // A rooted device only gets a warning dialog; the launch flow continues after it.
        boolean attackExploit = RootCheckUtils.checkSuperuserApk() || RootCheckUtils.checkGetRootAuth();
        if (attackExploit) {
            CMPDialogEntity dialogEntity = new CMPDialogEntity();
            dialogEntity.setTitle(getTString(R.string.secure_warning));
            dialogEntity.setMessage(getTString(R.string.secure_warning_root_content));
            List<String> list = new ArrayList<>();
            list.add(getTString(R.string.common_sure));
            dialogEntity.setButtonTitles(list);
            CMPDialogUtile.showAlertView(this, dialogEntity, new CMPDialogUtil.DilagOnClickButton() {
                @Override
                public void buttonOnClick(Dialog alertView, int index) {
                    alertView.dismiss();// 关闭对话框
                }
            });
        }

        // The emulator check is skipped on devices DeviceUtils.isHUAWEI() matches. As with root, a
        // hit only shows a warning.
        if (!DeviceUtils.isHUAWEI()) {
            boolean emulator = EasyProtectorLib.checkIsRunningInEmulator(this, s -> {
                LogUtils.i(TAG, s);
            });
            if (emulator) {
                //模拟器弹窗提示
                CMPDialogEntity dialogEntity = new CMPDialogEntity();
                dialogEntity.setTitle(getTString(R.string.secure_warning));
                dialogEntity.setMessage(getTString(R.string.secure_warning_emulator_content));
                List<String> list = new ArrayList<>();
                list.add(getTString(R.string.common_sure));
                dialogEntity.setButtonTitles(list);
                CMPDialogUtile.showAlertView(this, dialogEntity, new CMPDialogUtil.DilagOnClickButton() {
                    @Override
                    public void buttonOnClick(Dialog alertView, int index) {
                        dismiss();
                    }
                });
            }
        }

        // A plain relaunch while other screens are already open closes this one. Example: app
        // running with two activities, icon tapped, no autoLogin extra, no push, no login
        // parameters, so the existing screens stay on top.
        if (BaseApplication.getInstance().getActivityStack().size() > 1 && autoLogin == null && !isPush&& TextUtils.isEmpty(loginParmeter)) {
            // 已有其他页面时关闭自身
            finish();
            return;
        }

        // autoLogin stays null until here so the check above can tell "no extra given" apart from
        // an explicit true. From here on it is never null.
        if (autoLogin == null) autoLogin = true;

        // A push that arrives while the app already has other screens goes straight to the main
        // screen without logging in again.
        if (BaseApplication.getInstance().getActivityStack().size() > 1 && isPush) {
            // 从push intent跳转到MainActivity
            toMainActivity("", false, false);
            finish();
            return;
        }
        // Third-party login parameters close every other screen so the new login replaces whatever
        // session was open.
        if (!TextUtils.isEmpty(loginParmeter)) {
            for (Activity act : BaseApplication.getInstance().getActivityStack()) {
                if (!(act instanceof LoadActivity)) {
                    act.finish();
                }
            }
        }
        // Created only after all the early returns, so no chain message can be sent for an
        // activity that has already finished.
        mHandler = new LoadHandler(this);

        // When checkHuaweiService returns true the chain is not started here. onActivityResult
        // restarts it at requestPermission when the REQUEST_HMS_RESOLVE_ERROR result arrives.
        if (CMPHuaweiConnectManager.checkHuaweiService(this)) {
            return;
        }

        // With autoLogin false, the permission and guide steps are skipped and the chain begins at
        // the data-upgrade page, which leads to operLogin showing the form. Otherwise the full
        // chain starts: requestPermission, checkGuide, intiM3datauprage, operLogin.
        if (!autoLogin) {
            intiM3datauprage();
        } else {
            mHandler.sendEmptyMessage(C_LoginAction_requestPermission);
        }

        // Queued after the first chain message, so the bind dialog is handled after the permission
        // request or data-upgrade step has started.
        if (getIntent().getBooleanExtra("requestDeviceBind", false)) {
            mHandler.sendEmptyMessage(C_LoginAction_requestDeviceBind);
        }
        // After 500 ms the form is asked to log in by itself, with assChangeFailed set first.
        if (getIntent().getBooleanExtra("showVerify", false)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    assChangeFailed = true;
                    contentLayout.performLogin();
                }
            }, 500);
        }
    }

    @Override
    protected void setOrientationByScreen() {
        OrientationControl.setOrientationByScreen(this, true);
    }

    Boolean lastRtl;
    /**
     * loginParmeter is the JSON text of third-party login parameters. When non-empty it skips the
     * form backfill and field checks, makes checkGesture go straight to checkTokenSession, and
     * rules out the token fast path and offline login.
     */
    String loginParmeter;
    private String gotoParmeter;

    // 解析外部调起时传入的参数
    private void checkLauncher(Intent intent) {
        // Only overrides autoLogin when the extra is present, so a missing extra leaves the null
        // that onCreate tests.
        if (intent.hasExtra("autoLogin"))
            autoLogin = intent.getBooleanExtra("autoLogin", true);
        // A push intent stops parsing here; its data was already captured by isFromPush.
        if (isPush = isFromPush(intent))
            return;
        Uri data = intent.getData();
        if (data != null) {
            // Only this scheme and authority are treated as a login deep link; other URIs leave
            // loginParmeter untouched.
            if ("rentedex".equals(data.getScheme())) {
                if ("m3".equals(data.getAuthority())) {

                    Set<String> nameSet = data.getQueryParameterNames();
                    if (nameSet != null && nameSet.size() > 0) {
                        String loginParams = data.getQueryParameter("loginParams");
                        String gotoParams = data.getQueryParameter("gotoParams");

                        // The accepted shapes are loginParams alone, or loginParams plus
                        // gotoParams. Example: ?loginParams=X has one name,
                        // ?loginParams=X&gotoParams=Y has two, and both take this branch. Any
                        // other set, such as ?a=1&b=2, is packed into a JSON map
                        // {"a":"1","b":"2"}.
                        if (nameSet.size() == (gotoParams == null ? 1 : 2) && loginParams != null) {
                            loginParmeter = loginParams;
                            gotoParmeter = gotoParams;
                            try {
                                // getQueryParameter has already decoded once; this is a second
                                // decode. If it throws, the once-decoded value assigned above is
                                // kept.
                                loginParmeter = URLDecoder.decode(loginParams, "utf-8");
                            } catch (Exception e) {

                            }
                        } else {
                            Map<String, String> tmpParams = new HashMap<>();
                            for (String name : nameSet) {
                                String v = data.getQueryParameter(name);
                                tmpParams.put(name, v);
                            }

                            loginParmeter = GsonUtil.toJson(tmpParams);
                        }

                    }
                    // A deep link that yields no parameters closes this screen when others exist,
                    // and skips the server lookup below.
                    if (StringUtils.isEmpty(loginParmeter)) {
                        if (BaseApplication.getInstance().getActivityStack().size() > 1) {
                            finish();
                        }
                        return;
                    }
                }

            }

        } else {
            // Without a URI, parameters can come as a loginParams string extra and get the same
            // extra decode.
            String p = intent.getStringExtra("loginParams");
            if (!TextUtils.isEmpty(p)) {
                loginParmeter = p;
                try {
                    loginParmeter = URLDecoder.decode(p, "utf-8");
                } catch (Exception e) {

                }
            }
        }

        // A non-empty serverUrl in the parameters may replace the preset server. If the parameters
        // are absent or not a JSON object, the parse throws and the catch keeps the preset as it
        // was.
        try {
            JSONObject json = new JSONObject(loginParmeter);
            String serverUrl = json.optString("serverUrl");
            // Only a server this app already knows (the preset one or one the user added) may be
            // chosen from outside: the login would send the user's credentials there.
            if (!serverUrl.isEmpty() && isKnownServer(serverUrl)) {
                PRESET_SERVER_ADDR = serverUrl;
                // Forces presetLogin to verify and switch to this server even if it matches the
                // current one.
                presetFromThird = true;
            }
        } catch (Exception e) {

        }

    }

    /** Whether the address is the preset server's or a stored server's (same host and port). */
    private static boolean isKnownServer(String serverUrl) {
        // An exact text match with the preset counts as known without parsing.
        if (serverUrl.equals(PRESET_SERVER_ADDR)) return true;
        HttpUrl url = HttpUrl.parse(serverUrl.startsWith("http") ? serverUrl : "https://" + serverUrl);
        List<ServerInfo> servers = ServerInfoManager.getServerInfoList();
        // An unparseable address, or no stored server list, is treated as unknown.
        if (url == null || servers == null) return false;
        for (ServerInfo server : servers) {
            HttpUrl known = HttpUrl.parse(server.getServerurl());
            // Only host and port are compared; the scheme and path of the stored address are
            // ignored.
            if (known != null && known.host().equals(url.host()) && known.port() == url.port()) return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {

        // loginEnable is false only while the new layout's loading countdown runs. Back then
        // cancels requests and restores the form instead of leaving.
        if (!loginEnable) {
            OkHttpRequestUtil.cancelRequest();
            hideLoading();
            return;
        } else {
            // Otherwise back closes every screen in the app's activity stack, not only this one.
            for (Activity activity : BaseApplication.getInstance().getActivityStack()) {
                activity.finish();
            }
        }
    }

    private CheckBox privacyCb;

    private void initView() {
        // The base init is deferred until the web view reports ready.
        WebViewReady.listenOnUiThread(this, () -> LoadActivity.this.init());

        privacyCb = findViewById(R.id.cb_privacy_protection);
        // Must follow the privacyCb lookup, because building the form registers a listener that
        // reads privacyCb.
        reFreshContentLayout(true);

        privacyCb.setChecked(true);
        // The privacy checkbox enables or disables the whole form. hideLoading uses the same
        // checkbox state when it re-enables the form.
        privacyCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            contentLayout.setEnable(isChecked, true);
        });

        AndroidUtil.throttleFirstClick(findViewById(R.id.btn_privacy_protection), v -> {
            startActivity(new Intent(LoadActivity.this, PrivacyProtectionActivity.class));
        });

        // The background is pinned to the full screen height so it does not shrink when the
        // keyboard resizes the window. Width -1 is MATCH_PARENT. The mask reuses the same
        // LayoutParams object, so it always gets the same size.
        ViewGroup.LayoutParams layoutParams = findViewById(R.id.img_login_bg).getLayoutParams();
        layoutParams.height = DisplayUtil.getScreenHeight(this);
        layoutParams.width = -1;
        findViewById(R.id.img_login_bg).setLayoutParams(layoutParams);
        findViewById(R.id.img_login_bg_mask).setLayoutParams(layoutParams);

        // Consuming every touch stops the user from scrolling; scrollToBottom still moves it from
        // code.
        findViewById(R.id.sv_login_bg).setOnTouchListener((v, event) -> {
            //禁止滚动
            return true;
        });
        // The privacy row is hidden rather than removed when
        // PrivacyProtectionCheckUtil.isTypeNew() is true, so the layout keeps its space.
        findViewById(R.id.ll_privacy_protection).setVisibility(PrivacyProtectionCheckUtil.isTypeNew() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void onKeyBoardChange(boolean isShowKeyBoard, int varChange) {
        super.onKeyBoardChange(isShowKeyBoard, varChange);
        // The new layout on a phone does not scroll with the keyboard; the old layout and tablets
        // scroll by the reported change.
        if (FeatureSupportControl.isLoginNew() && !DeviceUtils.isPad(this)) {

        } else {
            scrollToBottom(findViewById(R.id.sv_login_bg), varChange);
        }
        // The privacy row is hidden while the keyboard is up so it does not sit above the
        // keyboard.
        findViewById(R.id.ll_privacy_protection).setVisibility(isShowKeyBoard || PrivacyProtectionCheckUtil.isTypeNew() ? View.INVISIBLE : View.VISIBLE);
    }

    public boolean isFront = true;
    boolean presetFromThird = false;
    private Context languageChangedContext;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        postConfigChange(newConfig, false);
    }

    /**
     * lastCountry and lastLang start null, so the first postConfigChange always refreshes the
     * language texts.
     */
    private String lastCountry;

    private String lastLang;

    /**
     * Called on every configuration change and, with forceRefresh true, whenever the form is
     * rebuilt or the server changes.
     */
    private void postConfigChange(Configuration newConfig, boolean forceRefresh) {
        LogUtils.d(TAG, "onConfigurationChanged");

        int w = DisplayUtil.getScreenWidth(this);
        int h = DisplayUtil.getScreenHeight(this);

        ViewGroup.LayoutParams layoutParams = findViewById(R.id.img_login_bg).getLayoutParams();
        // The background height is the shorter screen side in landscape and the longer side
        // otherwise. Example: a 1080x2340 screen gives 1080 in landscape and 2340 in portrait,
        // whichever way getScreenWidth and getScreenHeight report it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.height = Math.min(h, w);
        } else {
            layoutParams.height = Math.max(h, w);
        }
        layoutParams.width = -1;
        findViewById(R.id.img_login_bg).setLayoutParams(layoutParams);
        findViewById(R.id.img_login_bg_mask).setLayoutParams(layoutParams);
        View bgIV = findViewById(R.id.img_login_bg_icon);

        if (bgIV.getVisibility() == View.VISIBLE) {
            FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) bgIV.getLayoutParams();
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // The icon is only resized while visible, which loadLoginPageImage allows only for
                // the old layout's bundled background.
                layoutParams1.topMargin = h / 7;
            } else {
                layoutParams1.topMargin = w / 7;
            }
            // Width is half the screen, cut to two fifths on portrait screens shorter than 16:9.
            // Example: w=1200, h=1920 gives 1920*9/1200 = 14, below 16, so width 480. w=1080,
            // h=2340 gives 19, so width stays 540.
            layoutParams1.width = w / 2;
            //高宽比小于16:9时缩小图标宽度
            if (h > w) {
                if (h * 9 / w < 16) {
                    layoutParams1.width = w * 2 / 5;
                }
            }
            // Height keeps a fixed 114:570 ratio to the width. Example: width 540 gives height
            // 108; width 480 gives 96.
            layoutParams1.height = layoutParams1.width * 114 / 570;
            bgIV.setLayoutParams(layoutParams1);
        }

        // Rebuilds languageChangedContext, which getTString reads, so visible texts switch
        // language without recreating the activity.
        if (forceRefresh || !newConfig.locale.getLanguage().equals(lastLang) || !newConfig.locale.getCountry().equals(lastCountry)) {
            if (isDestroyed()) return;
            languageChangedContext = LanguageUtil.attachBaseContext(this);
            // Recorded only the first time. Later RTL checks compare against it to decide whether
            // recreate() is needed.
            if (lastRtl == null) {
                lastRtl = DisplayUtil.isRTL();
            }
            lastLang = newConfig.locale.getLanguage();
            lastCountry = newConfig.locale.getCountry();
            ((TextView) findViewById(R.id.read_and_agree)).setText(getTString(R.string.read_and_agree));
            ((TextView) findViewById(R.id.btn_privacy_protection)).setText(getTString(R.string.privacy_protection_agreement));
            contentLayout.refreshLanguage();

        }

        // The first call always loads the images. Later calls reload them only when the
        // orientation changed and the server is V_7_1_SP1 or newer, because images for those
        // servers are picked by screen ratio.
        if (oldConfig == null
                ||
                (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1_SP1) && oldConfig.orientation != newConfig.orientation)) {
            // On the very first call with autoLogin false the splash is never shown, so its image
            // is not loaded.
            if (oldConfig != null || autoLogin == null || autoLogin) {
                loadNotePageImage();
            }
            loadLoginPageImage();
        }
        oldConfig = newConfig;
    }


    /**
     * 保存状态.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The form builds the bundle that is handed to the base class, so its field state is saved
        // along with the activity's.
        Bundle save = contentLayout.getSaveInstanceStateBundle(outState);
        super.onSaveInstanceState(save);
    }

    //恢复状态数据
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored after the base class so the form views already exist.
        contentLayout.restoreInstanceState(savedInstanceState);
    }


    /**
     * 加载启动页
     */
    private void loadNotePageImage() {

        // Shown behind the splash when a start-style background URL exists; without one, loadNote
        // plays the bundled video instead.
        ImageView startImg = findViewById(R.id.img_main_bg);

        String url = CMPBackgroundRequestsManager.getStartStyle().getBg();
        if (TextUtils.isEmpty(url)) return;
        // For V_7_1_SP1 or newer servers the value is JSON describing several sizes.
        // getSuitableImageUrl picks a relative path, and the current server address is prefixed to
        // it.
        if (!TextUtils.isEmpty(url) && ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1_SP1)) {
            url = getSuitableImageUrl(url);
            ServerInfo info = ServerInfoManager.getServerInfo();
            if (info != null && !StringUtils.isEmpty(url)) {
                url = info.getServerurl() + url;
            }
        }
        if (isDestroyed()) return;
        GlideRequest<Bitmap> bitmapGlideRequest = GlideApp.with(this)
                .asBitmap();
        // An empty url here can only come from getSuitableImageUrl. The bundled drawable is used
        // with a cache signature built from the check-update version and the language, so Glide
        // reloads it when either changes.
        if (!TextUtils.isEmpty(url)) {
            bitmapGlideRequest.load(url).into(startImg);
        } else {
            String localeLan = Locale.getDefault().getLanguage();
            bitmapGlideRequest.load(getResources().getDrawable(R.drawable.ic_start_page))
                    .apply(RequestOptions.signatureOf(new ObjectKey(M3StaticValue.CHECK_UPDATE_VERSION + localeLan)))
                    .into(startImg);
        }
    }

    /**
     * 加载登陆页背景
     */
    private void loadLoginPageImage() {
        if (isDestroyed()) return;
        ImageView mainBg = findViewById(R.id.img_login_bg);
        // Dark mode never shows a background image or the icon.
        if (SkinResource.isDarkMode()) {
            mainBg.setImageBitmap(null);
            findViewById(R.id.img_login_bg_icon).setVisibility(View.GONE);
            return;
        }
        LoginStyle loginStyle = CMPBackgroundRequestsManager.getLoginStyle();
        String url = loginStyle.getLoginBg();


        //8.0之后，先显示本地
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0) && VersionStateHelper.isUpdateFirst(VersionStateHelper.KEY.LOGIN_BG, "3.4.0", false)) {
            // On V_8_0 or newer servers, when VersionStateHelper.isUpdateFirst reports true for
            // LOGIN_BG, the server background is ignored and the local or blank fallback below is
            // shown.
            url = "";
        }

        if (!TextUtils.isEmpty(url) && ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1_SP1)) {
            url = getSuitableImageUrl(url);
        }
        GlideRequest<Bitmap> bitmapGlideRequest = GlideApp.with(this).asBitmap();
        if (!TextUtils.isEmpty(url)) {
            ServerInfo info = ServerInfoManager.getServerInfo();
            // With a current server the path is joined to getServerurlForRentedex after
            // removeRentedex strips its prefix; without one the url is loaded as it stands.
            bitmapGlideRequest.load(info != null ? info.getServerurlForRentedex() + ServerUrlKt.removeRentedex(url) : url).into(mainBg);
            findViewById(R.id.img_login_bg_icon).setVisibility(View.GONE);
        } else {
            // The new layout shows no background image. The old one uses the bundled login_bg with
            // the same version-and-language cache signature, and makes the icon visible.
            if (FeatureSupportControl.isLoginNew()) {
                mainBg.setImageBitmap(null);
                findViewById(R.id.img_login_bg_icon).setVisibility(View.GONE);
            } else {
                String localeLan = Locale.getDefault().getLanguage();
                bitmapGlideRequest.load(R.drawable.login_bg).apply(RequestOptions.signatureOf(new ObjectKey(M3StaticValue.CHECK_UPDATE_VERSION + localeLan))).into(mainBg);
                findViewById(R.id.img_login_bg_icon).setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    protected void createViews() {
        // The web view is kept in a hidden container on this screen so pages such as
        // m3datauprage.html can run before the main screen opens.
        appView.getView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AndroidKt.safetyAddView((ViewGroup) findViewById(R.id.ll_login_hide_web), appView.getView());
    }

    private void requestPermission() {
        String[] permissions;
        // READ_CALL_LOG is requested only when SettingUtil.isShowCall() is true.
        if (SettingUtil.isShowCall()){
            permissions = new String[]{Manifest.permission.INTERNET,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_CALL_LOG};
        }else {
            permissions = new String[]{Manifest.permission.INTERNET,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE};
        }
        // The rationale callback resumes at once, so no explanation is shown before the system
        // prompt. Both callbacks compare against the same request code 0x74.
        AndPermission.with(this).requestCode(0x74).permission(permissions)
                .rationale((requestCode, rationale) -> rationale.resume())
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        if (requestCode == 0x74) {
                            mHandler.sendEmptyMessage(C_LoginAction_checkGuide);
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // Denying storage or internet ends in showTip, where both buttons finish
                        // the activity. Denying only phone-state or call-log permissions still
                        // continues the chain.
                        if (deniedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                            deniedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                            deniedPermissions.contains(Manifest.permission.INTERNET)) {
                            showTip();
                        } else {
                            mHandler.sendEmptyMessage(C_LoginAction_checkGuide);
                        }
                    }

                }).start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login) {
            // An account starting with one of two fixed prefixes plus a password ending with a
            // fixed suffix turns on verbose file logging instead of logging in. The first prefix
            // followed by a number sets the hours, with 72 as the minimum. Example: prefix+"100"
            // gives 100 hours, prefix+"5" gives 72.
            if ((contentLayout.getCurTab().getAccount().startsWith("seeyoncmp:log") || contentLayout.getCurTab().getAccount().startsWith("+-~`cmp:log")) && contentLayout.getCurTab().getPassword().endsWith("seeyonmagic")) {
                int hours;
                String trim = contentLayout.getCurTab().getAccount().replace("seeyoncmp:log", "");
                try {
                    // For the second prefix the replace leaves the account unchanged, so parsing
                    // throws and the catch uses 72 hours.
                    hours = Integer.parseInt(trim);
                    if (hours < 72) {
                        hours = 72;
                    }
                    AndroidUtil.toastShort("已开启日志输出模式，将在" + hours + "小时后自动失效");
                    LogUtils.setWriteToFileLevel(Log.VERBOSE, hours);
                } catch (Exception e) {
                    hours = 72;
                    AndroidUtil.toastShort("已开启日志输出模式，将在" + hours + "小时后自动失效");
                    LogUtils.setWriteToFileLevel(Log.VERBOSE, hours);
                    e.printStackTrace();
                }
                // The fields are cleared so the trigger text is not reused as credentials.
                contentLayout.getCurTab().setAccountPassword("", "");
            } else {

                // Clicks during the new layout's loading countdown are ignored.
                if (!loginEnable) return;

                //清空所有请求状态
                requestOk.clear();
                // A manual login starts with empty results and counts the update check as already
                // done for this attempt.
                requestOk.put(KEY_CHECKUPDATE, true);
                // Re-allows toMainActivity, which a pending gesture check may have blocked by
                // setting this false.
                isAuthRight.set(true);
                loginFromClick = true;
                fastLogin = false;
                // Emptying the preset makes presetLogin skip server verification for manual
                // logins. Because the field is static, the preset stays empty for the rest of the
                // process.
                if (presetFromThird) {
                    PRESET_SERVER_ADDR = "";
                    presetFromThird = false;
                }
                // loginFailedLast is reset on every click and later passed to the login listener
                // as isPhoneLoginFaildLast.
                loginFailedLast = false;

                //停止已在执行的请求
                OkHttpRequestUtil.cancelRequest();

                //登录前校验服务器地址
                presetLogin(false);

            }
        } else if (id == R.id.img_login_server_set) {//服务器设置
            toSetServerSite(false);

        } else if (id == R.id.tv_login_forget_password) {
            // Resetting a password needs at least one stored server.
            if (ServerInfoManager.getServerInfoList().size() == 0) {
                AndroidUtil.toastShort(getTString(R.string.forget_password_not_allow));
                return;
            }
            // V_7_0_SP3 or newer servers get a web page in the current language; older servers
            // only get an alert.
            if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_0_SP3)) {
                Intent intent = new Intent();
                String m3 = "/m3/apps/m3/my/udate-psw.html?lang=" + Locale.getDefault().getLanguage();
                m3 = M3UrlUtile.getRequestM3PathForRentedex(m3);
                intent.putExtra("url", m3);
                intent.setClass(this, ForgetPasswordActivity.class);
                startActivity(intent);
            } else {
                CMPDialogEntity dialogEntity = new CMPDialogEntity();
                dialogEntity.setTitle(getTString(R.string.common_tip));
                dialogEntity.setMessage(getTString(R.string.login_forget_alert));
                CMPDialogUtile.showAlertView(this, dialogEntity, new CMPDialogUtil.DilagOnClickButton() {
                    @Override
                    public void buttonOnClick(Dialog alertView, int index) {
                        alertView.dismiss();// 关闭对话框
                    }
                });
            }

        } else if (id == R.id.tv_login_mokey_scan) {
            // Scanning needs an account first, because the result handler (request code 9527)
            // looks up that account's key id.
            if (contentLayout.getCurTab().getAccount().length() > 0) {
                startActivityForResult(new Intent(this, BarcodeScanActivity2.class), 9527);//扫描二维码激活商密
            } else {
                AndroidUtil.toastShort(getTString(R.string.login_mokey_login_name_null));
            }
        } else if (id == R.id.tv_login_phone_verify) {
            AndroidUtil.toastShort("短信验证登录");
        }

    }


    /**
     * Blocks a second onNewIntent login while one is in progress. It is reset only when the intent
     * carries no login parameters, or when login() returns early on missing fields.
     */
    boolean isOnNewIntent;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.i("PushInfo", "new");
        // checkLauncher runs again on the new intent and may change autoLogin, isPush, the
        // parameters and the preset server.
        if (!isOnNewIntent) {
            isOnNewIntent = true;
            checkLauncher(intent);
            LogUtils.i("PushInfo", "alunch");
            // Clearing loginParmeter also drops any parameters kept from an earlier launch.
            if (StringUtils.isEmpty(loginParmeter)) {
                isOnNewIntent = false;
                loginParmeter = null;
                return;
            }
            LogUtils.i("PushInfo", "login");

            //清空所有请求状态
            requestOk.clear();

            // Runs as an automatic login (fromSS true): no loading is shown, the new layout's
            // field checks are skipped, and the update step counts as done.
            requestOk.put(KEY_CHECKUPDATE, true);
            login(true);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        setSwipeAble(false);
        // FLAG_SECURE keeps the login screen out of screenshots and the recent-apps preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
        OrderedDialogShowUtil.refresh(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }


    boolean assChangeFailed;

    /**
     * Hands off to the main screen at most once. Each guard returns without recording anything, so
     * a later call can still succeed. Because showLogin also stores KEY_TOMAIN (as false), showing
     * the form blocks this method until onClick clears requestOk.
     */
    final void toMainActivity(String hideIds, boolean fastLogin, boolean isOffLineLogin) {
        // False while the gesture or auth check started by checkGesture is in progress.
        if (!isAuthRight.get()) {
            LogUtils.d("offline", "to mian failed authing");
            return;
        }
        // Waits while the update dialog is showing.
        if (CMPCheckUpdate.isUpdateShow.get()) {
            LogUtils.d("offline", "to mian failed show updating");
            return;
        }
        if (requestOk.containsKey(KEY_TOMAIN)) {//toMian只执行一次
            LogUtils.d("offline", "to mian failed toMained");
            return;
        }
        // Refuses while the guide is on top; onActivityResult retries after the guide returns.
        if (BaseApplication.getInstance().getTopActivity() instanceof GuideActivity) {
            LogUtils.d("offline", "to mian failed guiding");
            return;
        }
        // The offline flag is stored before the web view may be rebuilt. Offline entry also
        // cancels the update check.
        CMPUserInfoManager.setIsOffLineLogin(isOffLineLogin);
        if (isOffLineLogin) {
            CMPCheckUpdate.cancel();
        }
        // When the web view type changed, the old view is detached and kept in appViewCopy. The
        // new view loads the data page and, after the local-storage delay, syncs config before
        // checkPrivacy. The old view is destroyed once the new one is ready.
        if (WebViewChooseHelper.chooseWebViewType()) {
            LogUtils.d("offline", "to mian web changed");
            ((LinearLayout) findViewById(R.id.ll_login_hide_web)).removeAllViews();
            setWebViewReady(false);
            appViewCopy = appView;
            appView = null;
            WebViewReady.listenOnUiThread(this, () -> {
                loadUrl("file:///android_asset/m3datauprage.html?auto=false");
                AndroidUtil.delayThenRunOnUiThread(WebViewReady.getLocalStorageDelayTime(), () -> {
                    AppConfingManager.sysAll(appView);
                    checkPrivacy(hideIds, fastLogin);
                });
                if (appViewCopy != null) {
                    appViewCopy.handleDestroy();
                }
                appViewCopy = null;

            });
        } else {
            // Without a web view change, the privacy check still runs on the UI thread because
            // callers may be on other threads.
            runOnUiThread(() -> checkPrivacy(hideIds, fastLogin));
        }
    }

    private void checkPrivacy(String hideIds, boolean fastLogin) {
        LogUtils.d("offline", "to mian checkPrivacy");
        // Declining the privacy prompt shows the form instead of the main screen.
        PrivacyProtectionCheckUtil.showPrivacyProtectionCheck(this, new SimpleCallBack() {
            @Override
            public void onSuccess() {
                reallyToMain(hideIds, fastLogin);
                hideLoading();
            }

            @Override
            public void onFailed() {
                showLogin();
                hideLoading();
            }
        });
    }

    /**
     * 跳转到主页面  fastLogin 是快速登录
     */
    private void reallyToMain(String hideIds, boolean fastLogin) {
        LogUtils.d("offline", "to mian releay");
        runOnUiThread(() -> {
            UrlInterceptParserUtil.clear();
            // The stored product value may be a JSON object or a plain string. The object parse is
            // tried first and the string is used as a fallback. Either one is passed to the page's
            // setV5Product only when a web view exists.
            String v5ProductType = CMPSharedPreferenceUtil.getStringValue("v5ProductType", true, false);
            Object product = GsonUtil.fromJson(v5ProductType, UrlInterceptParserUtil.V5Product.class);
            if (product == null) {
                product = GsonUtil.fromJson(v5ProductType, String.class);
            }
            if (product != null && appView != null) {
                loadUrl("javascript:setV5Product('" + ((product instanceof UrlInterceptParserUtil.V5Product) ? GsonUtil.toJson(product) : product) + "')");
            }

            // Recorded inside the UI-thread task, right before startActivity, so every later
            // toMainActivity and showLogin call returns early.
            requestOk.put(KEY_TOMAIN, true);
            LocalDataUtile.saveDataForKey("show_rp", "false", true, false);
            isFront = false;
            Intent intent = new Intent();
            // Tablets using the pad layout get PadMainActivity.
            if (FeatureSupportControl.isPadLayout(this)) {
                intent.setClass(this, PadMainActivity.class);
            } else {
                intent.setClass(this, MainActivity.class);
            }
            intent.putExtra("isPush", isPush);
            // Push launches pass the raw data and options on and stamp pushLoginTime; other
            // launches remove any stale stamp.
            if (isPush) {
                intent.putExtra("data", pushData);
                intent.putExtra("pushOptions", pushOptions);
                CMPCacheUtil.set("pushLoginTime", System.currentTimeMillis());
            } else {
                CMPCacheUtil.remove("pushLoginTime");
            }
            intent.putExtra("readOnly", readOnly);
            intent.putExtra("hideIds", hideIds);
            intent.putExtra("fastLogin", fastLogin);
            // NEW_TASK together with CLEAR_TASK replaces the whole back stack with the main
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            LogUtils.i("=======================================toMainActivity================" + System.currentTimeMillis());
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        });

    }


    /**
     * 跳转去服务器设置
     */
    public void toSetServerSite(boolean toScan) {
        // toScan is sent as the string "1" or "0". onActivityResult handles result codes 2, 1 and
        // -1 from this screen.
        Intent intent = new Intent(this, ServerSiteActivity.class);
        intent.putExtra("toScan", toScan ? "1" : "0");
        startActivityForResult(intent, C_RequestKey_setServerSite);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the start-up video player if the splash was still playing.
        stopStartUpVideo();
        hideLoading();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    private void operLogin() {
        // Fills the form from stored account data unless third-party parameters are present.
        initViewData(false);
        // The update check starts only when a server is configured. Its message is queued before
        // checkGesture, so it is dispatched first.
        if (autoLogin) {
            if (ServerInfoManager.getServerInfo() != null) mHandler
                    .sendEmptyMessage(C_LoginAction_checkUpload);
        }
        // Without autoLogin the form is shown at once; otherwise the gesture check continues the
        // chain even when no server is configured.
        if (!autoLogin) {
            showLogin();
        } else {
            mHandler.sendEmptyMessage(C_LoginAction_checkGesture);
        }
    }

    private boolean isFromPush(Intent intent) {
        // The supplier is only evaluated by LogUtils, so the extras are not walked when this log
        // is not written.
        LogUtils.i("PushInfo", () -> {
            StringBuilder builder = new StringBuilder("push intent");
            if (intent.getExtras() != null) {
                for (String key : intent.getExtras().keySet()) {
                    builder.append("\n").append(key).append("-----").append(intent.getExtras().get(key));
                }
            }
            return builder.toString();
        });
        /**
         * 1.使用融云推送
         */
        pushData = intent.getParcelableExtra("data");
        // A PushNotificationMessage parcel marks a push on its own, without options.
        if (pushData instanceof PushNotificationMessage) return true;
        /**
         * 2.使用options参数
         */
        pushOptions = intent.getStringExtra("options");
        // Options are JSON. A nested appData string replaces the outer map. Example:
        // {"appData":"{\"serverId\":\"s1\"}"} becomes {serverId=s1}.
        if (pushOptions != null && !"".equals(pushOptions.trim())) {
            try {
                Gson gson = new Gson();
                Map<String, Object> resultMap = gson.fromJson(pushOptions, Map.class);
                // map中存在appData直接放到结果中返回
                if (resultMap.containsKey("appData")) {
                    Object appData = resultMap.get("appData");
                    if (appData != null)
                        resultMap = gson.fromJson(appData.toString(),
                                Map.class);
                }
                // Stored in a static field of NotifierIntentUtils, so the parsed options are
                // shared beyond this activity.
                NotifierIntentUtils.mapOptions = resultMap;
            } catch (Exception e) {
                // 信息格式错误
                AndroidUtil.toastShort(getTString(R.string.param_format_error)
                        + pushOptions);
                // Malformed options show a toast and are not treated as a push.
                NotifierIntentUtils.mapOptions = null;
                return false;
            }
        } else {
            NotifierIntentUtils.mapOptions = null;
            return false;
        }
        Map mapOptions = NotifierIntentUtils.mapOptions;
        if (mapOptions == null) {
            // When parsing yields null (for example, options that are the JSON literal null), a
            // non-empty options string still counts as a push, opened read-only.
            if (!TextUtils.isEmpty(pushOptions)) {
                readOnly = "readonly";
                return true;
            }
            return false;
        }
        // A push for another server is ignored, and so is one that arrives when no server is
        // configured.
        if (mapOptions.containsKey("serverId")) { // 如果包含服务器ID信息
            String serverId = mapOptions.get("serverId").toString();
            ServerInfo server = ServerInfoManager.getServerInfo();
            if (server == null) {
                // 没有server信息则不处理
                return false;
            }
            if (!serverId.equals(server.getServerID())) {
                // 服务器ID不匹配则不处理
                return false;
            }
        }
        // readOnly from the options overrides the default null and is forwarded by reallyToMain.
        if (mapOptions.containsKey("readOnly")) {
            readOnly = mapOptions.get("readOnly").toString();
        }
        return true;
    }

    @Override
    public void showRobortButton() {
        super.showRobortButton();
    }

    @Override
    public void hideRobortButton() {
        super.hideRobortButton();
    }

    /**
     * 检查更新
     */
    private void checkUpload() {
        // The check is given 10 000 ms.
        long timeoutMill = 10000;
        CMPCheckUpdate.DownloadListener downloadListener = new CMPCheckUpdate.DownloadListener() {
            @Override
            public void isDownloadFinish(boolean isNewVersion) {
                runOnUiThread(() -> {
                    // Nothing to do once the main screen was started.
                    if (requestOk.containsKey(KEY_TOMAIN) && requestOk.get(KEY_TOMAIN)) {
                        return;
                    }
                    // When login already finished, the update result is the last gate. A fast
                    // login waits for the web view and enters with fastLogin true; a full login
                    // goes through the handler.
                    if (requestOk.containsKey(KEY_LOGIN) && requestOk.get(KEY_LOGIN)) {
                        if (fastLogin) {
                            WebViewReady.listenOnUiThread(LoadActivity.this, () -> LoadActivity.this.toMainActivity("", true, false));
                        } else {
                            mHandler.sendEmptyMessage(C_LoginAction_toMainActivity);
                        }
                    }
                    // Recorded after the hand-off attempt. A login that finishes later reads this
                    // key to decide whether to proceed.
                    requestOk.put(KEY_CHECKUPDATE, true);
                    if (!isDestroyed()) {
                        contentLayout.dealLoginTabs();
                    }
                });

            }

            @Override
            public void isDownloadError(int code) {
                runOnUiThread(() -> {
                    // Stops once KEY_TOMAIN exists in any form, so errors after the form is shown
                    // change nothing.
                    if (requestOk.containsKey(KEY_TOMAIN)) { //已进入主页面，不在处理其他动作
                        return;
                    }
                    requestOk.put(KEY_CHECKUPDATE, false);
                    // A download error tries offline entry. Any other error shows the form after
                    // 300 ms.
                    if (code == CMPCheckUpdate.ERROR_DOWNLOAD) {
                        offlineLogin(null);
                    } else {
                        mHandler.postDelayed(() -> showLogin(), 300);
                    }
                });
            }

            @Override
            public void isDownloadStart() {

            }
        };
        CMPCheckUpdate.check(downloadListener, timeoutMill, true);
    }

    /**
     * 显示登陆信息
     */
    final void initViewData(boolean fromSS) {
        // Third-party logins leave the form empty.
        if (!TextUtils.isEmpty(loginParmeter)) {
            return;
        }
        contentLayout.backFill(fromSS);
    }

    private void checkGesture() {
        // Third-party logins skip the gesture check and go straight to checkTokenSession through
        // message code 1003.
        if (!TextUtils.isEmpty(loginParmeter)) {
            mHandler.sendEmptyMessage(C_RequestKey_checkSession);
            return;
        }
        // Blocks toMainActivity and the offline fallback until this flag is set true again, for
        // example by a manual login click.
        isAuthRight.set(false);
        // Queued as ordered dialog 9995 (the guide uses 9996), so the auth check waits for any
        // dialog ahead of it.
        new OrderedDialogWrapper(9995, true, true).setActivity(this).setOnShowCommandListener(dismissListener -> {
            CheckAuthUtil.check(this, new LoadActivityAuthCallback(this, dismissListener));
        }).show();
    }

    private void presetLogin(boolean fromSS) {
        ServerInfo info = ServerInfoManager.getServerInfo();
        // && binds tighter than ||, so verification runs when: a preset exists and no server is
        // stored; or the preset came from launch parameters; or a preset exists and the current
        // server's URL does not contain it.
        if (!PRESET_SERVER_ADDR.equals("") && ServerInfoManager.getServerInfo() == null || presetFromThird || !PRESET_SERVER_ADDR.equals("") && (info != null && !info.getServerurl().contains(PRESET_SERVER_ADDR))) {
            String[] urls;
            if (!PRESET_SERVER_ADDR.startsWith("http") && !PRESET_SERVER_ADDR.startsWith("https")) {
                urls = new String[]{"http://" + PRESET_SERVER_ADDR,
                        "https://" + PRESET_SERVER_ADDR};
            } else {
                urls = new String[]{PRESET_SERVER_ADDR};
            }

            // Automatic logins keep the splash visible instead of showing loading.
            if (!fromSS) showLoading();

            ServerSiteCheckUtil.Params params = new ServerSiteCheckUtil.Params();
            params.context = getBaseContext();
            params.presetSwitchIfExists = true;
            params.urls = urls;
            params.verifyResult = new ServerSiteCheckUtil.VerifyResult() {

                @Override
                public void onSuccess(ServerInfoRealmObject object) {
                    // Certificates are reloaded because the active server may have changed.
                    CertificatesHelper.reFreshCertificates();

                    // The same web view swap as in toMainActivity, with the skin refreshed first.
                    // The login starts only after the new view is ready and the local-storage
                    // delay has passed.
                    if (WebViewChooseHelper.chooseWebViewType()) {
                        SkinManager.getInstance().refreshSkin(getBaseContext());
                        ((LinearLayout) findViewById(R.id.ll_login_hide_web)).removeAllViews();
                        setWebViewReady(false);

                        appViewCopy = appView;
                        appView = null;

                        WebViewReady.listenOnUiThread(LoadActivity.this, () -> {
                            loadUrl("file:///android_asset/m3datauprage.html?auto=false");
                            AndroidUtil.delayThenRunOnUiThread(WebViewReady.getLocalStorageDelayTime(), LoadActivity.this, () -> doAfter());
                            if (appViewCopy != null) {
                                appViewCopy.handleDestroy();
                            }
                            appViewCopy = null;
                        });
                    } else {
                        doAfter();
                    }
                }

                private void doAfter() {
                    login(fromSS);
                }


                @Override
                public void onError(int errorType, String errorInfo) {
                    // A failed verification drops the third-party parameters, so the shown form
                    // works as a normal manual login.
                    loginParmeter = null;
                    gotoParmeter = null;
                    AndroidUtil.toastShort(errorInfo);
                    LoadActivity.this.showLogin();
                }
            };
            ServerSiteCheckUtil.verifyServer(params);
        } else {
            // Already on the preset server, or no preset: log in directly.
            login(fromSS);
        }
    }

    /**
     * True after a manual click. It blocks the token fast path and the timeout offline fallback in
     * checkTokenSession.
     */
    boolean loginFromClick = false;
    /**
     * Set by the token fast path and reset by a click. checkUpload reads it to choose how to hand
     * off.
     */
    boolean fastLogin = false;
    private String sdkUrl = "https://identity.example/auth/";
    private String sdkAppId = "YOUR_SDK_APP_ID";
    /**
     * Set when a non-automatic login starts.
     */
    AtomicBoolean logining = new AtomicBoolean(false);
    /**
     * Reset on each click and passed to the login listener.
     */
    boolean loginFailedLast = false;

    public Context getLanguageContext() {
        // languageChangedContext is rebuilt by postConfigChange on locale changes; before the
        // first rebuild the base context is used.
        return languageChangedContext == null ? getBaseContext() : languageChangedContext;
    }

    @Override
    public String getTString(int res) {
        // Every text on this screen goes through here, so a locale change in postConfigChange
        // takes effect without recreating the activity.
        return getLanguageContext().getString(res);
    }


    final void login(boolean fromSS) {
        // The Mokey path is chosen from the current tab type, whichever of the two Mokey fragments
        // it is.
        login(fromSS, this.contentLayout.getCurTab() instanceof MokeyFragment || this.contentLayout.getCurTab() instanceof MokeyFragmentNew);
    }

    private void login(boolean fromSS, boolean isMoKey) {
        String account = null, password = null;
        // Mokey logins hide the splash and show loading even when automatic.
        if (isMoKey) {
            hideNote();
            showLoading();
        }
        LogUtils.dStack(TAG, () -> "=======================================登录=================" + System.currentTimeMillis());
        // Form fields are read and checked only without third-party parameters; otherwise account
        // and password stay null and the parameters go to the listener.
        if (TextUtils.isEmpty(loginParmeter)) {
            account = contentLayout.getCurTab().getAccount();
            password = contentLayout.getCurTab().getPassword();
            String verify = contentLayout.getCurTab().getVerify();
            if (!FeatureSupportControl.isLoginNew()) {
                // Old layout: a missing account, or a missing password and verify code outside the
                // Mokey tab, ends the attempt. Example: an automatic login with a stored account
                // but no password shows the form after 1 s.
                if (TextUtils.isEmpty(account) || (TextUtils.isEmpty(password) && TextUtils.isEmpty(verify) && !(this.contentLayout.getCurTab() instanceof MokeyFragment))) {
                    if (fromSS) {
                        mHandler.postDelayed(() -> showLogin(), 1000);
                    }
                    isOnNewIntent = false;
                    loginParmeter = null;
                    return;
                }
            } else if (!fromSS) {
                // New layout, manual logins only: each tab type has its own required fields, and
                // each failure toasts and restores the form.
                if ((this.contentLayout.getCurTab() instanceof OrgCodeFragment) && StringUtils.isEmpty(((OrgCodeFragment) this.contentLayout.getCurTab()).getOrgCode())) {
                    AndroidKt.toast(getTString(R.string.server_hint_orgcode));
                    hideLoading();
                    return;
                } else if ((this.contentLayout.getCurTab() instanceof IpPhoneNumFragment) || (this.contentLayout.getCurTab() instanceof OrgCodeFragment)) {
                    if (StringUtils.isEmpty(account)) {
                        AndroidUtil.toastShort(getTString(R.string.server_hint_user_name));
                        hideLoading();
                        return;
                    } else if (StringUtils.isEmpty(password)) {
                        AndroidUtil.toastShort(getTString(R.string.server_hint_user_pwd));
                        hideLoading();
                        return;
                    }
                } else if (this.contentLayout.getCurTab() instanceof PhoneVerifyFragment) {
                    if (StringUtils.isEmpty(account)) {
                        AndroidUtil.toastShort(getTString(R.string.server_hint_user_phoneNumber));
                        hideLoading();
                        return;
                    }
                } else if ((this.contentLayout.getCurTab() instanceof MokeyFragmentNew) || (this.contentLayout.getCurTab() instanceof MokeyFragment)) {
                    if (StringUtils.isEmpty(account)) {
                        AndroidUtil.toastShort(getTString(R.string.server_hint_user_name));
                        hideLoading();
                        return;
                    }
                }
                // A shown but empty verify field blocks every tab type.
                if (this.contentLayout.getCurTab().getVerifyVisible() && StringUtils.isEmpty(this.contentLayout.getCurTab().getVerify())) {
                    AndroidUtil.toastShort(getTString(R.string.server_hint_user_verify));
                    hideLoading();
                    return;
                }
            }
        }

        // If a main screen session exists, its chat logout runs before logging in again.
        if (MainActivity.hasMain) {
            CMPChatPlugin.doLogoutThings(this, true);
        }

        if (!fromSS) showLoading();
        // Only the old layout's progress dialog exists here. Cancelling it cancels the running
        // requests, and touches outside do not cancel it.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(dialog -> {
                OkHttpRequestUtil.cancelRequest();
            });
        }

        final String finalAccount = account;
        final String finalPassword = password;
        WebViewReady.listenOnUiThread(this,

                () -> {
                    LogUtils.i(TAG, "=======================================登录listenOnUiThread=================" + System.currentTimeMillis());
                    // A new LoginUtile and listener are built only once the web view is ready,
                    // because the login may need it.
                    loginUtile = new LoginUtile(LoadActivity.this);
                    // Automatic logins do not set logining.
                    if (!fromSS) {
                        logining.set(true);
                    }
                    LoginUtile.LoginListener loginListener = new LoadActivityLoginListener(LoadActivity.this, finalAccount);

                    loginListener.isAuto = fromSS;
                    loginListener.isPhoneLogin = contentLayout.isPhoneLogin();
                    loginListener.isPhoneLoginFaildLast = loginFailedLast;
                    loginListener.isPhoneVerifyLogin = contentLayout.getCurTab() instanceof PhoneVerifyFragment;
                    if (loginListener.isPhoneVerifyLogin) {
                        loginListener.phoneNumber = contentLayout.getCurTab().getAccount();
                    }
                    loginListener.account = finalAccount;
                    loginListener.passWord = finalPassword;
                    loginListener.isMokey = isMoKey;
                    loginListener.verify = contentLayout.getCurTab().getVerify();
                    loginListener.threeLoginPar = loginParmeter;
                    // onlyLogin asks for a login without the rest of the flow when an automatic
                    // new-layout login already has a session.
                    loginListener.onlyLogin = fromSS && FeatureSupportControl.isLoginNew() && CookieManager.getSession() != null;

                    //组织编码
                    loginListener.orgCode = (this.contentLayout.getCurTab() instanceof OrgCodeFragment) ? ((OrgCodeFragment) this.contentLayout.getCurTab()).getOrgCode() : "";
                    // orgCode is empty for every tab except OrgCodeFragment.
                    loginUtile.login(loginListener);
                }

        );
    }


    final void reFreshContentLayout(boolean refreshBackFill) {
        // The theme id is "1" in dark mode and "0" otherwise. A change from the last call discards
        // the form so it is rebuilt in the new theme.
        String themeId = "0";
        if (SkinResource.isDarkMode()) {
            themeId = "1";
        }
        if (!themeId.equals(lastRequestTheme)) {
            contentLayout = null;
        }
        lastRequestTheme = themeId;

        // The form is also rebuilt when the new/old layout setting no longer matches its type.
        if (contentLayout == null || FeatureSupportControl.isLoginNew() != contentLayout instanceof NewLoginImpl) {
            ((ViewGroup) findViewById(R.id.ll_login_content)).removeAllViews();
            // The second argument is true only when there was no form before, that is on first
            // build or after a theme change.
            contentLayout = FeatureSupportControl.isLoginNew() ? NewLoginImpl.getInstance(this, contentLayout == null) : OldLoginImpl.getInstance(this, contentLayout == null);
            loginEnable = true;

            AndroidKt.safetyAddView((ViewGroup) findViewById(R.id.ll_login_content), contentLayout);
            // The privacy listener reads the checkbox each time it is called rather than copying
            // its state.
            contentLayout.addIsPrivacyRightListener(() -> privacyCb.isChecked());

            // The keyboard resize helper is used only for the old layout or tablets, in a
            // full-screen window. The new phone layout resets and drops it.
            if (FeatureSupportControl.isLoginNew() && !DeviceUtils.isPad(this)) {
                if (helper != null) {
                    helper.reset();
                }
                helper = null;
            } else if (helper == null && CMPStatusBarUtiles.isFullScreen(getWindow())) {
                helper = FullScreenKeyBoardResizeHelper.assistActivity(this);
            }
            ((TextView) findViewById(R.id.btn_privacy_protection)).setText(FeatureSupportControl
                    .isLoginNew() ? "《" + getTString(R.string.privacy_protection_agreement) + "》" : getTString(R.string.privacy_protection_agreement));

            // The checkbox is 16 dp with a 6 dp margin in the new layout and 14 dp with a 3 dp
            // margin in the old one.
            if (FeatureSupportControl.isLoginNew()) {
                privacyCb.getLayoutParams().width = DisplayUtil.dip2px(16f);
                privacyCb.getLayoutParams().height = DisplayUtil.dip2px(16f);
                ((LinearLayout.LayoutParams) privacyCb.getLayoutParams()).rightMargin = DisplayUtil.dip2px(6f);
            } else {
                privacyCb.getLayoutParams().width = DisplayUtil.dip2px(14f);
                privacyCb.getLayoutParams().height = DisplayUtil.dip2px(14f);
                ((LinearLayout.LayoutParams) privacyCb.getLayoutParams()).rightMargin = DisplayUtil.dip2px(3f);
            }
            privacyCb.postInvalidate();
            // Forced so the rebuilt form gets its language texts and the images are placed for it.
            postConfigChange(getResources().getConfiguration(), true);
        }
        // The checkbox drawable is tinted with the theme colour on every call, so theme colours
        // apply even when the form was not rebuilt.
        Drawable drawable = FeatureSupportControl.isLoginNew() ?
                getResources().getDrawable(R.drawable.round_checkbox_bg) :
                getResources().getDrawable(R.drawable.checkbox_bg);

        drawable.setColorFilter(getResources().getColor(R.color.theme_bgc), PorterDuff.Mode.SRC_ATOP);
        privacyCb.setBackground(drawable);

        ((TextView) findViewById(R.id.btn_privacy_protection)).setTextColor(getResources().getColor(R.color.theme_bgc));

        contentLayout.refreshUi(refreshBackFill);

        contentLayout.hideVerify();

        findViewById(R.id.img_login_bg).setBackgroundColor(getResources().getColor(R.color.white_bg1));

        LoginStyle loginStyle = CMPBackgroundRequestsManager.getLoginStyle();
        View bg_mask = findViewById(R.id.img_login_bg_mask);
        try {
            // The mask alpha is a percentage clamped to 0..1. Example: 40 gives 0.4, 150 gives 1,
            // -5 gives 0. If the colour does not parse, the alpha stays set and the mask colour
            // becomes transparent.
            float maskAlpha = loginStyle.getMaskAlpha() / 100f;
            maskAlpha = maskAlpha > 1 ? 1 : maskAlpha;
            maskAlpha = maskAlpha < 0 ? 0 : maskAlpha;
            bg_mask.setAlpha(maskAlpha);
            bg_mask.setBackgroundColor(Color.parseColor(loginStyle.getMaskColor()));
        } catch (Exception e) {
            bg_mask.setBackgroundColor(0x00000000);
        }

        Window window = getWindow();
        boolean isBlack = true;
        // A blank status type follows dark mode (dark gives false); otherwise only "white" gives
        // true.
        if (StringUtils.isBlank(loginStyle.getStatusType())) {
            if (SkinResource.isDarkMode()) {
                isBlack = false;
            } else {
                isBlack = true;
            }
        } else {
            isBlack = "white".equals(loginStyle.getStatusType());
        }
        CMPStatusBarUtiles.setStatusBarTextStyle(window, isBlack);
        contentLayout.refreshColors();
        loadLoginPageImage();
    }


    /**
     * False only while the new layout's loading countdown runs, between showLoading and
     * hideLoading.
     */
    boolean loginEnable = true;

    /**
     * Enters the main screen without a server round trip, but only when all of these hold: the
     * server is V_6_1_SP2 or newer; a session exists with either no token but a jsessionId that is
     * neither null nor "null", or a token that isTokenOk accepts; the token has not expired; app
     * downloads are complete; there are no third-party parameters; a local nav bar is cached; and
     * the tab is not a Mokey tab.
     */
    final void offlineLogin(CMPErrorCode errorCode) {
        //只有V61sp2以上的才可以离线登录
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_6_1_SP2) && CookieManager.getSession() != null &&
                ((StringUtils.isEmpty(CookieManager.getSession().getToken()) && (CookieManager.getSession().getJsessionId() != null && !CookieManager.getSession().getJsessionId().equals("null"))) || (!StringUtils.isEmpty(CookieManager.getSession().getToken()) && CookieManager.isTokenOk()))
                && !LoginUtile.checkTokenExpired()

                && MAppManager.checkAppDownloadComplete()
                && TextUtils.isEmpty(loginParmeter) && (NavBarUtile.getLocalNavBar() != null) && !(contentLayout.getCurTab() instanceof MokeyFragment) && !(contentLayout.getCurTab() instanceof MokeyFragmentNew)
        ) {

            // Skipped once the main screen was started or the form was shown.
            if (!requestOk.containsKey(KEY_TOMAIN)) {
                // The config, app-list and user flags are set as if those requests had returned,
                // and offline mode is recorded before syncing to the web view.
                AppConfingManager.configBack = true;
                AppConfingManager.applistBack = true;
                AppConfingManager.userBack = true;
                CMPUserInfoManager.setIsOffLineLogin(true);
                CMPBackgroundRequestsManager.ucLogin(this);
                AppConfingManager.sysAll(appView);
                //特殊处理,取消当前拉取更新列表
                CMPCheckUpdate.cancel();

                // The hand-off runs 200 ms later as an offline entry.
                AndroidUtil.delayThenRunOnUiThread(200, () -> toMainActivity("", false, true));
            }
        } else {
            LogUtils.d("offline", "off failed");
            // A null errorCode fails without a message.
            if (errorCode != null) {
                showTipErrorMessage(errorCode);
            }
            // After 300 ms, nothing happens while an auth check runs. Otherwise the form replaces
            // the splash, or only the loading state is cleared if the splash is already gone.
            mHandler.postDelayed(() -> {
                if (!isAuthRight.get()) {
                    return;
                }
                if (findViewById(R.id.rl_main_bg).getVisibility() == View.VISIBLE) {
                    showLogin();
                } else {
                    hideLoading();
                }
            }, 300);
        }
    }

    /**
     * 线上邦定
     */
    private void requestDeviceBind() {
        // 进入线上邦定流程
        CMPDialogEntity dialogEntity = new CMPDialogEntity();
        // Confirm (index 0) requests a device bind for the form's account; cancel, or dismissing
        // the dialog, shows the form.
        dialogEntity.setTitle(getTString(R.string.common_tip));
        dialogEntity.setMessage(getTString(R.string.login_bindtip));
        List<String> list = new ArrayList<>();
        list.add(getTString(R.string.common_sure));
        list.add(getTString(R.string.common_cancel));
        dialogEntity.setButtonTitles(list);
        CMPDialogUtile.showAlertView(this, dialogEntity,
                new CMPDialogUtil.DilagOnClickButton() {

                    @Override
                    public void buttonOnClick(Dialog alertView, int index) {
                        // On a true result the form is shown and, if the verify view is visible,
                        // it is clicked. An error shows the form with the message.
                        if (index == 0) {// 请求设备绑定
                            LoginUtile.requestDeviceBind(LoadActivity.this,
                                    contentLayout.isPhoneLogin(), contentLayout.getCurTab().getAccount(),
                                    new CMPResultCallback<Boolean>() {//有异步回调
                                        @Override
                                        public void onSuccess(Boolean result) {
                                            if (result) {
                                                showLogin();
                                                if (contentLayout.getCurTab().getVerifyView().getVisibility() == View.VISIBLE) {
                                                    contentLayout.getCurTab().getVerifyView().performClick();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(CMPErrorCode code) {
                                            showLogin();
                                            showTipErrorMessage(code);
                                        }
                                    });
                        } else {
                            showLogin();
                        }
                        // If the layout direction flipped since it was last recorded, the activity
                        // is recreated.
                        if (lastRtl != null && lastRtl != DisplayUtil.isRTL()) recreate();
                        lastRtl = DisplayUtil.isRTL();
                    }

                    @Override
                    public void dismiss() {
                        showLogin();
                    }

                });
    }


    /**
     * Shown when a required permission is denied. Both buttons finish the activity; confirm opens
     * the app's system settings first.
     */
    private void showTip() {
        CMPDialogEntity dialogEntity = new CMPDialogEntity();
        dialogEntity.setTitle(getTString(R.string.common_tip));
        dialogEntity.setMessage(getTString(R.string.login_bindtip4));
        List<String> list = new ArrayList<>();
        list.add(getTString(R.string.common_sure));
        list.add(getTString(R.string.common_cancel));
        dialogEntity.setButtonTitles(list);
        CMPDialogUtile.showAlertView(this, dialogEntity,
                new CMPDialogUtil.DilagOnClickButton() {

                    @Override
                    public void buttonOnClick(Dialog alertView, int index) {
                        if (index == 0) {// 去应用设置
                            PermissionUtils.appSetting(LoadActivity.this);
                            finish();
                        } else {
                            alertView.cancel();
                            finish();
                        }
                    }

                });
    }


    /**
     * 加载启动界面
     */
    final void loadNote(boolean isShow) {
        // Called with false after a server change only to keep the click listener; the splash
        // visibility is untouched then.
        RelativeLayout rl_main_bg = findViewById(R.id.rl_main_bg);
        // onClick has no branch for the splash, so taps on it are absorbed without effect.
        rl_main_bg.setOnClickListener(this);
        if (isShow) {
            // The start time lets hideNote keep the splash up for at least 500 ms.
            lastShowNoteTime = System.currentTimeMillis();
            rl_main_bg.setVisibility(View.VISIBLE);
            String url = CMPBackgroundRequestsManager.getStartStyle().getBg();
            // Without a start-style background, the bundled video plays on the SurfaceView. It
            // starts only once the surface exists and only if the splash is still visible, and it
            // stops when the surface is destroyed.
            if (url == null || url.isEmpty()) {
                SurfaceView surfaceView = findViewById(R.id.surface_main_bg);
                surfaceView.setVisibility(View.VISIBLE);
                surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        LogUtils.d("huohuohuo", "surfaceCreated");
                        // The holder is kept so playStartUpVideo can attach a player to it.
                        surfaceHolder = holder;
                        if (findViewById(R.id.rl_main_bg).getVisibility() == View.VISIBLE) {
                            playStartUpVideo();
                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                        LogUtils.d("huohuohuo", "surfaceChanged");
                        surfaceHolder = holder;
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        LogUtils.d("huohuohuo", "surfaceDestroyed");
                        stopStartUpVideo();
                    }
                });
            }
        }
    }

    private SurfaceHolder surfaceHolder;
    private MediaPlayer startUpMediaPlayer;

    /**
     * Synchronized with stopStartUpVideo so a start and a stop from different callbacks cannot
     * interleave.
     */
    private synchronized void playStartUpVideo() {
        if (surfaceHolder == null) {
            LogUtils.e(TAG, "playStartUpVideo surfaceHolder == null!");
            return;
        }
        try {
            stopStartUpVideo();

            // Any earlier player is released first. If MediaPlayer.create fails it returns null,
            // and the resulting exception is caught and logged.
            final MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.start_up_page_video);
            // 设置显示视频显示在SurfaceView上
            mediaPlayer.setDisplay(surfaceHolder);
            // Restarting on completion loops the video until the splash is hidden.
            mediaPlayer.setOnCompletionListener(mp -> mp.start());
            mediaPlayer.start();
            startUpMediaPlayer = mediaPlayer;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void stopStartUpVideo() {
        // The field is nulled after release, so repeated calls from hideNote, surfaceDestroyed and
        // onDestroy do nothing.
        if (startUpMediaPlayer != null) {
            startUpMediaPlayer.stop();
            startUpMediaPlayer.release();
            startUpMediaPlayer = null;
        }
    }

    /**
     * Shows the form at most once per round of requestOk.
     */
    final void showLogin() {//此方法只执行一次
        if (requestOk.containsKey(KEY_TOMAIN)) {
            return;
        }
        // false marks "form shown", which also blocks toMainActivity until onClick clears the map.
        requestOk.put(KEY_TOMAIN, false);

        hideNote();

        hideLoading();
    }

    long lastShowNoteTime;

    private void hideNote() {
        // With autoLogin, the splash stays up at least 500 ms. Example: shown at t=1000, hideNote
        // at 1200, so it hides 300 ms later. After 500 ms, or without autoLogin, it hides at once.
        long cur = System.currentTimeMillis();
        LogUtils.d("offline", "start hidenote");
        if (autoLogin && cur - lastShowNoteTime <= 500) {
            AndroidUtil.delayThenRunOnUiThread(500 + lastShowNoteTime - cur, LoadActivity.this, () -> {
                LogUtils.d("offline", "hidenote delayed");
                findViewById(R.id.rl_main_bg).setVisibility(View.GONE);
                stopStartUpVideo();
            });
        } else {
            LogUtils.d("offline", "hidenote");
            findViewById(R.id.rl_main_bg).setVisibility(View.GONE);
            stopStartUpVideo();
        }
    }

    private void scrollToBottom(final View scroll, final int inner) {
        // Moves to the absolute y offset, not by a relative amount.
        scroll.scrollTo(0, inner);
    }

    // 按屏幕宽高比从配置的多尺寸图片中选取最接近的一张
    private String getSuitableImageUrl(String json) {
        // The input is {"pad":{"W*H":url,...},"phone":{...}}. The group for the device type is
        // searched for the key whose W/H is closest to the screen ratio. A missing group gives "",
        // as does any parse error.
        try {
            String url = "";
            JSONObject jsonObject = new JSONObject(json);
            JSONObject padImages = jsonObject.optJSONObject("pad");
            JSONObject phoneImages = jsonObject.optJSONObject("phone");
            // The ratio is width over height in portrait. In landscape it is inverted so it is
            // still compared in portrait terms. Example: portrait 1080x2340 gives 0.4615.
            float screenRatio = (float) DisplayUtil.getScreenWidth(this) / DisplayUtil.getScreenHeight(this);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenRatio = 1f / screenRatio;
            }
            // A start of 100 makes the first key win, and later keys win only on a strictly
            // smaller difference. Example: against 0.4615, "1080*1920" (0.5625, diff 0.101) loses
            // to "1242*2688" (0.4621, diff 0.0006).
            float minDiff = 100f;
            JSONObject images = DeviceUtils.isPad(this) ? padImages : phoneImages;
            if (images != null) {
                Map<?, ?> sizeMap = GsonUtil.fromJson(images, Map.class);
                for (Object size : sizeMap.keySet()) {
                    // A key without "*" makes wh[1] throw, and the whole result falls back to "".
                    String[] wh = size.toString().split("\\*");
                    float diff = Float.parseFloat(wh[0]) / Float.parseFloat(wh[1]) - screenRatio;
                    if (Math.abs(diff) < minDiff) {
                        minDiff = Math.abs(diff);
                        url = (String) sizeMap.get(size);
                    }
                }
            }
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Dispatches the login chain on the main looper. Messages that arrive after the activity is
     * collected or destroyed are dropped.
     */
    static class LoadHandler extends Handler {

        WeakReference<LoadActivity> mActivity;

        LoadHandler(LoadActivity activity) {
            mActivity = new WeakReference<LoadActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            if (mActivity == null) {
                return;
            }
            LoadActivity activity = mActivity.get();
            // A destroyed activity is skipped so no chain step touches its views.
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case C_LoginAction_requestPermission:
                    LogUtils.i("=================requestPermission ~~~~~~~~" + System.currentTimeMillis());
                    activity.requestPermission();
                    break;

                case C_LoginAction_checkUpload:
                    LogUtils.i("=================checkUpload ~~~~~~~~" + System.currentTimeMillis());
                    activity.checkUpload();
                    break;
                case C_LoginAction_login://去登陆

                    activity.presetLogin(true);
                    break;

                // Opens server settings and also starts the gesture check without waiting for a
                // result.
                case C_LoginAction_toSetServerSite:
                    activity.toSetServerSite(false);
                    activity.checkGesture();
                    break;
                case C_LoginAction_checkGesture:

                    activity.checkGesture();
                    break;
                case C_LoginAction_toMainActivity:
                    activity.toMainActivity("", false, false);
                    break;
                case C_LoginAction_requestDeviceBind:
                    activity.requestDeviceBind();
                    break;
                case C_LoginAction_operLogin:
                    activity.operLogin();

                    break;
                case C_LoginAction_intiM3datauprage:
                    activity.intiM3datauprage();
                    break;
                case C_LoginAction_UprageDate:
                    // Marks the upgrade flag, then waits 500 ms for m3datauprage.html to finish
                    // before operLogin.
                    SharedPreferencesUtils preferencesUtils = new SharedPreferencesUtils(activity);
                    preferencesUtils.putBooleanValue("m3_data_update", true);
                    this.postDelayed(new Runnable() {                                //延迟等待m3datauprage.html执行完
                        @Override
                        public void run() {
                            activity.operLogin();
                        }
                    }, 500);
                    break;
                case C_LoginAction_checkGuide:
                    activity.checkGuide();
                    break;

                // checkGesture sends this request key as a message to reach checkTokenSession.
                case C_RequestKey_checkSession:
                    activity.checkTokenSession();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * The guide only queues as ordered dialog 9996 when not finished, but the chain continues
     * either way. toMainActivity refuses while the guide is on top, and onActivityResult retries
     * after it.
     */
    private void checkGuide() {
        if (!GuideActivity.isGuideFinish()) {
            new OrderedDialogWrapper(9996, true, true).setActivity(this).setOnShowCommandListener(dismiss -> {
                guideDismissListener = dismiss;
                startActivityForResult(new Intent(LoadActivity.this, GuideActivity.class), C_RequestKey_showGuide);
            }).show();
        }
        // Sent even when the guide opens, so the data upgrade runs while the guide is shown.
        mHandler.sendEmptyMessage(C_LoginAction_intiM3datauprage);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the guide, its ordered-dialog slot is released so queued dialogs such as the auth
        // check can show.
        if (requestCode == C_RequestKey_showGuide) {
            if (guideDismissListener != null) {
                guideDismissListener.notifyDismiss();
            }


            //用于保证引导页已经跳转
            Activity mTopActivity = BaseApplication.getInstance().getTopActivity();
            // If the guide is still top, it is removed from the stack so toMainActivity's
            // GuideActivity check passes.
            if (mTopActivity instanceof GuideActivity) {
                BaseApplication.getInstance().getActivityStack().remove(mTopActivity);
            }
            // Hands off only if login and the update check have both reported during the guide;
            // fastLogin is whether the token is valid.
            if (requestOk.containsKey(KEY_LOGIN) && requestOk.containsKey(KEY_CHECKUPDATE)) {
                toMainActivity("", CookieManager.isTokenOk(), false);
            }
            return;
        }
        if (requestCode == C_RequestKey_setServerSite) {
            setOrientationByScreen();
            // Code 2 refreshes the form and reapplies the fixed language by calling
            // onConfigurationChanged directly.
            if (resultCode == 2) {
                reFreshContentLayout(true);
                Configuration configuration = getResources().getConfiguration();
                // The resource configuration's locale is replaced in place before it is passed on.
                configuration.locale = new Locale(LanguageUtil.getFixedCurLanguageTag());
                onConfigurationChanged(configuration);
            } else if (resultCode == 1) {

                // A changed server may need a different web view type; the swap follows the same
                // pattern as presetLogin but without starting a login.
                if (WebViewChooseHelper.chooseWebViewType()) {
                    SkinManager.getInstance().refreshSkin(getBaseContext());

                    ((LinearLayout) findViewById(R.id.ll_login_hide_web)).removeAllViews();
                    setWebViewReady(false);

                    appViewCopy = appView;
                    appView = null;

                    WebViewReady.listenOnUiThread(this, () -> {
                        loadUrl("file:///android_asset/m3datauprage.html?auto=false");
                        if (appViewCopy != null) {
                            appViewCopy.handleDestroy();
                        }
                        appViewCopy = null;
                    });
                }

                reFreshContentLayout(true);

                // The form is backfilled as if from server settings (fromSS true).
                initViewData(true);
                // Only rebinds the splash click listener; the splash is not shown again.
                loadNote(false);
                Configuration configuration = getResources().getConfiguration();
                configuration.locale = new Locale(LanguageUtil.getFixedCurLanguageTag());
                // Forced so texts and images match the new server and language.
                postConfigChange(configuration, true);
                // A flipped layout direction recreates the activity, and the rest of this branch
                // is skipped.
                if (lastRtl != null && lastRtl != DisplayUtil.isRTL()) {
                    recreate();
                    return;
                }
                lastRtl = DisplayUtil.isRTL();
                findViewById(R.id.ll_privacy_protection).setVisibility(PrivacyProtectionCheckUtil.isTypeNew() ? View.INVISIBLE : View.VISIBLE);

            } else if (resultCode == -1) {
                // -1 is Activity.RESULT_OK and closes this screen.
                finish();
            }
        } else if (requestCode == CMPHuaweiConnectManager.REQUEST_HMS_RESOLVE_ERROR) {
            // Restarts the chain whatever the service-resolution result was.
            mHandler.sendEmptyMessage(C_LoginAction_requestPermission);
            if (resultCode == -1 && data.getIntExtra(CMPHuaweiConnectManager.EXTRA_RESULT, 0) != 0) {

            }
        } else if (requestCode == 9527 && resultCode == Activity.RESULT_OK) {
            try {
                // The scan result must be JSON with opType and qrData. Anything else, including
                // text that is not JSON, shows the scan error toast.
                String qrData = data.getStringExtra("SCAN_RESULT");
                String account = contentLayout.getCurTab().getAccount();
                JSONObject jsonObject = new JSONObject(qrData);
                if (jsonObject.has("opType") && jsonObject.has("qrData")) {
                    // opType "4" carries a key in qrData. The account's key id is requested, then
                    // doMokey runs in mode 2 with the returned username and that key.
                    if ("4".equals(jsonObject.optString("opType"))) {
                        String key = jsonObject.optString("qrData");
                        Mokey_Manger.reqMokeyKeyId(LoadActivity.this, account, new ServerSiteCheckUtil.VerifyInUseResult() {
                            @Override
                            public void onUse(String mokeyKeyid, String username) {
                                new Mokey_Manger().doMokey(LoadActivity.this, 2, username, key, new MokeyCallBack() {
                                    @Override
                                    public void onSuccess(String result) {
                                        AndroidUtil.toastShort(getTString(R.string.app_mokey_activate_reset_success));
                                    }

                                    @Override
                                    public void onError(int code, String errMsg) {
                                        showTipErrorMessage(new CMPErrorCode(code, errMsg, errMsg));
                                    }
                                });
                            }

                            @Override
                            public void onError(int code, String errMsg) {
                                // Code 160105 with a message runs doMokey in mode 0 with the
                                // message as the username argument. Code 811033 shows a dedicated
                                // text; every other error is shown as given.
                                if (code == 160105 && errMsg != null) {
                                    new Mokey_Manger().doMokey(LoadActivity.this, 0, errMsg, "", new MokeyCallBack() {
                                        @Override
                                        public void onSuccess(String result) {
                                            AndroidUtil.toastShort(result);
                                        }

                                        @Override
                                        public void onError(int code, String errMsg) {
                                            showTipErrorMessage(new CMPErrorCode(code, errMsg, errMsg));
                                        }
                                    });
                                } else if (811033 == code) {
                                    // The app_mokey_QR_code_difference text is shown instead of
                                    // the raw error.
                                    AndroidUtil.toastShort(getTString(R.string.app_mokey_QR_code_difference));
                                } else {
                                    showTipErrorMessage(new CMPErrorCode(code, errMsg, errMsg));
                                }
                            }
                        });
                    } else if ("2".equals(jsonObject.optString("opType"))) {
                        // opType "2" only shows the app_mokey_m3_login_scan text; any other opType
                        // is a scan error.
                        AndroidUtil.toastShort(getTString(R.string.app_mokey_m3_login_scan));
                    } else {
                        AndroidUtil.toastShort(getTString(R.string.server_scan_err));
                    }
                } else {
                    AndroidUtil.toastShort(getTString(R.string.server_scan_err));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AndroidUtil.toastShort(getTString(R.string.server_scan_err));
            }
        }
    }

    /**
     * A null message falls back to login_fail. The message may contain HTML and is converted to
     * plain text; the two-argument fromHtml exists only from API 24.
     */
    final void showTipErrorMessage(CMPErrorCode errorCode) {
        String message = errorCode.getMessage();
        if (message == null) {
            message = getTString(R.string.login_fail);
        }
        Spanned spanned = (Build.VERSION.SDK_INT >= 24) ? Html.fromHtml(message,
                Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(message);
        //屏蔽-10086错误码的提示
        if (errorCode.getCode() != -10086) {
            // Code -10086 shows no toast, but loading is still hidden below.
            AndroidUtil.toastShort(spanned.toString());
        }
        hideLoading();
    }

    private void intiM3datauprage() {
        final SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(this);
        // Missing on first use, so it defaults to false.
        boolean isM3Dataupdate = sharedPreferencesUtils.getBooleanValue("m3_data_update", false);//老版本升级来的要进行数据升级动作
        boolean serverSite = ServerInfoManager.hasServerInfo();
        // The first run with a stored server loads the page in auto=true mode and marks the
        // upgrade after 2 s. Otherwise the page loads with auto=false and operLogin follows after
        // the local-storage delay.
        if (!isM3Dataupdate && serverSite) {
            WebViewReady.listenOnUiThread(this, () -> {
                loadUrl("file:///android_asset/m3datauprage.html?auto=true");
                mHandler.sendEmptyMessageDelayed(C_LoginAction_UprageDate, 2 * 1000);
            });

        } else {
            WebViewReady.listenOnUiThread(this, () -> {
                loadUrl("file:///android_asset/m3datauprage.html?auto=false");
                mHandler.sendEmptyMessageDelayed(C_LoginAction_operLogin, WebViewReady.getLocalStorageDelayTime());
            });
        }
        // Set immediately, so the auto=true page loads only once while the stored flag remains.
        if (!isM3Dataupdate) {
            sharedPreferencesUtils.putBooleanValue("m3_data_update", true);
        }

    }

    @Override
    protected String getScreenShotPageTitle() {
        return "";
    }

    /**
     * Left empty, so this screen shows no session-invalid alert.
     */
    @Override
    public void showSessionInvalidAlert(CMPDialogEntity dialogEntity) {

    }

    Disposable btnDisposable;

    /**
     * The new layout disposes any running countdown, restarts it every 500 ms through
     * LoadActivityCountdownCallback, and disables the form and login clicks. The old layout shows
     * a progress dialog unless one is already showing.
     */
    public void showLoading() {
        runOnUiThread(() -> {
            if (contentLayout instanceof NewLoginImpl) {
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }

                AndroidUtil.intervalUntilSuccessOnMain(500, true, this, new LoadActivityCountdownCallback(this));
                loginEnable = false;
                contentLayout.setEnable(false, false);
            } else {

                // A new dialog is created only when none exists, or the old one is hidden and the
                // activity is alive, so repeated calls do not stack dialogs.
                if (dialog == null || (!dialog.isShowing() && !isDestroyed())) {

                    dialog = CMPDialogUtile.showProgressDialog(LoadActivity.this,
                            getTString(R.string.common_string_loading));
                }
            }
        });
    }

    Disposable disposable;

    /**
     * The new layout stops the countdown, restores the button text and re-enables clicks. Both
     * layouts re-enable the form only if the privacy box is checked, and dismiss the dialog and
     * any auth UI.
     */
    public void hideLoading() {
        runOnUiThread(() -> {
            if (contentLayout instanceof NewLoginImpl) {
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                ((TextView) contentLayout.findViewById(R.id.btn_login)).setText(getTString(R.string.login_btn_login));
                loginEnable = true;
            }
            contentLayout.setEnable(privacyCb.isChecked(), true);
            AndroidKt.safetyDismiss(dialog);
            CheckAuthUtil.dismiss();
        });
    }

    private String lastRequestTheme;

    private FullScreenKeyBoardResizeHelper helper;

    private void initCydevioSDK() {
        // Initialized at the start of onCreate, before the signature, root and emulator checks
        // run.
        CydevioSDK.init(getApplication(), sdkUrl, sdkAppId);
        CydevioSDK.setDebug(true);
    }

    /**
     * Starts true so the first auto login is not blocked; checkGesture sets it false while the
     * auth dialog runs.
     */
    AtomicBoolean isAuthRight = new AtomicBoolean(true);

    /**
     * Picks between the token fast path and a full login.
     */
    private void checkTokenSession() {

        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        // A server taken from launch parameters counts the update check as done.
        if (presetFromThird) {
            requestOk.put(KEY_CHECKUPDATE, true);
        }
        // The fast path needs an automatic start, a stored user not forced to log in again, no
        // third-party parameters and a token that isTokenOk(true) accepts.
        if (!loginFromClick && userInfo != null && !userInfo.isForceLogin()
                &&
                StringUtils.isEmpty(loginParmeter) && CookieManager.isTokenOk(true)
        ) {
            // With no network the fast path becomes an offline entry.
            if ("none".equals(ConnectionManager.getCmpNetinfo().getNetworkType())) {
                offlineLogin(null);
            } else {
                // If the update result is already known, true enters and false falls back to
                // offline. Otherwise KEY_LOGIN is recorded and checkUpload's finish callback
                // completes the hand-off.
                fastLogin = true;
                WebViewReady.listenOnUiThread(this, () -> {
                    loginUtile = new LoginUtile(LoadActivity.this);
                    loginUtile.doAfterLogin(null, true, true);
                    if (requestOk.containsKey(KEY_CHECKUPDATE)) {
                        if (requestOk.get(KEY_CHECKUPDATE)) {
                            LoadActivity.this.toMainActivity("", true, false);
                        } else {
                            offlineLogin(null);
                        }
                    }
                    requestOk.put(KEY_LOGIN, true);
                });
            }

        } else {
            // The full login message is sent after half the local-storage delay.
            mHandler.sendEmptyMessageDelayed(C_LoginAction_login, WebViewReady.getLocalStorageDelayTime() / 2);
            // Watchdog: after 10 s, missing results are recorded as false, and unless the user
            // clicked login, offline entry is tried.
            AndroidUtil.delayThenRunOnUiThread(10 * 1000, this, () -> {
                LogUtils.d("LoadActivity", "call off login by time out");
                if (!requestOk.containsKey(KEY_CHECKUPDATE)) {
                    requestOk.put(KEY_CHECKUPDATE, false);
                }
                if (!requestOk.containsKey(KEY_LOGIN)) {
                    requestOk.put(KEY_LOGIN, false);
                }
                if (!loginFromClick) {
                    LogUtils.d("LoadActivity", "off login by time out");
                    offlineLogin(null);
                }
            });
        }
    }

}
