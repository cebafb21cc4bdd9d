/*
 * Logs each outgoing OkHttp request's URL, connection and headers, passes it down the chain, then
 * logs the response URL, headers and elapsed time and returns the response unchanged.
 */
package com.rentedex.cmp.lib_http.interceptor;

import com.rentedex.cmp.common.utils.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CMPRequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        LogUtils.i("request","intercept start");
        Request request = chain.request();

        long t1 = System.nanoTime();
        LogUtils.i("request", String.format("Sending request %s on %s%n%s",
                request.url(), chain.connection(), request.headers()));


        Response response = chain.proceed(request);

        // Dividing the nanoTime span by 1e6 gives milliseconds, e.g. 2,500,000 ns prints as 2.5ms.
        long t2 = System.nanoTime();
        LogUtils.i("request", String.format("Received response for %s in %.1fms%n%s",
                response.request().url(), (t2 - t1) / 1e6d, response.headers()));

        return response;
    }
}
