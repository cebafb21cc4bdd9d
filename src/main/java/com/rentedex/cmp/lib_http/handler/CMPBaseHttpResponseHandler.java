/*
 * Turns OkHttp outcomes into success(Response) or error(JSONObject) for subclasses and, when the
 * inherited grepUrl flag is set, reports online or offline state to M3AppOnlineStatusObserver. A
 * failed call is classed as cancelled (-10086), no network (-1009) or service error (-1001). For a
 * non-2xx response, the body is parsed as a JSON map and given a code and message if it lacks
 * them; a body that won't parse is replaced by one built from the status line. With grepUrl set, a
 * 401 either goes to the common error handler or clears the session, depending on the inherited
 * error401 flag.
 */
package com.rentedex.cmp.lib_http.handler;

import com.google.gson.Gson;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.ResourcesUtile;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.common.utils.network.NetworkUtils;
import com.rentedex.cmp.lib_http.R;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.utile.HandlerCommonErrorUtile;
import com.rentedex.cmp.m3_base.receiver.M3AppOnlineStatusObserver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端返回异常拦截，生成统一错误json，
 */
public abstract class CMPBaseHttpResponseHandler extends ICMPHttpResponseHandler {

    /**
     * Headers of the latest response given to onResponse; null until one arrives, and onFailure
     * leaves them unchanged.
     */
    private Headers responseHeaders;

    public Headers getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * error401 keeps its inherited default here.
     */
    CMPBaseHttpResponseHandler(boolean grepUrl) {
        this.grepUrl = grepUrl;
    }

    CMPBaseHttpResponseHandler(boolean grepUrl, boolean error401) {
        this.grepUrl = grepUrl;
        this.error401 = error401;
    }

    @Override
    public final void onFailure(Call call, Exception e) {
        // The request tag serves as the request id; "def" is used when there is no call or no tag.
        Object requestID = null;
        if (call != null) {
            requestID = call.request().tag();
        }
        String tag = "def";
        if (requestID != null) {
            tag = requestID.toString();
        }
        JSONObject error;
        // The message is compared exactly, ignoring case (a cancelled call's TLS socket says "socket is
        // closed"). Any other IOException message falls through to the connectivity check.
        if (e instanceof IOException && e.getMessage() != null
                && (e.getMessage().toLowerCase().equals("canceled") || e.getMessage().toLowerCase().equals("socket closed")
                || e.getMessage().toLowerCase().equals("socket is closed"))) {
            // Cancellation keeps the exception message as the error message.
            error = CMPToJsErrorEntityUtile.creatError(tag, -10086, e.getMessage(), e.toString());
            this.error(error); //主动取消
        } else if (!NetworkUtils.isConnected(BaseApplication.getInstance())) {
            error = CMPToJsErrorEntityUtile.creatError(tag, -1009, ResourcesUtile.getStringByResourcesId(R.string.common_net_error), e.toString());
            this.error(error);   //网络不可用
        } else {
            error = CMPToJsErrorEntityUtile.creatError(tag, -1001, ResourcesUtile.getStringByResourcesId(R.string.common_service_error), e.toString());
            this.error(error); //服务端异常
        }

        //请求未能完成时通知离线状态
        if (grepUrl) {
            // Sent for every kind of failure, cancellation included, with the code as a string and
            // an empty URL when there is no call.
            M3AppOnlineStatusObserver.notifyOffline(error.optString("code"), call == null ? "" : call.request().url().toString());
        }
    }

    @Override
    public final void onResponse(Response response) {
        Object requestID = response.request().tag();
        String tag = "def";
        if (requestID != null) {
            tag = requestID.toString();
        }

        // Stored before the callbacks run, so success and error implementations can read the
        // headers.
        this.responseHeaders = response.headers();

        // OkHttp counts only status codes 200 to 299 as successful.
        if (response.isSuccessful()) {
            this.success(response);
            if (grepUrl) {
                M3AppOnlineStatusObserver.notifyOnline();
            }
        } else {
            Map<String, String> error = new HashMap<>();
            String message;
            String errorResponse = null;
            try {
                errorResponse = response.body().string();
                // An empty body makes Gson return null and a non-JSON body throws; either way the
                // catch builds the error from the status line. Gson stores JSON numbers as Double,
                // so a numeric code of 401 is carried as 401.0.
                Map<String, String> serverError = new Gson().fromJson(errorResponse, Map.class);
                if(!serverError.containsKey("code")){
                    serverError.put("code", String.valueOf(response.code()));
                }
                if(!serverError.containsKey("message")){
                    serverError.put("message", ResourcesUtile.getStringByResourcesId(R.string.common_service_error_null));
                }
                error.putAll(serverError);
            } catch (Exception e) {
                // Uses the status line text, for example "Not Found", or a resource string when it
                // is empty, as both message and detail.
                message = response.message();
                if (message == null || "".equals(message)) {
                    message = ResourcesUtile.getStringByResourcesId(R.string.common_service_error);
                }
                error.put("tag", tag);
                error.put("code", "" + response.code());
                error.put("message", message);
                error.put("detail", message);
            }
            LogUtils.i("response error", () -> {
                return response.request().url() + "\n" +
                        "onResponse: code = " + response.code() + "\n"
                        + error.toString();
            });
            //401：未开启 error401 时交给统一错误处理；开启时记录错误并清空会话
            if (grepUrl && response.code() == 401) {
                // With error401 off, only the common handler sees a 401 and the subclass's error()
                // is never called. With it on, the error is stored, the session rows are deleted
                // and the error still reaches error().
                if(!this.error401) {
                    HandlerCommonErrorUtile.handlerHttpRequestError(new JSONObject(error), BaseApplication.getInstance());
                    return;
                } else{
                    HandlerCommonErrorUtile.storeRequestError(new JSONObject(error));
                    CookieManager.setSession(null);
                }
            }
            // Added after the 401 branch, so the JSON given to HandlerCommonErrorUtile has no
            // requestID.
            error.put("requestID", tag);

            this.error(new JSONObject(error));
        }
    }

    /**
     * Checks a body that arrived with a 2xx status but carries its own code. optInt gives 0 for a
     * missing code, so a message without a code counts as an error. For example,
     * {"code":500,"message":"x"} calls error() and returns true, while code 200, an empty message
     * or invalid JSON returns false.
     */
    public boolean onErrorIfCodeNot200(String data) {
        try {
            JSONObject errorJson = new JSONObject(data);
            int code = errorJson.optInt("code");
            String message = errorJson.optString("message");
            if (code != 200 && !StringUtils.isEmpty(message)) {
                this.error(CMPToJsErrorEntityUtile.creatError(code, message, data));
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public abstract void success(Response response);

    public abstract void error(JSONObject error);

}
