package com.rentedex.cmp.m3_base.entity;

import com.rentedex.cmp.cmpex.CMPErrorCode;

/** The result of an asynchronous job: a value, or an error. */
public interface CMPResultCallback<T> {
    void onSuccess(T result);

    void onError(CMPErrorCode error);
}
