/*
 * Works like the main-thread string handler, but onSuccess also receives the request tag as a
 * string. Result and tag travel in the Message's Bundle, and errors travel as the message object.
 * A body that StringUtils.isEmpty reports as empty is turned into an error instead of a success.
 * All callbacks run on the main looper.
 */
package com.rentedex.cmp.lib_http.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.ResourcesUtile;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.lib_http.R;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 封装异步加载方式的默认返回值为字符串的String，最终在主线程进行返回，
 * 返回数据：get  success
 * 简单封装对象是主线程才调用
 */
public abstract class CMPStringHttpResponseRequestIdHandler extends CMPBaseHttpResponseHandler {

    /**
     * Set in the two-argument constructor, which the other constructors chain to.
     */
    public Handler handler = null;

    public CMPStringHttpResponseRequestIdHandler(boolean grepUrl, boolean error401) {
        super(grepUrl, error401);
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                JSONObject error;
                switch (msg.what) {
                    case 1:
                        try {
                            // Reads back the "result" and "requestId" Bundle keys written in
                            // success.
                            CMPStringHttpResponseRequestIdHandler.this.onSuccess(msg.getData().getString("result"), msg.getData().getString("requestId"));
                        } catch (Exception e) {
                            // An exception thrown by onSuccess becomes code 10099 and goes to
                            // onError.
                            error = CMPToJsErrorEntityUtile.creatError(10099, e.getMessage(), e.toString());
                            CMPStringHttpResponseRequestIdHandler.this.onError(error);
                        }
                        break;
                    case 2:
                        error = (JSONObject) msg.obj;
                        CMPStringHttpResponseRequestIdHandler.this.onError(error);
                        break;
                }
            }
        };
    }

    public CMPStringHttpResponseRequestIdHandler() {
        // Defaults to grepUrl on and error401 off.
        this(true);
    }

    public CMPStringHttpResponseRequestIdHandler(boolean grepUrl) {
        this(grepUrl, false);
    }

    @Override
    public void success(Response response) {
        try {
            final String result = response.body().string();
            LogUtils.i("response",
                    () -> {
                        return "url = " + response.request().url() + "\n" +
                                "requestTime = " + (System.currentTimeMillis() - requestStartTime) + "ms\n" +
                                "result = " + LogUtils.getFormattedJson(result);
                    });
            // An empty body becomes a get_server_data_error error whose detail is the body itself.
            if (StringUtils.isEmpty(result)) {
                this.sendError(CMPToJsErrorEntityUtile.creatError(response.code(), ResourcesUtile.getStringByResourcesId(R.string.get_server_data_error), result));
                return;
            }
            Message msg = new Message();
            msg.what = 1;
            // Message.getData creates the Bundle if the message has none yet.
            msg.getData().putString("result", result);
            Object requestId = response.request().tag();
            // Concatenation turns a null tag into the string "null", not the "def" used in error
            // JSONs.
            msg.getData().putString("requestId", requestId + "");
            this.handler.sendMessage(msg);
        } catch (IOException e) {
            e.printStackTrace();
            this.sendError(CMPToJsErrorEntityUtile.creatError(response.code(), ResourcesUtile.getStringByResourcesId(R.string.common_service_error_null), e.toString()));
        }
    }

    public abstract void onSuccess(String data, String requestID);

    @Override
    public void error(JSONObject error) {
        this.sendError(error);
    }

    /**
     * Private, so subclasses can post errors only through error().
     */
    private void sendError(JSONObject error) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = error;
        this.handler.sendMessage(msg);
    }

    public abstract void onError(JSONObject error);

}
