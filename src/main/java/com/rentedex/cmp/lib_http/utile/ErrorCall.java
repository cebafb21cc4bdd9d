package com.rentedex.cmp.lib_http.utile;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okio.Timeout;

/** The call handed to a handler when a request could not even be built (a malformed URL): it carries the tag. */
class ErrorCall implements Call {
    private final Request request;
    private boolean canceled;

    ErrorCall(String tag) {
        request = new Request.Builder().url("http://localhost/").tag(tag).build();
    }

    @Override public Request request() { return request; }
    @Override public Response execute() throws IOException { throw new IOException("invalid request"); }
    @Override public void enqueue(Callback responseCallback) { responseCallback.onFailure(this, new IOException("invalid request")); }
    @Override public void cancel() { canceled = true; }
    @Override public boolean isExecuted() { return true; }
    @Override public boolean isCanceled() { return canceled; }
    @Override public Timeout timeout() { return Timeout.NONE; }
    @Override public Call clone() { return new ErrorCall((String) request.tag()); }
}
