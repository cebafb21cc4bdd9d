/*
 * Callback for a job that reports only success or failure.
 */
package com.rentedex.cmp.m3_base.entity;

public interface SimpleCallBack {
    void onSuccess();

    void onFailed();
}
