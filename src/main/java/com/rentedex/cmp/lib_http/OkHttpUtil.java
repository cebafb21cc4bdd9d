/*
 * Builds OkHttp clients from one lazily created base client that has 30-second connect, read and
 * write timeouts and a CMPRequestInterceptor. Every getClient overload passes its arguments on to
 * the four-argument one. When there is neither an extra interceptor nor a positive timeout, that
 * method returns the base client itself. Otherwise it returns a client derived through newBuilder,
 * which shares the base client's connection pool and dispatcher and changes only the timeouts or
 * appends one interceptor.
 */
package com.rentedex.cmp.lib_http;

import com.rentedex.cmp.lib_http.interceptor.CMPRequestInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The app's OkHttp clients: one shared client (connection pool, CMPRequestInterceptor logging), and
 * copies of it with another timeout or an extra interceptor. Both TLS flags use the system's trusted
 * certificates.
 */
public class OkHttpUtil {
    private static final long DEFAULT_TIMEOUT_MS = 30_000;
    /**
     * Stays null until base() first runs, and is reused from then on.
     */
    private static OkHttpClient baseClient;

    /**
     * Synchronized so that callers arriving together at first use build only one base client.
     */
    private static synchronized OkHttpClient base() {
        if (baseClient == null) {
            baseClient = new OkHttpClient.Builder()
                    .connectTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .readTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .addInterceptor(new CMPRequestInterceptor())
                    .build();
        }
        return baseClient;
    }

    public static OkHttpClient getClient(Interceptor interceptor) {
        // With -1 the default timeouts stay, so a null interceptor here returns the shared base
        // client itself.
        return getClient(false, interceptor, -1, false);
    }

    public static OkHttpClient getClient(Interceptor interceptor, long timeoutMs) {
        return getClient(false, interceptor, timeoutMs, false);
    }

    public static OkHttpClient getClient(boolean notSSL, Interceptor interceptor, boolean isSSL) {
        return getClient(notSSL, interceptor, -1, isSSL);
    }

    /** A non-positive timeout keeps the default. */
    public static OkHttpClient getClient(boolean notSSL, Interceptor interceptor, long timeoutMs, boolean isSSL) {
        // For example, getClient(null) arrives with timeoutMs -1 and returns the base client,
        // while getClient(i, 5000) gets a copy with 5-second timeouts and i added.
        if (interceptor == null && timeoutMs <= 0) return base();
        OkHttpClient.Builder builder = base().newBuilder();
        if (timeoutMs > 0) {
            builder.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        }
        // The copied builder already holds CMPRequestInterceptor, so this one is added after it in
        // the interceptor list.
        if (interceptor != null) builder.addInterceptor(interceptor);
        return builder.build();
    }
}
