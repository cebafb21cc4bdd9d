package com.rentedex.cmp.utiles;

import android.app.Activity;

import com.cydevio.security.sdk.CydevioSDK;
import com.cydevio.security.sdk.callback.CydevioCallBack;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;

/**
 * The app lock at start: with no gesture or fingerprint set in the identity SDK the check passes at
 * once; otherwise the SDK's unlock screen decides.
 */
public class CheckAuthUtil {
    public interface ResultBack {
        void onSuccess();

        void onFailed();
    }

    public interface CallBack {
        void onSuccess();

        void onFailed(int errorCode);

        boolean needDismissWhenSuccess();
    }

    /** The result the unlock screen hands back, for the check that is waiting. */
    private static CallBack waiting;

    public static void check(Activity activity, ResultBack back) {
        check(activity, new CallBack() {
            @Override public void onSuccess() { back.onSuccess(); }
            @Override public void onFailed(int errorCode) { back.onFailed(); }
            @Override public boolean needDismissWhenSuccess() { return true; }
        });
    }

    public static void check(Activity activity, CallBack callBack) {
        if (CydevioSDK.getInstance().protectTypeSetting() == 0) {
            callBack.onSuccess();
            return;
        }
        waiting = callBack;
        CydevioSDK.getInstance().openVerify(activity, new CydevioCallBack<Integer>() {
            @Override public void result(Integer code) { onVerifyResult(true, 0); }
            @Override public void error(int errorCode, String errorMsg) { onVerifyResult(false, errorCode); }
        });
    }

    /** The SDK's unlock screen finished: true when unlocked, else its error code. */
    private static void onVerifyResult(boolean unlocked, int errorCode) {
        if (!unlocked) {
            // The SDK dropped the lock and the activation (8006, 8007, 8008): the user signs in again, so the
            // next start neither goes on with this session nor logs in with the kept password.
            // (getUserInfo loads the kept user that clearUserInfo blanks.)
            if (CMPUserInfoManager.getUserInfo() != null) CMPUserInfoManager.clearUserInfo();
            CookieManager.setSession(null);
        }
        CallBack callBack = waiting;
        waiting = null;
        if (callBack == null) return;
        if (unlocked) callBack.onSuccess();
        else callBack.onFailed(errorCode);
    }

    /** The login screen goes away: a waiting check will not be answered. */
    public static void dismiss() {
        waiting = null;
    }
}
