/*
 * Turns a successful response body into T through GsonUtil, using the type argument read from the
 * subclass declaration. It posts onSuccess with the result to the main looper. Errors from the
 * server go to onError with their message field.
 */
package com.rentedex.cmp.lib_http.handler;

import android.os.Handler;
import android.os.Looper;

import com.rentedex.cmp.common.utils.GsonUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

import org.json.JSONObject;

/** An answer read as an object of the subclass's type argument (Gson), delivered on the main thread. */
public abstract class CMPObjHttpResponseHandler<T> extends CMPBaseHttpResponseHandler {
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * This works only when a subclass names T concretely, as in new
     * CMPObjHttpResponseHandler<User>(){...}; otherwise the cast or the index fails while the
     * handler is being constructed.
     */
    private final Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

    public CMPObjHttpResponseHandler() {
        super(true);
    }

    public abstract void onSuccess(T obj);

    public abstract void onError(String errMessage);

    @Override
    public void success(Response response) {
        try {
            // Reading and parsing run on the calling thread, and any exception, including a parse
            // failure, is posted to onError instead.
            T obj = GsonUtil.fromJson(response.body().string(), type);
            main.post(() -> onSuccess(obj));
        } catch (Exception e) {
            main.post(() -> onError(e.toString()));
        }
    }

    @Override
    public void error(JSONObject error) {
        // When the error has no message key, the whole JSON text is used as the message.
        main.post(() -> onError(error.optString("message", error.toString())));
    }
}
