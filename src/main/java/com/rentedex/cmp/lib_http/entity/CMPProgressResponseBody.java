/*
 * Wraps another response body and sends every read through a forwarding source. That source adds
 * up the bytes and calls the listener after each read, including the final read that returns -1.
 * The content type and length come straight from the wrapped body.
 */
package com.rentedex.cmp.lib_http.entity;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/** A response body that reports how much of it has been read. */
public class CMPProgressResponseBody extends ResponseBody {
    private final ResponseBody body;
    private final CMPProgressListener listener;
    private BufferedSource source;

    public CMPProgressResponseBody(ResponseBody body, CMPProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and cached, so every caller reads through the same counting source and the
        // running total is never restarted.
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                long total;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // A read of -1 marks the end and adds nothing; reads of 8192, 1808 and -1
                    // report 8192, 10000 and 10000, and only the last has done set to true.
                    total += read == -1 ? 0 : read;
                    // The listener's return value is not used on this path, and the total passed
                    // is the wrapped body's length, which is -1 when that length is unknown.
                    listener.update(total, body.contentLength(), read == -1);
                    return read;
                }
            });
        }
        return source;
    }
}
