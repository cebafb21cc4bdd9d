/*
 * Base for progress-reporting requests. success reads the body, logs it and calls onSuccess on the
 * thread that delivered the response, with no main-thread handoff. Errors go straight to onError.
 * update is declared for byte progress and is not called from this class.
 */
package com.rentedex.cmp.lib_http.handler;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.R;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class CMPProgressStringHandler extends CMPBaseHttpResponseHandler {

    /**
     * The public constructor turns grepUrl on; the package-private one lets classes in this
     * package turn it off.
     */
    public CMPProgressStringHandler() {
        super(true);
    }

    CMPProgressStringHandler(boolean grepUrl) {
        super(grepUrl);
    }

    @Override
    public void success(Response response) {
        try {
            // The body is always logged here, with no flag to suppress it.
            final String result = response.body().string();
            LogUtils.i("response",
                    () -> {
                        return "url = " + response.request().url() + "\n" +
                                "requestTime = " + (System.currentTimeMillis() - requestStartTime) + "ms\n" +
                                "result = " + LogUtils.getFormattedJson(result);
                    });
            onSuccess(result);
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure uses the get_server_data_error text with the status code.
            this.error(CMPToJsErrorEntityUtile.creatError(response.code(), BaseApplication.getInstance().getString(R.string.get_server_data_error), e.toString()));
        }
    }

    @Override
    public void error(JSONObject error) {
        this.onError(error);
    }

    public abstract void update(long bytesRead, long contentLength, boolean done);

    public abstract void onSuccess(String data);

    public abstract void onError(JSONObject jsonObject);
}
