/*
 * Adds a check to the main-thread string handler: a 2xx body whose JSON object has "success" set
 * to false goes to onError on the main thread instead of onSuccess. A body without the flag, or
 * one that is not a JSON object, is delivered as a success.
 */
package com.rentedex.cmp.lib_http.handler;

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
public abstract class CMPCheckSuccessStringHttpResponseHandler extends CMPStringHttpResponseHandler {

    public CMPCheckSuccessStringHttpResponseHandler() {
        super();
    }

    public CMPCheckSuccessStringHttpResponseHandler(boolean logResult, boolean error401) {
        super(logResult, error401);
    }

    @Override
    public void success(Response response) {
        try {
            String result = response.body().string();
            if (logResult) {
                LogUtils.i("response",
                        () -> {
                            return "url = " + response.request().url() + "\n" +
                                    "requestTime = " + (System.currentTimeMillis() - requestStartTime) + "ms\n" +
                                    "result = " + LogUtils.getFormattedJson(result);
                        });
            }
            try{
                JSONObject resultJson = new JSONObject(result);
                // Defaults to true, so a body without the flag counts as a success.
                boolean success = resultJson.optBoolean("success", true);
                if(!success){
                    // The whole parsed object becomes the error passed to onError.
                    this.sendError(resultJson);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            this.handler.sendMessage(msg);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed body read is reported with the response's status code.
            this.sendError(CMPToJsErrorEntityUtile.creatError(response.code(), ResourcesUtile.getStringByResourcesId(R.string.common_service_error_null), e.toString()));
        }
    }
}
