/*
 * Gets a Mokey request's answer string, or its error code and message.
 */
package com.rentedex.cmp.ui.mokey;

public interface MokeyCallBack {
    void onSuccess(String result);

    void onError(int code, String errMsg);
}
