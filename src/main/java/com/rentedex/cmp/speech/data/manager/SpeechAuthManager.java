package com.rentedex.cmp.speech.data.manager;

import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.speech.data.model.XzServiceData;

import org.json.JSONObject;

/** Whether the user may use the voice assistant, and its message ticket, from the server. */
public class SpeechAuthManager {
    public static volatile XzServiceData xzServiceDada = new XzServiceData();
    /** The assistant's message settings from the last ticket; null until fetched. */
    public static volatile JSONObject messageConfig;

    /** Fetches the assistant's data and message settings. */
    public static void getMessageTicket() {
        OkHttpRequestUtil.getAsync(M3UrlUtile.getRequestM3Path("/api/xiaozhi/messageTicket"), new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String body) {
                xzServiceDada = GsonUtil.fromJson(body, XzServiceData.class);
                try {
                    messageConfig = new JSONObject(body).optJSONObject("messageConfig");
                } catch (Exception e) {
                    LogUtils.e("SpeechAuthManager", e.toString());
                }
            }

            @Override
            public void onError(JSONObject error) {
                LogUtils.e("SpeechAuthManager", "no message ticket: " + error);
            }
        });
    }
}
