/*
 * Delivers a call's outcome: result with its value, or error with a code and message.
 */
package com.cydevio.security.sdk.callback;

public interface CydevioCallBack<T> {
    void result(T t);

    void error(int errorCode, String errorMsg);
}
