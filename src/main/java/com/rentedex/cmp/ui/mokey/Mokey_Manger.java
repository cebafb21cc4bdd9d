package com.rentedex.cmp.ui.mokey;

import android.app.Activity;

import com.rentedex.cmp.lib_http.handler.CMPCheckSuccessStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.ui.serversite.ServerSiteCheckUtil;

import org.json.JSONObject;

/**
 * Mokey, the mobile key: the server keeps a key per account; login with it gives an access token
 * instead of a password; a scanned QR code activates or resets the key.
 */
public class Mokey_Manger {
    /** The key id of the account's Mokey: onUse(keyId, username), or the server's error. */
    public static void reqMokeyKeyId(Activity activity, String account, ServerSiteCheckUtil.VerifyInUseResult result) {
        post("/rest/m3/mokey/keyId", json("account", account), new Answer() {
            @Override void ok(JSONObject data) { result.onUse(data.optString("keyId"), data.optString("username")); }
            @Override void failed(int code, String message) { result.onError(code, message); }
        });
    }

    /** Logs in with the account's Mokey; the callback gets the access token for the login. */
    public static void doMokeyLogin(Activity activity, String account, MokeyCallBack callBack) {
        post("/rest/m3/mokey/login", json("account", account), answer(callBack, "accToken"));
    }

    /** An operation on the key (0 reset, 2 activate) for the user, with the scanned key. */
    public void doMokey(Activity activity, int op, String user, String key, MokeyCallBack callBack) {
        JSONObject body = json("username", user);
        try {
            body.put("op", op).put("key", key);
        } catch (Exception ignored) {
        }
        post("/rest/m3/mokey/op", body, answer(callBack, "message"));
    }

    private abstract static class Answer {
        abstract void ok(JSONObject data);

        abstract void failed(int code, String message);
    }

    private static Answer answer(MokeyCallBack callBack, String field) {
        return new Answer() {
            @Override void ok(JSONObject data) { callBack.onSuccess(data.optString(field)); }
            @Override void failed(int code, String message) { callBack.onError(code, message); }
        };
    }

    private static JSONObject json(String key, String value) {
        JSONObject o = new JSONObject();
        try {
            o.put(key, value);
        } catch (Exception ignored) {
        }
        return o;
    }

    private static void post(String path, JSONObject body, Answer answer) {
        OkHttpRequestUtil.postAsync(M3UrlUtile.getRequestV5Path(path), body.toString(), new CMPCheckSuccessStringHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                try {
                    answer.ok(new JSONObject(data).getJSONObject("data"));
                } catch (Exception e) {
                    answer.failed(-1, e.toString());
                }
            }

            @Override
            public void onError(JSONObject error) {
                answer.failed(error.optInt("code", -1), error.optString("message"));
            }
        });
    }
}
