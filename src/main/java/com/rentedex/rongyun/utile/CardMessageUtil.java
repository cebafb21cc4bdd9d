package com.rentedex.rongyun.utile;

import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;

/** OA cards shared into chats: the server sends the card to its receivers. */
public class CardMessageUtil {
    public static void sendMessageCard(String json, CMPStringHttpResponseHandler handler) {
        OkHttpRequestUtil.postAsync(M3UrlUtile.getRequestM3PathForRentedex("/rest/uc/rong/card/send"), json, handler);
    }
}
