package com.rentedex.cmp.lib_http.handler;

import okhttp3.Call;
import okhttp3.Response;

/** What OkHttpRequestUtil hands a request's result to. */
public abstract class ICMPHttpResponseHandler {
    /** Whether the result is dropped when it comes from a server the app no longer points at. */
    public boolean grepUrl = true;
    /** When the request was sent, against OkHttpRequestUtil's cut-off for late results. */
    public long requestStartTime;
    /** Whether a 401 reaches this handler (and clears the session) rather than the common error handling. */
    protected boolean error401;

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(Response response);
}
