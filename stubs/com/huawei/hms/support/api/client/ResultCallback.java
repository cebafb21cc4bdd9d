// Part of the stand-in for Huawei Mobile Services 2.x (stubs/com/huawei).
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
