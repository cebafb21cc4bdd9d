package com.cydevio.security.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydevio.security.sdk.bean.CydevioCheckUserInfo;
import com.cydevio.security.sdk.callback.CydevioCallBack;
import com.cydevio.security.sdk.exception.FingerType;
import com.cydevio.security.sdk.exception.GestureType;

import org.json.JSONObject;

import java.io.IOException;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The identity SDK: activates this device for a user at the identity server (by employee number and
 * password, or by a code sent to a phone or email), keeps the user's token, and guards the app with a
 * gesture or fingerprint lock. Its server is the stored "serverUrl" when one was set (by activation),
 * else the url given to init.
 */
public class CydevioSDK {
    public static final String KEY_SERVER_URL = "serverUrl";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static CydevioSDK instance;
    private static Application application;
    private static String initUrl;
    private static String appId;
    private static boolean debug;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized void init(Application app, String url, String sdkAppId) {
        application = app;
        initUrl = url;
        appId = sdkAppId;
        instance = new CydevioSDK();
        instance.post("config", instance.body(), data -> data.optInt("activeMode", 3), new CydevioCallBack<Integer>() {
            @Override public void result(Integer mode) { ShareUtils.saveValue("activeMode", String.valueOf(mode)); }
            @Override public void error(int errorCode, String errorMsg) { }
        });
    }

    /**
     * How this deployment activates a user, as its server last said: 1 email and code, 2 phone and
     * code, 3 employee number and password, 4 and 5 account and password, then a code to the
     * account's phone (4) or email (5).
     */
    public int getActiveMode() {
        String mode = ShareUtils.getValue("activeMode");
        return mode == null ? 3 : Integer.parseInt(mode);
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static synchronized CydevioSDK getInstance() {
        if (instance == null) throw new IllegalStateException("CydevioSDK.init first");
        return instance;
    }

    public static Context getContext() {
        return application;
    }

    /** 0 none, 1 gesture, 2 fingerprint, 3 both. */
    public int protectTypeSetting() {
        String type = ShareUtils.getValue("protect_type");
        try {
            return type == null ? 0 : Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Turning the fingerprint off leaves the gesture as the only lock. */
    public static final int ONLY_GESTURE_VERIFY = 8106;
    private static final String ACT = "com.cydevio.security.sdk.act.";
    private CydevioCallBack<Integer> verifyCallBack;

    /**
     * Opens the unlock screen of the protection that is set (gesture, else fingerprint); the
     * callback has the code of the unlock, or the error code when the user has to sign in again.
     */
    public void openVerify(Activity activity, CydevioCallBack<Integer> callBack) {
        verifyCallBack = callBack;
        open(activity, protectTypeSetting() == 2 ? "FingerVerifyAct" : "GestureVerifyAct");
    }

    /** The lock settings: set, change or turn off the gesture and the fingerprint. */
    public void openAppSafeAct(Activity activity) {
        open(activity, "AppSafeAct");
    }

    public void openGestureAct(Activity activity, GestureType type) {
        open(activity, type == GestureType.MODIFY_GESTURE ? "GestureModifyAct" : "GestureInitAct");
    }

    public void openFingerAct(Activity activity, FingerType type) {
        open(activity, "FingerOpenAct");
    }

    /** The SMS check has no screen in this SDK: with no lock left, the sign-in's SMS code stands. */
    public void openSmsAct(Activity activity) {
        if (debug) Log.d("CydevioSDK", "no lock left, sign-in by SMS code");
    }

    public void deleteGesture() {
        ShareUtils.removeValue("gesture");
        ShareUtils.removeValue("app_gesture_error_count");
        int type = protectTypeSetting();
        ShareUtils.saveValue("protect_type", type == 3 ? "2" : type == 1 ? "0" : String.valueOf(type));
    }

    public void deleteFinger() {
        ShareUtils.removeValue("fingerprint_id");
        int type = protectTypeSetting();
        ShareUtils.saveValue("protect_type", type == 3 ? "1" : type == 2 ? "0" : String.valueOf(type));
    }

    /**
     * What the screens report: 8104 and 8105 unlocked (fingerprint, gesture); 8005 back on the lock,
     * which leaves the app; 8006 a changed fingerprint, 8007 a forgotten gesture and 8008 too many
     * wrong gestures drop the lock and the activation: the activation entry opens (scan the administrator's code, or bind the user), and the user signs in again. The settings
     * codes (8100–8103, 8107, ONLY_GESTURE_VERIFY) are already stored by the screens.
     */
    public void handlerAction(int code, Activity activity) {
        if (debug) Log.d("CydevioSDK", "action " + code);
        if (code == 8104 || code == 8105) {
            answerVerify(true, code);
        } else if (code == 8005) {
            activity.moveTaskToBack(true);
        } else if (code == 8006 || code == 8007 || code == 8008) {
            deleteGesture();
            deleteFinger();
            ShareUtils.removeValue("token");
            activity.finish();
            answerVerify(false, code);
            open(activity, "ActivaIndexAct");
        }
    }

    private void answerVerify(boolean unlocked, int code) {
        CydevioCallBack<Integer> callBack = verifyCallBack;
        verifyCallBack = null;
        if (callBack == null) return;
        if (unlocked) callBack.result(code);
        else callBack.error(code, null);
    }

    private void open(Activity activity, String screen) {
        activity.startActivity(new Intent().setClassName(activity, ACT + screen));
    }

    /** Whether a user is activated on this device. */
    public boolean isUserInit() {
        return ShareUtils.getValue("token") != null;
    }

    /** Checks the stored token at the server; the result is the user's id. */
    public void getUserToken(CydevioCallBack<String> callBack) {
        post("token/verify", body("token", ShareUtils.getValue("token")), USER_ID, callBack);
    }

    public void activeByEmployeenum(String employeeNum, String password, CydevioCallBack<String> callBack) {
        post("active/employee", body("username", employeeNum, "password", password), USER_ID, callBack);
    }

    /** Activation by a code sent to a phone or an email; token is the checked account's, in modes 4 and 5. */
    public void activeByPhoneOrEmail(String contact, String code, int mode, String token, CydevioCallBack<String> callBack) {
        post("active/contact", body("contact", contact, "code", code, "mode", String.valueOf(mode), "token", token), USER_ID, callBack);
    }

    /** Activation by the code of the administrator's QR code, with the device's ticket. */
    public void activeByQrCode(String code, String ticket, CydevioCallBack<String> callBack) {
        post("active/qrcode", body("code", code, "ticket", ticket == null ? "" : ticket), USER_ID, callBack);
    }

    /** Has the server send an activation code to the phone or email. */
    public void getVerifyCode(String contact, int mode, String token, CydevioCallBack<Boolean> callBack) {
        post("verifycode", body("contact", contact, "mode", String.valueOf(mode), "token", token), data -> true, callBack);
    }

    /** Checks an account and password (modes 4 and 5): the token for its activation, its phone and email. */
    public void checkUserInfo(String username, String password, int mode, CydevioCallBack<CydevioCheckUserInfo> callBack) {
        post("active/check", body("username", username, "password", password, "mode", String.valueOf(mode)),
                data -> new CydevioCheckUserInfo(data.optString("checkToken"), data.optString("phone"), data.optString("email")), callBack);
    }

    /** The activation screen's user is activated: the screen closes. */
    public void activeToken(String userId, Activity activity) {
        ShareUtils.saveValue("userId", userId);
        activity.finish();
    }

    private String serverUrl() {
        String url = ShareUtils.getValue(KEY_SERVER_URL);
        url = url == null ? initUrl : url;
        return url.endsWith("/") ? url : url + "/";
    }

    private JSONObject body(String... pairs) {
        JSONObject o = new JSONObject();
        try {
            o.put("appId", appId).put("deviceId", deviceId());
            for (int i = 0; i < pairs.length; i += 2) o.put(pairs[i], pairs[i + 1]);
        } catch (Exception ignored) {
        }
        return o;
    }

    private String deviceId() {
        String id = ShareUtils.getValue("deviceId");
        if (id == null) {
            id = UUID.randomUUID().toString();
            ShareUtils.saveValue("deviceId", id);
        }
        return id;
    }

    private interface Answer<T> {
        T read(JSONObject data) throws Exception;
    }

    private static final Answer<String> USER_ID = data -> data.optString("userId");

    /** Answers {code:0, data} keep a token they give and give what answer reads; others give their code. */
    private <T> void post(String path, JSONObject body, Answer<T> answer, CydevioCallBack<T> callBack) {
        if (debug) Log.d("CydevioSDK", "POST " + path);
        Request request = new Request.Builder().url(serverUrl() + path).post(RequestBody.create(JSON, body.toString())).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                main.post(() -> callBack.error(-1, "无法连接认证服务器：" + e.getMessage()));
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                try {
                    JSONObject reply = new JSONObject(response.body().string());
                    int code = reply.optInt("code", -1);
                    if (code != 0) {
                        main.post(() -> callBack.error(code, reply.optString("msg")));
                        return;
                    }
                    JSONObject data = reply.getJSONObject("data");
                    if (data.has("token")) ShareUtils.saveValue("token", data.getString("token"));
                    T result = answer.read(data);
                    main.post(() -> callBack.result(result));
                } catch (Exception e) {
                    main.post(() -> callBack.error(-1, e.toString()));
                }
            }
        });
    }
}
