/*
 * Reads an upload response and passes the fileUrl of the first entry in its "atts" array to
 * onSuccess. Every other outcome ends in onError(null). Callbacks run on the delivering thread,
 * and here update returns a boolean.
 */
package com.rentedex.cmp.lib_http.handler;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.R;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CMPRongProgressStringHandler extends CMPBaseHttpResponseHandler {

    public CMPRongProgressStringHandler() {
        this(true);
    }

    public CMPRongProgressStringHandler(boolean grepUrl) {
        super(grepUrl);
    }

    @Override
    public void success(Response response) {
        String result;
        try {
            result = response.body().string();
            LogUtils.i("response",
                    () -> {
                        return "url = " + response.request().url() + "\n" +
                                "requestTime = " + (System.currentTimeMillis() - requestStartTime) + "ms\n" +
                                "result = " + LogUtils.getFormattedJson(result);
                    });

        } catch (IOException e) {
            e.printStackTrace();
            this.error(CMPToJsErrorEntityUtile.creatError(response.code(), BaseApplication.getInstance().getString(R.string.get_server_data_error), e.toString()));
            return;
        }
        try {
            // For example {"atts":[{"fileUrl":"u"}]} yields onSuccess("u"), while a missing or
            // empty atts array or invalid JSON falls through to onError(null).
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("atts")) {
                JSONArray vas = jsonObject.optJSONArray("atts");
                if (vas.length() > 0) {
                    JSONObject obj = vas.optJSONObject(0);
                    // isNull is true both for a missing key and for JSON null, so neither is
                    // accepted; an empty string passes. If atts is not an array, or its first
                    // entry is not an object, the null dereference is caught below.
                    if (!obj.isNull("fileUrl")) {
                        onSuccess(obj.optString("fileUrl"));
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // 解析失败按无文件地址处理
        }
        // Implementations must accept a null error here, not an error JSON.
        onError(null);
    }

    @Override
    public void error(JSONObject error) {
        this.onError(error);
    }

    /**
     * The returned boolean is not read anywhere in this class.
     */
    public abstract boolean update(long bytesRead, long contentLength, boolean done);

    public abstract void onSuccess(String data);

    public abstract void onError(JSONObject jsonObject);

}
