/*
 * Moves results to the main thread. success reads the body on the delivering thread and posts it
 * as message 1, and errors are posted as message 2 through sendError. A Handler bound to the main
 * looper then calls onSuccess or onError. An exception thrown by onSuccess becomes error 10099 and
 * is passed to onError. grepUrl is always on for this class.
 */
package com.rentedex.cmp.lib_http.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.ResourcesUtile;
import com.rentedex.cmp.lib_http.R;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 封装异步加载方式的默认返回值为字符串的String，最终在主线程进行返回，
 * 返回数据：get  success
 */
public abstract class CMPStringHttpResponseHandler extends CMPBaseHttpResponseHandler {

    /**
     * Bound to the main looper whatever thread constructs the handler.
     */
    public Handler handler;
    /**
     * Controls only whether the body is logged.
     */
    protected boolean logResult;

    public CMPStringHttpResponseHandler() {
        this(true);
    }

    public CMPStringHttpResponseHandler(boolean logResult) {
        this(logResult, false);
    }

    public CMPStringHttpResponseHandler(boolean logResult, boolean error401) {
        // grepUrl is fixed to true, so every request through this class reports online or offline
        // state.
        super(true, error401);
        this.logResult = logResult;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 1 carries the body string and 2 carries an error JSON; other codes are ignored.
                switch (msg.what) {
                    case 1:
                        String data = msg.obj.toString();
                        try {
                            CMPStringHttpResponseHandler.this.onSuccess(data);
                        } catch (Exception e) {
                            JSONObject jsonObject = CMPToJsErrorEntityUtile.creatError(10099,
                                    e.getMessage(), e.toString());
                            CMPStringHttpResponseHandler.this.onError(jsonObject);
                        }
                        break;
                    case 2:
                        JSONObject error = (JSONObject) msg.obj;
                        CMPStringHttpResponseHandler.this.onError(error);
                        break;
                }
            }
        };
    }

    @Override
    public void success(Response response) {
        try {
            // The body is read here, before posting, and can be read only once.
            String result = response.body().string();
            if (logResult) {
                LogUtils.i("response",
                        () -> {
                            return "url = " + response.request().url() + "\n" +
                                    "requestTime = " + (System.currentTimeMillis() - requestStartTime) + "ms\n" +
                                    "result = " + LogUtils.getFormattedJson(result);
                        });
            }
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            this.handler.sendMessage(msg);
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure carries the status code and the common_service_error_null text.
            this.sendError(CMPToJsErrorEntityUtile.creatError(response.code(), ResourcesUtile.getStringByResourcesId(R.string.common_service_error_null), e.toString()));
        }
    }

    public abstract void onSuccess(String data);


    @Override
    public void error(JSONObject error) {
        // Routes errors from both onFailure and onResponse through the main-thread handler, so
        // onError always runs on the main thread.
        this.sendError(error);
    }

    /**
     * Protected so that subclasses, such as the success-flag checker, can post errors.
     */
    protected void sendError(JSONObject error) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = error;
        this.handler.sendMessage(msg);
    }

    public abstract void onError(JSONObject error);

}
