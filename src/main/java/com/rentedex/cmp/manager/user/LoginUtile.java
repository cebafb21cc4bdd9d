/*
 * Runs the client's login as a chain of steps, each posted as a message to a handler built on the
 * constructing thread, so every step after the login request runs on that thread's looper. login()
 * resolves the server (by org code, by a cloud lookup keyed on the phone number, through the
 * Mokey_Manger flow, or straight away) and then loginT() gets a user id from the security SDK and
 * posts the credentials to the login API. A successful answer is saved by saveLoginResult(), and
 * the handler then walks LoadAppConfig, InitAppData, SysDataToCookie and SysDataToH5 before
 * Success. For a manual login the app-update check runs alongside that chain, and the requestOk
 * map, guarded by synchronized blocks on the instance, makes whichever side finishes second send
 * the single success or error. Every failure goes through sendErrorMessage to the LoginListener.
 * The static helpers apply for device binding, fetch the cloud server list, test session expiry
 * and persist a login result.
 */
package com.rentedex.cmp.manager.user;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.ResourcesUtile;
import com.rentedex.cmp.common.utils.RsaUtil;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.lib_http.handler.CMPCheckSuccessStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.HandlerCommonErrorUtile;
import com.rentedex.cmp.lib_http.utile.HeaderUtile;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.lib_offlinecontact.service.OffContactService;
import com.rentedex.cmp.m3_base.activity.CMPBaseWebActivity;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.ServerMemberEntity;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.ServerUserConfig;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.ServerUserEntity;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.utils.CMPSharedPreferenceUtil;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.m3_base.utils.LanguageUtil;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.m3_base.utils.SpeechRobotUtil;
import com.rentedex.cmp.manager.AppConfingManager;
import com.rentedex.cmp.manager.app.ServerAppInfoManager;
import com.rentedex.cmp.manager.bg.CMPBackgroundRequestsManager;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.main.conversation.utile.ConversationRealmUtile;
import com.rentedex.cmp.ui.main.utile.NavBarUtile;
import com.rentedex.cmp.ui.mokey.MokeyCallBack;
import com.rentedex.cmp.ui.mokey.Mokey_Manger;
import com.rentedex.cmp.ui.serversite.PartJobManager;
import com.rentedex.cmp.ui.serversite.ServerSiteCheckUtil;
import com.rentedex.cmp.utiles.ShareUtil;
import com.rentedex.cmp.utiles.StatUtil;
import com.rentedex.cmp.utiles.http.utile.CertificatesHelper;
import com.rentedex.push.CmpPushManager;
import com.rentedex.rongyun.utile.RongUtile;
import com.rentedex.uc.AppContext;
import com.tencent.bugly.crashreport.CrashReport;
import com.cydevio.security.sdk.CydevioSDK;
import com.cydevio.security.sdk.callback.CydevioCallBack;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ICordovaCookieManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance carries one login attempt. The listener, the handler and the requestOk flags are
 * per instance, while cacheLastFailed is static and so is shared by every instance.
 */
public class LoginUtile {
    private static final String TAG = "LoginUtile";
    /**
     * Keys in requestOk. KEY_CHECKUPDATE is written by the update-check path and KEY_LOGIN by the
     * H5 data sync. A missing key means that side has not finished, true means it succeeded and
     * false means it failed and has already reported.
     */
    private static final String KEY_CHECKUPDATE = "checkUpdate";
    private static final String KEY_LOGIN = "login";
    private static final int C_LoginAction_Error = -1000;                   //激活动作，Error
    private static final int C_LoginAction_Success = 1000;                  //激活动作，最后的成功
    private static final int C_LoginAction_doAfterLoginOnMain = 1;      //从主线程开放，登录成功的后续代码
    private static final int C_LoginAction_LoadAppConfig = 2;           //从主线程开放，加载配置
    /**
     * These step codes are only posted through sendMessage and consumed by LoginHandler, which
     * maps each one to the method that runs that step.
     */
    private static final int C_LoginAction_InitAppData = 3;
    private static final int C_LoginAction_SysDataToCookie = 4;
    private static final int C_LoginAction_SysDataToH5 = 5;
    private static final int C_LoginAction_CheckAPPUpload = 6;           //检测APP更新
    /**
     * Cleared before each login request, so flags from an earlier attempt cannot complete a new
     * one. Every check-then-put on it happens inside synchronized (LoginUtile.this).
     */
    private final ConcurrentHashMap<String, Boolean> requestOk = new ConcurrentHashMap<>();
    /**
     * Held softly, so activity.get() can return null after collection. Several calls hand that
     * result on as a Context without a check.
     */
    private final SoftReference<Activity> activity;
    /**
     * Set only by a successful Mokey_Manger login. While it is non-empty, the login body also
     * carries accToken and trustdo_type.
     */
    private String mAccToken = "";
    /*是否调过登录接口*/
    public boolean resetedSession = true;
    /**
     * Filled from the "ticket" field of threeLoginPar in loginT and sent as the login body's
     * "ticket".
     */
    private String ticket;
    private LoginListener loginListener;
    private LoginHandler mHandler;
    /**
     * Set to true only when the Success message is handled. setLoginListener uses it to replay a
     * finished result instead of storing the listener.
     */
    private boolean loginOk;
    /**
     * The last error the handler delivered, kept so that a listener registered afterwards can
     * receive it.
     */
    private CMPErrorCode cacheErrorMsg;
    /**
     * The session seen when this instance was built. It is replaced after each cookie write, so
     * sysCookie can skip the write when the session has not changed.
     */
    private SessionInfo beginSession;
    /**
     * True while getServer is fetching a new cloud list. loopList returns at once while it is set,
     * so callbacks from an older loop cannot move on to their next server.
     */
    private AtomicBoolean stopLooping = new AtomicBoolean();
    /**
     * Static, holding the latest failure from the login API or the SDK. getServer and loopList use
     * it to choose which error to show and whether to skip the current server. The Success message
     * clears it.
     */
    private static CMPErrorCode cacheLastFailed;

    /**
     * @param activity 用于登录流程的activity，同时实例化handler
     * 方法分二部，先登陆再结开放页面
     */
    public LoginUtile(Activity activity) {
        // The no-argument Handler constructor binds to the current thread's Looper, so this object
        // must be built on a thread that has a looper. The main thread is normal here.
        this.activity = new SoftReference<>(activity);
        mHandler = new LoginHandler(this);
        beginSession = CookieManager.getSession();
    }

    /**
     * If this instance has already finished, the outcome is delivered at once: the cached error if
     * one was recorded, otherwise onSuccess. Otherwise the listener is stored for the handler to
     * call later.
     */
    public void setLoginListener(LoginListener loginListener) {
        if (loginOk) {
            if (cacheErrorMsg != null) {
                loginListener.onError(cacheErrorMsg);
            } else {
                loginListener.onSuccess();
            }
        } else {
            this.loginListener = loginListener;
        }
    }

    /**
     * Resets shared account and error state, DES-decodes the credentials in place, and then picks
     * one route. A non-empty orgCode is checked first, then isPhoneLogin, then isMokey; otherwise
     * loginT runs directly.
     */
    public void login(final LoginListener listener) {
        AssociatedAccountManager.reset();
        PartJobManager.reset();
        HandlerCommonErrorUtile.clearCachedErrorInfo();
        loginListener = listener;//外部调用时使用同一实例
        try {
            // If decoding throws, the exception is ignored and the field keeps the value the
            // caller passed in.
            loginListener.account = AndroidDesUtil.decode(loginListener.account);
        } catch (Exception ignored) {
        }
        try {
            loginListener.passWord = AndroidDesUtil.decode(loginListener.passWord);
        } catch (Exception e) {
        }


        if (!StringUtils.isEmpty(listener.orgCode)) {
            getOrgServer(listener);
        } else if (listener.isPhoneLogin) {
            getServer(listener.isPhoneLoginFaildLast, listener.isAuto);
        } else {
            if (listener.isMokey) {
                listener.onIntercept();
                // The activity is cast to CMPBaseWebActivity. onIntercept is called before this
                // flow and onFinishIntercept after it succeeds. An error from this flow calls
                // listener.onError directly and bypasses the handler, so cacheErrorMsg is not set.
                Mokey_Manger.doMokeyLogin((CMPBaseWebActivity) activity.get(), listener.account, new MokeyCallBack() {
                    @Override
                    public void onSuccess(String accToken) {
                        mAccToken = accToken;
                        listener.onFinishIntercept();
                        loginT(listener.isAuto);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        listener.onError(new CMPErrorCode(code, msg, msg));
                    }
                });
            } else {
                listener.onFinishIntercept();
                // With no Mokey flow the intercept is closed straight away, so listeners see the
                // same pair of calls on both routes.
                loginT(listener.isAuto);
            }
        }
    }

    /**
     * Posts {"productCode": orgCode} to the org lookup URL and turns data.domain into a server URL
     * plus a context path for ServerSiteCheckUtil. A domain with fewer than three "/"-separated
     * parts is reported as ERROR_ANALYSIS.
     */
    public void getServerByOrgCode(String orgCode, final CMPResultCallback<ServerSiteCheckUtil.Params> callback) {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("productCode", orgCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpRequestUtil.postAsync(OrgInfoUtil.cur.url, jsObj.toString(), new CMPCheckSuccessStringHttpResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                // If the response is not valid JSON, domain stays "" and split gives one element,
                // so the length check below reports the URL error.
                String domain = "";
                try {
                    JSONObject resJsonObj = new JSONObject(responseString);
                    domain = resJsonObj.getJSONObject("data").optString("domain");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String[] domain_part = domain.split("/");
                if (domain_part.length < 3) {
                    /*不符合部分规范*/
                    String message = BaseApplication.getInstance().getString(R.string.server_url_error);
                    callback.onError(new CMPErrorCode(ServerSiteCheckUtil.ERROR_ANALYSIS, message, message));
                    return;
                }
                String server = domain_part[0] + "/" + domain_part[1] + "/" + domain_part[2];
                if (server.lastIndexOf(":") < 6) {
                    if (server.contains("https")) {
                        server += ":443";
                    } else {
                        server += ":80";
                    }
                }
                ServerSiteCheckUtil.Params params = new ServerSiteCheckUtil.Params();
                params.urls = new String[]{server};
                // With no path segment after the host, the context path defaults to "/rentedex".
                params.contextPath = domain_part.length > 3 ? '/' + domain_part[3] : "/rentedex";//默认seeyon，方便取到servername
                callback.onSuccess(params);


            }

            @Override
            public void onError(JSONObject errorMsg) {
                String message = errorMsg.optString("msg");
                // The error text is read from "msg" and falls back to "message" when "msg" is
                // empty.
                if (StringUtils.isEmpty(message)) {
                    message = errorMsg.optString("message");
                }
                callback.onError(new CMPErrorCode(errorMsg.optInt("code"), message, message));
            }
        });
    }

    /**
     * Resolves the server from the org code and verifies it, stores it with its context path and
     * org code, reloads certificates, and lets the listener react to the switch. Login continues
     * as a non-auto login only when the listener's callback reports success.
     */
    private void getOrgServer(final LoginListener listener) {
        getServerByOrgCode(listener.orgCode, new CMPResultCallback<ServerSiteCheckUtil.Params>() {
            @Override
            public void onSuccess(final ServerSiteCheckUtil.Params params) {
                params.context = activity.get();
                params.verifyResult = new ServerSiteCheckUtil.VerifyResult() {
                    @Override
                    public void onSuccess(ServerInfoRealmObject serverRealm) {
                        ServerInfo serverInfo = serverRealm.getServerInfo();
                        serverInfo.setContextPath(params.contextPath);
                        serverInfo.setOrgCode(listener.orgCode);
                        ServerInfoManager.setServerInfo(serverInfo);
                        CertificatesHelper.reFreshCertificates();
                        loginListener.onServerChange(new CMPResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean s) {
                                loginT(false);
                            }

                            // If the listener reports an error here, no further step runs and
                            // nothing reaches the listener through this instance.
                            @Override
                            public void onError(CMPErrorCode s) {

                            }
                        });
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                        sendErrorMessage(new CMPErrorCode(code, errorMsg, errorMsg));
                    }
                };
                ServerSiteCheckUtil.verifyServer(params);

            }

            @Override
            public void onError(CMPErrorCode errorMsg) {
                sendErrorMessage(errorMsg);
            }
        });
    }

    /**
     * Builds and sends the login request. Third-party parameters, when present, override account,
     * password and ticket. Without a current server it reports login_error_server_null and stops.
     * Otherwise it obtains a user id from the security SDK by one of three calls before the
     * request is posted.
     */
    private void loginT(final boolean isAuto) {
        if (!TextUtils.isEmpty(loginListener.threeLoginPar)) {
            try {
                JSONObject object = new JSONObject(loginListener.threeLoginPar);
                loginListener.account = object.optString("name");
                loginListener.passWord = object.optString("password");
                ticket = object.optString("ticket");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        OkHttpRequestUtil.refreshIgnore();
        final ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo == null) {
            sendErrorMessage(new CMPErrorCode(-1,
                    getTString(activity.get(), R.string.login_error_server_null),
                    getTString(activity.get(), R.string.login_error_server_null)));
            return;
        }
        // The login URL is the current server's URL plus the versioned path of the verification
        // login API.
        final String loginUrl = serverInfo.getServerurl() + M3UrlUtile.getVersionedUrlPath("/api/verification/login");
        final JSONObject jsonObject = new JSONObject();
        if (loginListener.isPhoneVerifyLogin) {
            // SMS verification path: the SDK is activated with the phone number and the
            // verification code, and the request body is built inline in the callback instead of
            // by loginWithToken.
            CydevioSDK.getInstance().activeByPhoneOrEmail(loginListener.phoneNumber, loginListener.verify, 2, null, new CydevioCallBack<String>() {
                @Override
                public void result(String userId) {
                    // The SDK user id is appended to the account, so "abc" with id "42" becomes
                    // "abc_42". That suffixed value is what is sent and stored.
                    loginListener.account = loginListener.account + "_" + userId;
                    try {
                        // login_type is 2 for SMS verification, 1 for phone login and 0 otherwise.
                        // Inside this callback isPhoneVerifyLogin is true, so the value is 2.
                        jsonObject.put("login_type", loginListener.isPhoneVerifyLogin ? 2 : loginListener.isPhoneLogin ? 1 : 0);
                        if (loginListener.isPhoneLogin || loginListener.isPhoneVerifyLogin) {
                            jsonObject.put("login_mobliephone", loginListener.account);
                            if (loginListener.isPhoneLogin && FeatureSupportControl.isLoginNew()) {
                                /*手机号登录包含手机号和用户名字段*/
                                jsonObject.put("login_username", loginListener.account);
                            }
                        } else {
                            jsonObject.put("login_username", loginListener.account);
                        }
                        if (!StringUtils.isEmpty(loginListener.verify)) {
                            if (loginListener.isPhoneVerifyLogin) {
                                jsonObject.put("login.smsVerifyCode", loginListener.verify);
                            } else {
                                jsonObject.put("login.VerifyCode", loginListener.verify);

                            }
                        }
                        jsonObject.put("password", loginListener.passWord);
                        jsonObject.put("client", FeatureSupportControl.isPadLayout(activity.get()) ? "androidpad" : "androidphone");
                        jsonObject.put("deviceCode", DeviceUtils.getUuid(AppContext.getInstance()));
                        jsonObject.put("timezone", DeviceUtils.getTimeZoneID());
                        jsonObject.put("ticket", ticket);
                        jsonObject.put("loginParams", loginListener.threeLoginPar);
                        /*虚拟账号模式，获取变量*/
                        if (!StringUtils.isEmpty(mAccToken)) {
                            // These two fields are added only after a successful Mokey_Manger
                            // login has set mAccToken.
                            jsonObject.put("accToken", mAccToken);
                            jsonObject.put("trustdo_type", "mokey_m3");
                        }
                        // The device UUID and the current time in milliseconds are each
                        // RSA-encrypted with a public key and Base64-encoded, then sent as
                        // deviceID and sendTime.
                        byte[] deviceID = RsaUtil.encryptByPublicKey(DeviceUtils.getUuid(AppContext.getInstance()).getBytes(),
                                "" +
                                        "" +
                                        "" +
                                        "");
                        byte[] sendTime = RsaUtil.encryptByPublicKey(("" + System.currentTimeMillis()).getBytes(),
                                "" +
                                        "" +
                                        "" +
                                        "");
                        BASE64Encoder base64 = new BASE64Encoder();
                        jsonObject.put("deviceID", base64.encode(deviceID));
                        jsonObject.put("sendTime", base64.encode(sendTime));
                    } catch (Exception e) {
                        // A failure while building the body is only logged, and whatever fields
                        // were already put are still sent.
                        e.printStackTrace();
                        LogUtils.e("拼接登录参数错误");
                    }
                    String signMsg = jsonObject.toString();
                    // A session is requested when a verification code is present, or when this is
                    // an auto login and an existing session already holds a non-empty token.
                    boolean needSession = !StringUtils.isEmpty(loginListener.verify) || (isAuto && CookieManager.getSession() != null && !StringUtils.isEmpty(CookieManager.getSession().getToken()));
                    //login
                    requestOk.clear();
                    // A manual login starts the update check beside the request. An auto login
                    // marks that check as done, so the H5 data sync alone decides success.
                    if (!isAuto) {
                        sendMessage(C_LoginAction_CheckAPPUpload);
                    } else {
                        requestOk.put(KEY_CHECKUPDATE, true);
                    }
                    LanguageUtil.attachBaseContext(activity.get());
                    // The request has a 30-second timeout and a JSON body, and both outcomes
                    // arrive in the handler below.
                    OkHttpRequestUtil.postAsync("", loginUrl, signMsg, 30000L, "application/json", null, needSession, new CMPCheckSuccessStringHttpResponseHandler(true, true) {
                        @Override
                        public void onSuccess(String rsStr) {
                            try {
                                //解析登录之后数据,并将结果缓存在本地保存
                                UserInfo userinfo = new UserInfo();
                                userinfo.setLoginResult(rsStr);
                                // With the new login API, the server's data.loginType decides
                                // whether this was a phone login (1 means phone). The rewritten
                                // flag controls which fields are stored next.
                                if (FeatureSupportControl.isLoginNew() && loginListener.isPhoneLogin) {
                                    try {
                                        /*根据loginType判断是账号还是手机号*/
                                        JSONObject object = new JSONObject(rsStr);
                                        object = object.optJSONObject("data");
                                        int loginType = object.optInt("loginType");
                                        loginListener.isPhoneLogin = loginType == 1;
                                    } catch (Exception e) {
                                    }
                                }
                                // For phone logins the stored login name is
                                // data.currentMember.loginName, DES-encoded. If it is missing, the
                                // stored name is left unset and only the stack trace is printed.
                                if (loginListener.isPhoneLogin || loginListener.isPhoneVerifyLogin) {
                                    userinfo.setPhoneNumber(loginListener.account);
                                    try {
                                        JSONObject data = new JSONObject(rsStr);
                                        data = data.optJSONObject("data");
                                        JSONObject currentMember = data.optJSONObject("currentMember");
                                        String encode = AndroidDesUtil.encode(currentMember.getString("loginName"));
                                        userinfo.setLoginName(encode);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    userinfo.setPhoneNumber("");
                                    userinfo.setLoginName(loginListener.account);
                                }
                                userinfo.setServerID(serverInfo.getServerID());
                                userinfo.setLoginUrl(loginUrl);
                                userinfo.setUserPassword(loginListener.passWord);
                                userinfo.setNextAutoLogin(true);
                                // Response headers are cached so that sysCookie can later pass
                                // them to the web view together with the session.
                                if (getResponseHeaders() != null) {
                                    HeaderUtile.setCacheMapHander(getResponseHeaders().toMultimap());
                                }
                                // Saving also replaces the stored user record and, with true, the
                                // session. Any exception from parsing or saving ends the attempt
                                // as an error with the text "登录失败".
                                saveLoginResult(rsStr, userinfo, true);
                            } catch (Exception ex) {
                                sendErrorMessage(new CMPErrorCode(-1, "登录失败", ex.toString()));
                                ex.printStackTrace();
                                return;
                            }
                            // The full chain from config loading runs unless this is an auto login
                            // with onlyLogin set and a session exists. In that case only
                            // onLoginInterfaceSuccess is called and no further step is queued.
                            if (!loginListener.isAuto || !loginListener.onlyLogin || CookieManager.getSession() == null) {//自动登录的离线登录
                                sendMessage(C_LoginAction_LoadAppConfig);
                            } else {
                                sendMessage(C_LoginAction_doAfterLoginOnMain);
                            }
                            //报备多账号
                            StatUtil.reportMultiAccount();
                        }

                        @Override
                        public void onError(JSONObject rsultObj) {
                            if (getResponseHeaders() != null) {
                                HeaderUtile.setCacheMapHander(getResponseHeaders().toMultimap());
                            }
                            String errorMessage = "";
                            if (rsultObj != null && rsultObj.has("message")) {
                                errorMessage += "" + rsultObj.optString("message");
                            }
                            // Defaults: code -1, and the data text falls back to the message when
                            // the response has no "data".
                            int code = -1;
                            if (rsultObj != null && rsultObj.has("code")) {
                                code = rsultObj.optInt("code");
                            }
                            String data = errorMessage;
                            if (rsultObj != null && rsultObj.has("data")) {
                                data = rsultObj.optString("data");
                            }
                            // Stored in the static field, so a later phone login through getServer
                            // can show this failure instead of a cloud lookup error.
                            cacheLastFailed = new CMPErrorCode(code, errorMessage, data);
                            sendErrorMessage(cacheLastFailed);
                        }
                    });
                }

                @Override
                public void error(int errCode, String errMsg) {
                    // An SDK failure is shown as a toast and also reported to the listener through
                    // the handler.
                    Toast.makeText(BaseApplication.getInstance(), errMsg, Toast.LENGTH_SHORT).show();
                    cacheLastFailed = new CMPErrorCode(errCode, errMsg, errMsg);
                    sendErrorMessage(cacheLastFailed);
                }
            });
        } else {
            // An auto login whose SDK user is already initialised reuses the SDK token. Every
            // other case activates with the account and password.
            if (CydevioSDK.getInstance().isUserInit() && isAuto) {
                CydevioSDK.getInstance().getUserToken(new CydevioCallBack<String>() {
                    @Override
                    public void result(String userId) {
                        loginWithToken(userId, jsonObject, loginUrl, isAuto, serverInfo);
                    }

                    @Override
                    public void error(int errCode, String errMsg) {
                        Toast.makeText(BaseApplication.getInstance(), errCode + "==" + errMsg, Toast.LENGTH_SHORT).show();
                        cacheLastFailed = new CMPErrorCode(errCode, errMsg, errMsg);
                        sendErrorMessage(cacheLastFailed);
                    }
                });
            } else {
                // Both SDK outcomes meet again in loginWithToken with the same body object and
                // server.
                CydevioSDK.getInstance().activeByEmployeenum(loginListener.account, loginListener.passWord, new CydevioCallBack<String>() {
                    @Override
                    public void result(String userId) {
                        loginWithToken(userId, jsonObject, loginUrl, isAuto, serverInfo);
                    }

                    @Override
                    public void error(int errCode, String errMsg) {
                        Toast.makeText(BaseApplication.getInstance(), errCode + "==" + errMsg, Toast.LENGTH_SHORT).show();
                        cacheLastFailed = new CMPErrorCode(errCode, errMsg, errMsg);
                        sendErrorMessage(cacheLastFailed);
                    }
                });
            }
        }
    }

    /**
     * Builds the same login body as the SMS-verification path and sends it the same way, with two
     * differences: the user name goes under "name" instead of "login_username", and no login_type
     * is set. Success and error handling match that path.
     */
    private void loginWithToken(String userId, JSONObject jsonObject, String loginUrl, boolean isAuto, ServerInfo serverInfo) {
        try {
            loginListener.account = loginListener.account + "_" + userId;
            // Even here, a phone-login flag still puts the suffixed account under
            // login_mobliephone.
            if (loginListener.isPhoneLogin || loginListener.isPhoneVerifyLogin) {
                jsonObject.put("login_mobliephone", loginListener.account);
                if (loginListener.isPhoneLogin && FeatureSupportControl.isLoginNew()) {
                    jsonObject.put("name", loginListener.account);
                }
            } else {
                jsonObject.put("name", loginListener.account);
            }
            if (!StringUtils.isEmpty(loginListener.verify)) {
                if (loginListener.isPhoneVerifyLogin) {
                    jsonObject.put("login.smsVerifyCode", loginListener.verify);
                } else {
                    jsonObject.put("login.VerifyCode", loginListener.verify);

                }
            }
            jsonObject.put("password", loginListener.passWord);
            jsonObject.put("client", FeatureSupportControl.isPadLayout(activity.get()) ? "androidpad" : "androidphone");
            jsonObject.put("deviceCode", DeviceUtils.getUuid(AppContext.getInstance()));
            jsonObject.put("timezone", DeviceUtils.getTimeZoneID());
            jsonObject.put("ticket", ticket);
            jsonObject.put("loginParams", loginListener.threeLoginPar);
            /*虚拟账号模式，获取变量*/
            if (!StringUtils.isEmpty(mAccToken)) {
                jsonObject.put("accToken", mAccToken);
                jsonObject.put("trustdo_type", "mokey_m3");
            }
            byte[] deviceID = RsaUtil.encryptByPublicKey(DeviceUtils.getUuid(AppContext.getInstance()).getBytes(),
                    "" +
                            "" +
                            "" +
                            "");
            byte[] sendTime = RsaUtil.encryptByPublicKey(("" + System.currentTimeMillis()).getBytes(),
                    "" +
                            "" +
                            "" +
                            "");
            BASE64Encoder base64 = new BASE64Encoder();
            jsonObject.put("deviceID", base64.encode(deviceID));
            jsonObject.put("sendTime", base64.encode(sendTime));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("拼接登录参数错误");
        }
        String signMsg = jsonObject.toString();
        // The session rule, the requestOk reset and the update-check gating below work exactly as
        // in the SMS-verification path.
        boolean needSession = !StringUtils.isEmpty(loginListener.verify) || (isAuto && CookieManager.getSession() != null && !StringUtils.isEmpty(CookieManager.getSession().getToken()));
        //login
        requestOk.clear();
        if (!isAuto) {
            sendMessage(C_LoginAction_CheckAPPUpload);
        } else {
            requestOk.put(KEY_CHECKUPDATE, true);
        }
        LanguageUtil.attachBaseContext(activity.get());
        OkHttpRequestUtil.postAsync("", loginUrl, signMsg, 30000L, "application/json", null, needSession, new CMPCheckSuccessStringHttpResponseHandler(true, true) {
            @Override
            public void onSuccess(String rsStr) {
                try {
                    //解析登录之后数据,并将结果缓存在本地保存
                    UserInfo userinfo = new UserInfo();
                    userinfo.setLoginResult(rsStr);
                    if (FeatureSupportControl.isLoginNew() && loginListener.isPhoneLogin) {
                        try {
                            /*根据loginType判断是账号还是手机号*/
                            JSONObject object = new JSONObject(rsStr);
                            object = object.optJSONObject("data");
                            int loginType = object.optInt("loginType");
                            loginListener.isPhoneLogin = loginType == 1;
                        } catch (Exception e) {
                        }
                    }
                    if (loginListener.isPhoneLogin || loginListener.isPhoneVerifyLogin) {
                        userinfo.setPhoneNumber(loginListener.account);
                        try {
                            JSONObject data = new JSONObject(rsStr);
                            data = data.optJSONObject("data");
                            JSONObject currentMember = data.optJSONObject("currentMember");
                            String encode = AndroidDesUtil.encode(currentMember.getString("loginName"));
                            userinfo.setLoginName(encode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        userinfo.setPhoneNumber("");
                        userinfo.setLoginName(loginListener.account);
                    }
                    userinfo.setServerID(serverInfo.getServerID());
                    userinfo.setLoginUrl(loginUrl);
                    userinfo.setUserPassword(loginListener.passWord);
                    userinfo.setNextAutoLogin(true);
                    if (getResponseHeaders() != null) {
                        HeaderUtile.setCacheMapHander(getResponseHeaders().toMultimap());
                    }
                    saveLoginResult(rsStr, userinfo, true);
                } catch (Exception ex) {
                    sendErrorMessage(new CMPErrorCode(-1, "登录失败", ex.toString()));
                    ex.printStackTrace();
                    return;
                }
                // If the listener is auto, onlyLogin and a session exists, only
                // onLoginInterfaceSuccess follows. Otherwise the config, data, cookie and H5 steps
                // all run.
                if (!loginListener.isAuto || !loginListener.onlyLogin || CookieManager.getSession() == null) {//自动登录的离线登录
                    sendMessage(C_LoginAction_LoadAppConfig);
                } else {
                    sendMessage(C_LoginAction_doAfterLoginOnMain);
                }
                //报备多账号
                StatUtil.reportMultiAccount();
            }

            @Override
            public void onError(JSONObject rsultObj) {
                if (getResponseHeaders() != null) {
                    HeaderUtile.setCacheMapHander(getResponseHeaders().toMultimap());
                }
                String errorMessage = "";
                if (rsultObj != null && rsultObj.has("message")) {
                    errorMessage += "" + rsultObj.optString("message");
                }
                int code = -1;
                if (rsultObj != null && rsultObj.has("code")) {
                    code = rsultObj.optInt("code");
                }
                String data = errorMessage;
                if (rsultObj != null && rsultObj.has("data")) {
                    data = rsultObj.optString("data");
                }
                // Kept statically for getServer and loopList, then delivered through the handler.
                cacheLastFailed = new CMPErrorCode(code, errorMessage, data);
                sendErrorMessage(cacheLastFailed);
            }
        });
    }

    /**
     * @param listener
     * @param isAuto            是否自动登录
     * @param isChangeUserLogin 是否保存上个账号中的首页信息
     */
    public void doAfterLogin(LoginListener listener, boolean isAuto, boolean isChangeUserLogin) {
        // Entry for a caller that already holds a login result. The update check is marked as
        // done, so only the config, data, cookie and H5 steps decide the outcome.
        if (isChangeUserLogin) {
            // The current portal list is saved before the conversation store is reset, so the
            // previous account's home layout can be restored.
            CMPSharedPreferenceUtil.saveValue("lastPortalList", NavBarUtile.getPortal());
        }
        ConversationRealmUtile.clearConversationRealmConfiguration();
        requestOk.put(KEY_CHECKUPDATE, true);
        loginListener = listener;
        HandlerCommonErrorUtile.clearCachedErrorInfo();
        loadAppConfigFromService(isAuto);

    }

    /**
     * 检测服务端是否有安装包更新-登录模块请求
     */
    private void checkAPPUpload() {
        // Runs the app update check. Its result is combined with the H5 data sync through
        // requestOk inside synchronized blocks, so only the second of the two to finish sends the
        // final message.
        CMPCheckUpdate.check(new CMPCheckUpdate.DownloadListener() {
            @Override
            public void isDownloadStart() {

            }

            @Override
            public void isDownloadFinish(boolean isForce) {
                // The lock is the LoginUtile instance, the same one sysDateToH5's callbacks use,
                // so a check and its put cannot interleave with the other side.
                synchronized (LoginUtile.this) {
                    LogUtils.d(TAG, () -> GsonUtil.toJson(requestOk) + " c-1");
                    // Success is sent here only if the H5 sync has already finished well. If the
                    // sync has not finished, it will see KEY_CHECKUPDATE true and send success
                    // itself.
                    if (requestOk.containsKey(KEY_LOGIN) && requestOk.get(KEY_LOGIN)) {
                        sendMessage(C_LoginAction_Success);
                    }
                    requestOk.put(KEY_CHECKUPDATE, true);
                }
            }

            @Override
            public void isDownloadError(int errorCode) {
                synchronized (LoginUtile.this) {
                    LogUtils.d(TAG, () -> GsonUtil.toJson(requestOk) + " c-0");
                    // The error is reported unless the H5 sync already failed, since that failure
                    // was already sent. For example, KEY_LOGIN missing or true sends this error,
                    // and false does not.
                    if (!requestOk.containsKey(KEY_LOGIN) || requestOk.get(KEY_LOGIN)) {
                        sendErrorMessage(new CMPErrorCode(errorCode
                                , ResourcesUtile.getStringByResourcesId(R.string.common_service_error)
                                , "下载应用包错误" + errorCode));
                    }
                    requestOk.put(KEY_CHECKUPDATE, false);

                }
            }
        });
    }

    public void loadAppConfigFromService(LoginListener listener) {
        // Public entry that starts the chain at config loading with the update check marked as
        // done, using the given listener.
        requestOk.put(KEY_CHECKUPDATE, true);
        loginListener = listener;
        loadAppConfigFromService();
    }

    public void loadAppConfigFromService() {
        loadAppConfigFromService(false);
    }

    /**
     * Loads the app config into the listener's web view, which may be null. On success the
     * InitAppData step is posted on the UI thread after 400 ms; on failure the error is reported.
     */
    private void loadAppConfigFromService(boolean isAuto) {
        CordovaWebView view = null;
        if (loginListener != null) {
            view = loginListener.onGetWebView();
        }
        AppConfingManager.initAPPConfigFromService(view, isAuto, new CMPResultCallback() {
            @Override
            public void onSuccess(Object o) {
                AndroidUtil.delayThenRunOnUiThread(400L, () -> sendMessage(C_LoginAction_InitAppData));
            }

            @Override
            public void onError(CMPErrorCode cmpErrorCode) {
                LogUtils.e("error", cmpErrorCode.toString());
                sendErrorMessage(cmpErrorCode);
            }
        });
    }


    private void initAppDate() {
        // Clears the conversation store configuration and loads the app info before the cookie
        // step is queued.
        ConversationRealmUtile.clearConversationRealmConfiguration();
        ServerAppInfoManager.initAppInfo();
        sendMessage(C_LoginAction_SysDataToCookie);

    }

    /**
     * 将当前会话的cookie同步到webview
     */
    private void sysCookieManager() {
        // Copies the session into the listener's web view. Without a web view the cookie work is
        // skipped and the chain moves straight to the H5 data step.
        CordovaWebView view = null;
        if (loginListener != null) {
            view = loginListener.onGetWebView();
        }
        if (view == null) {
            sendMessage(C_LoginAction_SysDataToH5);
            return;
        }
        sysCookie(view, new CMPResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean s) {
                LogUtils.d(TAG, "send sysH5");
                sendMessage(C_LoginAction_SysDataToH5);
            }

            @Override
            public void onError(CMPErrorCode s) {
                sendErrorMessage(s);
            }
        });

    }

    /**
     * Writes the current session into the web view's cookies unless the web view already has a
     * cookie for the server's base URL and the session is null or equal to beginSession. In that
     * case it reports success and sets resetedSession to false.
     */
    public void sysCookie(CordovaWebView view, CMPResultCallback<Boolean> callback) {
        SessionInfo session = CookieManager.getSession();
        if (view.getCookieManager() != null && view.getCookieManager().getCookie(ServerInfoManager.getServerInfo().getBaseUrl()) != null) {
            if (session == null) {
                resetedSession = false;
                callback.onSuccess(true);
                return;
            } else if (beginSession != null && beginSession.equals(session)) {
                resetedSession = false;
                callback.onSuccess(true);
                return;
            }
        }
        // Polls every 300 ms until onJudge returns true, which happens after a successful write or
        // once the null-session limit is reached.
        AndroidUtil.intervalUntilSuccess(300L, true, new AndroidUtil.JudgeCallback() {

            int count;

            @Override
            public boolean onJudge() {
                SessionInfo session = CookieManager.getSession();
                if (session == null) {
                    // count rises on each poll that finds no session, and the error is sent once
                    // count exceeds 10, which is the twelfth such poll. Polls that find no cookie
                    // manager do not count and keep waiting.
                    if (count > 10) {
                        callback.onError(new CMPErrorCode(123, "未知原因导致session为空，请重新登录", ""));
                        return true;
                    }
                    count++;
                    return false;
                }
                ICordovaCookieManager cookieManager = view.getCookieManager();
                if (cookieManager == null) {
                    return false;
                }
                // The cookies are built from the session and the response headers cached during
                // login.
                SetWebViewCookieUtil.setCookieToWebView(cookieManager, session, HeaderUtile.getCacheMapHander());
                // Storing the written session lets a later call skip the write while the session
                // stays the same.
                beginSession = session;
                callback.onSuccess(true);
                return true;
            }
        });
    }

    /**
     * Syncs the HTML data store using the current time as a marker. The outcome is combined with
     * the update check through requestOk, under the same instance lock as checkAPPUpload.
     */
    private void sysDateToH5() {
        final String baseTime = System.currentTimeMillis() + "";
        ServerAppInfoManager.sysHtmlDataBase(new CMPResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                synchronized (LoginUtile.this) {
                    LogUtils.d(TAG, () -> GsonUtil.toJson(requestOk) + " l-1");
                    // If the update check has finished, success is sent when it passed and
                    // update_param_error when it failed. If it has not finished, the check's own
                    // callback completes the pair.
                    if (requestOk.containsKey(KEY_CHECKUPDATE)) {
                        if (requestOk.get(KEY_CHECKUPDATE)) {
                            sendMessage(C_LoginAction_Success);
                        } else {
                            sendErrorMessage(new CMPErrorCode(0
                                    , ResourcesUtile.getStringByResourcesId(R.string.update_param_error)
                                    , "下载应用包错误"));

                        }
                    }
                    // Records this side's success even after sending a result, so the check
                    // callback can read it.
                    requestOk.put(KEY_LOGIN, true);
                }
            }

            @Override
            public void onError(CMPErrorCode errStr) {
                synchronized (LoginUtile.this) {
                    LogUtils.d(TAG, () -> GsonUtil.toJson(requestOk) + " l-0");
                    // The sync error is reported unless the update check already failed and
                    // reported. Then KEY_LOGIN is set to false so the check callback will not
                    // report again.
                    if (!requestOk.containsKey(KEY_CHECKUPDATE) || requestOk.get(KEY_CHECKUPDATE)) {
                        //有错误信息是，如果更新包还没下完，直接抛出错误，
                        sendErrorMessage(errStr);
                    }
                    requestOk.put(KEY_LOGIN, false);
                }
            }

        }, baseTime);
    }

    private void sendMessage(int what) {
        // mHandler is assigned only in the constructor within this class. The listener fallback
        // covers a missing handler with code 1000.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(what);
        } else if (loginListener != null) {
            loginListener.onError(new CMPErrorCode(1000, "mHandler 为空", "mHandler 为空"));
        }
    }

    /**
     * Errors travel as Message.obj with what set to C_LoginAction_Error. The handler casts obj
     * back to CMPErrorCode.
     */
    private void sendErrorMessage(CMPErrorCode obj) {
        if (mHandler != null) {
            Message msg = new Message();
            msg.obj = obj;
            msg.what = C_LoginAction_Error;
            mHandler.sendMessage(msg);
        } else if (loginListener != null) {
            loginListener.onError(new CMPErrorCode(1000, "mHandler 为空", "mHandler 为空"));
        }
    }

    /**
     * 程序启动时初始化的后台业务请求，请在此添加
     *
     * @param activity
     */
    public static void initBgRequest(Context activity) {
        // The speech robot broadcast is sent on every call. The remaining background requests and
        // the "isInit" flag happen only when the login is not offline.
        SpeechRobotUtil.sendLoginInSpeechRobotBroadcast(activity);//传递登录信息给语音机器人
        if (!CMPUserInfoManager.isOffLineLogin()) {
            try {
                // If starting the offline contact service throws, the exception is ignored and the
                // other requests still run.
                activity.startService(new Intent(activity, OffContactService.class));
            } catch (Exception e) {
            }
            ShareUtil.getSharePermission();
            CMPBackgroundRequestsManager.requestCustomStartPage(activity);
            CMPBackgroundRequestsManager.requestLoginBGPage(activity);
            CmpPushManager.getRemotePushConfig(activity, new CmpPushManager.RongCallback() {
                @Override
                public void setDoNotDisturb() {
                    RongUtile.setDoNotDisturb();
                }

                @Override
                public void setNotiQuietHours(String start, String end) {
                    RongUtile.setNotiQuietHours(start, end);
                }
            });
            LocalDataUtile.saveDataForKey("isInit", "true", true, false);
        }
    }

    /**
     * Uses the current server by passing a null ServerInfo to the full overload.
     */
    public static void requestDeviceBind(final Context context, boolean isPhoneLogin, String account, final CMPResultCallback<Boolean> cmpResultCallback) {
        requestDeviceBind(context, isPhoneLogin, account, null, cmpResultCallback);
    }

    /*
     *申请设备绑定
     */
    public static void requestDeviceBind(final Context context, boolean isPhoneLogin, String account, ServerInfo info, final CMPResultCallback<Boolean> cmpResultCallback) {

        // Applies to bind this device to the account. The account is DES-encoded first; if
        // encoding fails, the callback gets "拼接登录参数错误" and nothing is sent.
        String loginName;
        try {
            loginName = AndroidDesUtil.encode(account);
        } catch (Exception e) {
            if (cmpResultCallback != null) {
                cmpResultCallback.onError(new CMPErrorCode(-1, "拼接登录参数错误", e.toString()));
            }
            e.printStackTrace();
            LogUtils.e("拼接登录参数错误");
            return;
        }
        ServerInfo serverInfo;
        String loginUrl;
        // A given ServerInfo supplies both the bind URL and the version used for clientType; null
        // means the current server.
        if (info == null) {
            loginUrl = M3UrlUtile.getRequestM3Path("/api/bind/apply");
            serverInfo = ServerInfoManager.getServerInfo();
        } else {
            loginUrl = M3UrlUtile.getRequestM3Path(info, "/api/bind/apply");
            serverInfo = info;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            if (isPhoneLogin) {
                jsonObject.put("login_mobliephone", loginName);
                if (FeatureSupportControl.isLoginNew()) {
                    jsonObject.put("loginName", loginName);
                }
            } else {
                jsonObject.put("loginName", loginName);
            }

            jsonObject.put("clientName", Build.BRAND);
            jsonObject.put("longClientName", Build.BRAND + " " + Build.MODEL);
            jsonObject.put("clientNum", DeviceUtils.getUuid(AppContext.getInstance()));
            // Servers at or above V_7_1_SP1 get "androidpad" or "android" depending on the device.
            // Older servers get "androidphone".
            jsonObject.put("clientType", StringUtils.compareVersion(serverInfo.getServerVersion(), ServerInfoManager.VERSION.V_7_1_SP1) >= 0 ?
                    (DeviceUtils.isPad(BaseApplication.getInstance())) ? "androidpad" : "android" : "androidphone");
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e("拼接登录参数错误");
        }
        OkHttpRequestUtil.postAsync(loginUrl, jsonObject.toString(), new CMPCheckSuccessStringHttpResponseHandler() {

            @Override
            public void onSuccess(String string) {

                // A null callback makes the success path a no-op, including the toast.
                if (cmpResultCallback == null) return;
                if (TextUtils.isEmpty(string)) {
                    cmpResultCallback.onError(new CMPErrorCode(-1, getTString(context, R.string.login_bindtip3), "申请设备绑定失败（返回信息为空）"));
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    // A missing or null "data" and unparsable JSON both produce login_bindtip3 as
                    // the error.
                    if (jsonObject.isNull("data")) {
                        cmpResultCallback.onError(new CMPErrorCode(-1, getTString(context, R.string.login_bindtip3), "申请设备绑定失败（返回信息为空）"));
                    } else {
                        jsonObject = jsonObject.getJSONObject("data");
                        // This is a failure only when resultMessage is present and successFlag is
                        // false. A missing resultMessage counts as success, and the toast then
                        // shows an empty string.
                        if (jsonObject.has("resultMessage") && !jsonObject.optBoolean("successFlag")) {
                            cmpResultCallback.onError(new CMPErrorCode(-1, jsonObject.optString("resultMessage"), ""));
                        } else {
                            Toast.makeText(BaseApplication.getInstance(), jsonObject.optString("resultMessage"), Toast.LENGTH_SHORT).show();
                            cmpResultCallback.onSuccess(true);
                        }

                    }
                } catch (Exception e) {
                    cmpResultCallback.onError(new CMPErrorCode(-1, getTString(context, R.string.login_bindtip3), "申请设备绑定失败（返回信息为空）"));
                }

            }

            @Override
            public void onError(JSONObject responseObject) {
                String errorMessage = "";
                if (responseObject != null && responseObject.has("message")) {
                    errorMessage += "" + responseObject.optString("message");
                }
                // Server errors use code -1 and an empty message unless the response has "code" or
                // "message".
                int code = -1;
                if (responseObject != null && responseObject.has("code")) {
                    code = responseObject.optInt("code");
                }
                if (cmpResultCallback != null) {
                    cmpResultCallback.onError(new CMPErrorCode(code, errorMessage, errorMessage));
                }
            }

        });
    }

    private static String getTString(Context context, int id) {
        // A null context yields "". LoadActivity uses its own lookup, and any other context uses
        // Context.getString.
        if (context == null) return "";
        if (context instanceof LoadActivity) {
            return ((LoadActivity) context).getTString(id);
        }
        return context.getString(id);
    }

    /**
     * Login without a known account server. If the last phone login did not fail and a server is
     * already stored, that server is used directly; otherwise the cloud directory is asked for
     * servers bound to the phone number.
     */
    private void getServer(boolean isPhoneLoginFaildLast, boolean isAuto) {
        /*无账号，需要先从云平台获取服务器信息*/
        if (!isPhoneLoginFaildLast && ServerInfoManager.getServerInfo() != null) {
            loginT(isAuto);
            return;
        }
        // Raising the flag before cancelling makes a running loopList stop when its cancelled
        // verification calls back. The flag is lowered only when the new list arrives.
        stopLooping.set(true);
        OkHttpRequestUtil.cancelRequest();
        getListFromCloud(loginListener.account, activity.get(), new CMPResultCallback<ArrayList<CloudServerInfo>>() {
            @Override
            public void onSuccess(final ArrayList<CloudServerInfo> cloudServerInfos) {
                // The loop starts with the last failure, so running out of servers reports that
                // failure.
                stopLooping.set(false);
                loopList(cloudServerInfos, 0, cacheLastFailed);
            }

            @Override
            public void onError(CMPErrorCode errorMsg) {
                // A stored login failure is reported in preference to the lookup error.
                if (cacheLastFailed != null) {
                    /*登陆错误抛出登陆错误*/
                    sendErrorMessage(cacheLastFailed);
                } else {
                    sendErrorMessage(errorMsg);
                }

            }
        });
    }

    /**
     * Fetches the servers registered for a phone number from the cloud directory. If a saved cloud
     * server matches the phone, only entries with its cloud id are kept. The request runs on an io
     * thread, and results and errors are delivered on the main thread.
     */
    public static void getListFromCloud(final String phone, final Context context, final CMPResultCallback<ArrayList<CloudServerInfo>> cmpResultCallback) {
        List<ServerInfo> serverInfoList = ServerInfoManager.getServerInfoList();

        String cropCode = null;
        for (ServerInfo serverInfo : serverInfoList) {
            if (!serverInfo.isFromCloud())
                continue;
            // phone must be non-null, since equals is called on it for each cloud-sourced server.
            if (phone.equals(serverInfo.getPhoneNumber())) {
                cropCode = serverInfo.getCloudId();
                break;
            }
        }
        final String finalCropCode = cropCode;
        Observable.create((ObservableEmitter<ArrayList<CloudServerInfo>> emitter) -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile", phone);
            String json = GsonUtil.toJson(params);
            String getServerUrl = "https://cloud-directory.example/open/ip";
            // Synchronous post with a 5 000 ms timeout, safe here because the emitter runs on
            // Schedulers.io().
            String str = OkHttpRequestUtil.postSyncString(getServerUrl, 5
                    * 1000L, json);
            JSONObject jsonObject = new JSONObject(str);
            // Codes from 1000 up to 1999 count as success, so 1000 passes while 2000 and 2001 go
            // to the error path.
            if (jsonObject.has("code") && 1000 <= jsonObject.optInt("code") && jsonObject.optInt("code") < 2000) {
                String data = jsonObject.optJSONArray("data").toString();
                ArrayList<CloudServerInfo> serverList = GsonUtil.
                        fromJson(data, new TypeToken<ArrayList<CloudServerInfo>>() {
                        }.getType());
                ArrayList<CloudServerInfo> cl = new ArrayList<>();
                for (CloudServerInfo cloudServerInfo : serverList) {
                    // Entries without addr_m3 are dropped. When cropCode is known, entries with
                    // any other cropid are dropped too.
                    if (finalCropCode != null && !cloudServerInfo.cropid.equals(finalCropCode))
                        continue;
                    if (cloudServerInfo.addr_m3 == null)
                        continue;
                    cl.add(cloudServerInfo);
                }
                emitter.onNext(cl);

            } else {
                // The raw body is thrown as the message, so onError can read the directory's code
                // from it.
                throw new Exception(str);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ArrayList<CloudServerInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ArrayList<CloudServerInfo> cloudServerInfos) {
                cmpResultCallback.onSuccess(cloudServerInfos);
            }

            @Override
            public void onError(Throwable e) {
                // Cancelled requests, whose messages are "canceled" or "socket closed" compared in
                // lower case, end silently with no callback.
                if (e.getMessage() != null && ("canceled".equals(e.getMessage().toLowerCase())
                        || "socket closed".equals(e.getMessage().toLowerCase()))) {
                    //取消查询
                    return;
                }
                try {
                    // Directory codes 2001, 2002 and 2003 map to their own strings, and any other
                    // code maps to cloud_login_common_error.
                    int code = new JSONObject(e.getMessage()).optInt("code");
                    String errStr = "";
                    switch (code) {
                        case 2001:
                            errStr = getTString(context, R.string.cloud_login_2001);
                            break;
                        case 2002:
                            errStr = getTString(context, R.string.cloud_login_2002);
                            break;
                        case 2003:
                            errStr = getTString(context, R.string.cloud_login_2003);
                            break;
                        default:
                            errStr = getTString(context, R.string.cloud_login_common_error);
                            break;
                    }
                    cmpResultCallback.onError(new CMPErrorCode(code, errStr, errStr));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A message that is not JSON lands here. Timeout, unknown host and connect
                    // failures become network_unavailable with code 11; anything else passes its
                    // own message on with code 11.
                    if (e instanceof SocketTimeoutException
                            || e instanceof UnknownHostException
                            || e instanceof ConnectException) {
                        cmpResultCallback.onError(new CMPErrorCode(11, getTString(context, R.string.network_unavailable), e.getMessage()));
                    } else {
                        cmpResultCallback.onError(new CMPErrorCode(11, e.getMessage(), e.getMessage()));
                    }
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void loopList(final ArrayList<CloudServerInfo> list, final int index, final CMPErrorCode errMsg) {
        // Verifies the cloud servers one at a time, starting at index, and moves on only through
        // the callbacks below.
        if (stopLooping.get())
            return;
        // Past the end of the list, the carried error is sent if there is one; with none, the
        // attempt ends without a message.
        if (index >= list.size()) {
            if (errMsg != null) {
                sendErrorMessage(errMsg);
            }
            return;
        }

        final CloudServerInfo info = list.get(index);
        ServerSiteCheckUtil.Params params = new ServerSiteCheckUtil.Params();
        params.context = activity.get();
        // addr_m3 is a comma-separated list, so "a,b" gives two candidate URLs for the one server.
        params.urls = info.addr_m3.split(",");
        params.addType = ServerSiteCheckUtil.TYPE_FROMCLOUD;
        params.verifyResult = new ServerSiteCheckUtil.VerifyResult() {
            @Override
            public void onSuccess(ServerInfoRealmObject serverRealm) {
                ServerInfo serverInfo = serverRealm.getServerInfo();
                // The verified server is skipped when it is the current server and the stored
                // failure's code is neither -1001 nor -1009, since that server already rejected
                // this login.
                if (ServerInfoManager.getServerInfo() != null &&
                        serverInfo.getServerID().equals(ServerInfoManager.getServerInfo().getServerID()) &&
                        cacheLastFailed != null &&
                        cacheLastFailed.getCode() != -1001 &&
                        cacheLastFailed.getCode() != -1009) {
                    loopList(list, index + 1, errMsg);
                    return;
                }
                // The server is stored with the phone number and cloud id, which lets
                // getListFromCloud narrow later lookups to this cloud id.
                serverInfo.setPhoneNumber(loginListener.account);
                serverInfo.setCloudId(info.cropid);
                ServerInfoManager.setServerInfo(serverInfo);
                CertificatesHelper.reFreshCertificates();
                loginListener.onServerChange(new CMPResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean s) {
                        loginT(false);
                    }

                    @Override
                    public void onError(CMPErrorCode s) {

                    }
                });
            }

            @Override
            public void onError(int code, String errorMsg) {
                // Codes -1009 and -1001 move on to the next server and keep the first error seen.
                // Any other code stops the loop and is reported.
                if (code != -1009 &&
                        code != -1001) {
                    sendErrorMessage(new CMPErrorCode(code, errorMsg, errorMsg));
                } else {
                    loopList(list, index + 1, errMsg != null ? errMsg : new CMPErrorCode(code, errorMsg, errorMsg));
                }
            }
        };
        ServerSiteCheckUtil.verifyServer(params);
    }


    /**
     * Gson fills this from the directory's data array. Only addr_m3 and cropid are read in this
     * class.
     */
    public class CloudServerInfo {
        String addr_oa;
        public String addr_m3;
        String crop;
        public String cropid;
        String time;
    }

    /**
     * Whether the server's session has timed out: the last login answer said how long the server keeps
     * an idle session ("Accessed_Timeout" = "<saved at ms>_<seconds>", "-1" when it did not say).
     */
    public static boolean checkTokenExpired() {
        // The saved value has the form "<saved at ms>_<seconds>". A missing value or one without
        // "_", such as "-1", counts as not expired.
        String saved = LocalDataUtile.getDataForKey("Accessed_Timeout", false);
        if (saved == null || !saved.contains("_")) return false;
        try {
            long savedAt = Long.parseLong(saved.substring(0, saved.indexOf("_")));
            long seconds = Long.parseLong(saved.substring(saved.indexOf("_") + 1));
            // Example: "1000000_1800" is expired once the current time passes 1000000 + 1 800 000
            // ms. Non-numeric parts return false through the catch.
            return System.currentTimeMillis() - savedAt > seconds * 1000;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 把用户登录结果解析，并存储到db,同时存储用户config和member
     *
     * @param rsStr
     */
    public static void saveLoginResult(String rsStr, UserInfo userinfo, boolean cookieCache) throws Exception {
        // Parses data from the login response into ServerUserEntity. It then reuses the stored
        // user when the server and user ids match; otherwise it looks the user up by member id or
        // creates a new one.
        JSONObject loginResult = new JSONObject(rsStr);
        JSONObject userData = loginResult.getJSONObject("data");
        ServerUserEntity serverUserEntity = GsonUtil.fromJson(userData, ServerUserEntity.class);
        ServerMemberEntity currentMember = serverUserEntity.getCurrentMember();
        UserInfo userInfo = CMPUserInfoManager.getUserInfo(false);
        // The stored record is reused only if it has a server id and user id matching the new
        // login's server and current member.
        if (userInfo == null || userInfo.getServerID() == null || userInfo.getUserID() == null ||// 1.上次登录保存的数据比较强制这三个字段
                !userInfo.getServerID().equals(userinfo.getServerID()) || !userInfo.getUserID().equals(currentMember.getId())) {
            // 2.当前登录的用户和上次登录保存数据的用户不一致，需要将当前的传入的用户新纪录填充后存储到表中
            if (currentMember != null) {
                userInfo = CMPUserInfoManager.getUserInfoByID(currentMember.getId());
            }
            // The static tab settings are cleared whenever the user changes, so the tabs are
            // rebuilt for the new account.
            NavBarUtile.staticTabSetting = null;
            if (userInfo == null) {
                userInfo = new UserInfo();
            }
            LogUtils.i("==========================================切换了用户=======================");
        }
        // The gesture flag is copied only when it is true, so a new login never clears a gesture
        // already stored.
        if (userinfo.isSetGesture()) {
            userInfo.setSetGesture(userinfo.isSetGesture());
        }
        // Part-job info is cleared on every save.
        userInfo.setPartJobUserInfo(null);
        userInfo.setServerID(userinfo.getServerID());
        userInfo.setLoginUrl(userinfo.getLoginUrl());
        userInfo.setLoginName(userinfo.getLoginName());
        userInfo.setPhoneNumber(userinfo.getPhoneNumber());
        boolean nextAutoLogin = userinfo.isNextAutoLogin();
        userInfo.setUserPassword(userinfo.getUserPassword());
        userInfo.setNextAutoLogin(nextAutoLogin);

        userInfo.setLoginResult(userinfo.getLoginResult());

        userInfo.setStatisticId(serverUserEntity.getStatisticId());
        userInfo.setForceLogin(userinfo.isForceLogin());
        // The member, ticket and config fields are filled only when the response has a current
        // member. In that case config must be non-null, because getPasswordStrong is called on it.
        if (currentMember != null) {
            userInfo.setUserID(currentMember.getId());
            userInfo.setUserName(currentMember.getName());
            userInfo.setJessionId(serverUserEntity.getTicket());
            userInfo.setAccountID(currentMember.getAccountId());
            userInfo.setDepartmentID(currentMember.getDepartmentId());
            userInfo.setLevelID(currentMember.getLevelId());
            userInfo.setPostID(currentMember.getPostId());

            /**
             * 设置密码强度
             */
            ServerUserConfig config = serverUserEntity.getConfig();
            userInfo.setPasswordStrong(config.getPasswordStrong());

            /**
             * 设置是否需要密码过期强制修改功能
             * 设置是否需要设备锁定功能
             */
            userInfo.setPasswordOvertime(config.getPasswordOvertime());
            userInfo.setPasswordChangeForce(config.isPasswordChangeForce());
            userInfo.setDevBindingForce(config.isDevBindingForce());

            /*为账号添加账号简称功能*/
            userInfo.setAccShortName(currentMember.getAccShortName());
        }
        CMPUserInfoManager.setUserInfo(userInfo);

        // Replaces the session with the response's ltoken, its expiry and the ticket as
        // JSESSIONID.
        if (cookieCache) {
            SessionInfo session = new SessionInfo();
            Uri parse = Uri.parse(userinfo.getLoginUrl());
            session.setBaseUrl("http://" + parse.getAuthority());
            String ltoken = serverUserEntity.getLtoken();
            String ltokenExp = serverUserEntity.getLtoken_expired();
            String ticket = serverUserEntity.getTicket();
            session.setToken(ltoken);
            try {
                // An expiry that does not parse as a long is stored as 0.
                session.setTokenValidTime(Long.parseLong(ltokenExp));
            } catch (Exception e) {
                session.setTokenValidTime(0L);
            }
            session.setJsessionId(ticket);
            CookieManager.setSession(session);
        }
        try {
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            String realmName = "";
            if (serverInfo != null && serverInfo.getServerurl() != null) {
                // The crash-report user id is the host with its dots removed plus the member's
                // name, so "a.b.c" gives "abc" followed by the name. Any failure here is ignored.
                realmName = serverInfo.getHost().replaceAll("\\.", "");
            }
            CrashReport.setUserId(realmName + currentMember.getName());
        } catch (Exception e) {
        }
    }

    /**
     * Holds the caller's login input and receives the results. Only onError and onSuccess are
     * required. The default onServerChange never calls its callback, so the org and cloud routes
     * stop after switching servers unless it is overridden.
     */
    public abstract static class LoginListener {
        //login params
        public String account;
        /**
         * account and passWord may arrive DES-encoded, since login decodes them. loginT later
         * appends "_" plus the SDK user id to account.
         */
        public String passWord;
        public boolean isAuto;

        /**
         * May be rewritten from the response's loginType when the new login API is in use.
         */
        public boolean isPhoneLogin;
        public String phoneNumber;
        public String verify;
        public boolean isPhoneVerifyLogin;
        public boolean isMokey;
        public String threeLoginPar;
        /**
         * When set, a stored server is ignored and the cloud directory is queried again.
         */
        public boolean isPhoneLoginFaildLast;
        /**
         * Together with isAuto and an existing session, this stops the flow after the login API
         * and calls onLoginInterfaceSuccess instead of running the full chain.
         */
        public boolean onlyLogin;
        /**
         * A non-empty value takes precedence over every other route in login.
         */
        public String orgCode;

        protected abstract void onError(CMPErrorCode errorMsg);

        protected abstract void onSuccess();

        /**
         * Called when the login API succeeded but the config, data, cookie and H5 steps are not
         * run.
         */
        protected void onLoginInterfaceSuccess() {
        }

        /**
         * 服务器改变时回调，处理完成后通过callback通知继续登录
         */
        protected void onServerChange(CMPResultCallback<Boolean> callback) {

        }

        /**
         * Returning null skips the cookie step and loads the config without a web view.
         */
        protected CordovaWebView onGetWebView() {
            return null;
        }

        public void onFinishIntercept() {

        }

        public void onIntercept() {

        }
    }

    /**
     * 静态内部类，避免内存泄露
     */
    private static class LoginHandler extends Handler {

        /**
         * Strong reference to the owning instance, which therefore stays reachable while its
         * messages are queued.
         */
        LoginUtile loginUtile;

        public LoginHandler(LoginUtile loginUtile) {
            this.loginUtile = loginUtile;
        }

        /**
         * Runs on the looper the handler was built on. Each step code calls the method for that
         * step, and those methods queue the next code themselves.
         */
        @Override
        public void handleMessage(Message msg) {
            if (loginUtile == null) return;
            switch (msg.what) {
                // Success notifies the listener, marks this instance as finished for
                // setLoginListener, clears the shared failure and starts the UC login with the top
                // activity.
                case C_LoginAction_Success:
                    if (loginUtile.loginListener != null) {
                        loginUtile.loginListener.onSuccess();
                    }
                    loginUtile.loginOk = true;
                    cacheLastFailed = null;
                    CMPBackgroundRequestsManager.ucLogin(SpeechApp.getInstance().getTopActivity());
                    break;
                // The error is kept in cacheErrorMsg, but loginOk is not set here.
                case C_LoginAction_Error:
                    if (loginUtile.loginListener != null) {
                        loginUtile.loginListener.onError((CMPErrorCode) msg.obj);
                    }
                    loginUtile.cacheErrorMsg = (CMPErrorCode) msg.obj;
                    break;
                // Only the listener hook runs, and no later step is queued.
                case C_LoginAction_doAfterLoginOnMain:
                    if (loginUtile.loginListener != null) {
                        loginUtile.loginListener.onLoginInterfaceSuccess();
                    }
                    break;
                // Step order: LoadAppConfig, then InitAppData after a 400 ms delay, then
                // SysDataToCookie, then SysDataToH5, which ends with Success or Error.
                case C_LoginAction_LoadAppConfig:
                    loginUtile.loadAppConfigFromService();
                    break;
                case C_LoginAction_InitAppData:
                    loginUtile.initAppDate();
                    break;
                case C_LoginAction_SysDataToCookie:
                    loginUtile.sysCookieManager();
                    break;
                case C_LoginAction_SysDataToH5:
                    loginUtile.sysDateToH5();
                    break;
                case C_LoginAction_CheckAPPUpload://检测APP更新
                    loginUtile.checkAPPUpload();
                    break;
                // Any unknown code is reported to the listener as "逻辑命令错误".
                default:
                    //逻辑错误
                    if (loginUtile.loginListener != null) {
                        loginUtile.loginListener.onError(new CMPErrorCode(-1, "逻辑命令错误", "逻辑命令错误"));
                    }
            }

        }
    }

}
