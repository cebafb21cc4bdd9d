package com.rentedex.cmp.utiles;

import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;

/** The IM's requests to the office server. */
public class ZhixinUtile {
    /** The boards a group shows beside its chat: {"data":[{"name","appId","param"}]}. */
    public static void getGroupBoardConfig(String groupId, CMPStringHttpResponseHandler handler) {
        OkHttpRequestUtil.getAsync(M3UrlUtile.getRequestM3PathForRentedex("/rest/uc/rong/groups/board/" + groupId), handler);
    }
}
