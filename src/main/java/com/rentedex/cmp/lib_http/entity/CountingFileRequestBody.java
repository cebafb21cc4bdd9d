/*
 * Streams a file into the request in chunks of at most 8192 bytes and flushes after each chunk.
 * After every chunk it calls the listener with the bytes written, the file length and whether the
 * two match. If the listener returns false, the write stops with an IOException.
 */
package com.rentedex.cmp.lib_http.entity;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/** A file upload body that reports its progress as it is written. */
public class CountingFileRequestBody extends RequestBody {
    private static final int SEGMENT = 8192;
    private final File file;
    private final String contentType;
    private final CMPProgressListener listener;

    public CountingFileRequestBody(File file, String contentType, CMPProgressListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        // MediaType.parse returns null for a string it cannot parse, so the body then has no
        // content type.
        return MediaType.parse(contentType);
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The file length is read once before streaming, and done is reported only when the bytes
        // written equal it.
        long total = contentLength();
        long written = 0;
        try (Source source = Okio.source(file)) {
            for (long read; (read = source.read(sink.buffer(), SEGMENT)) != -1; ) {
                written += read;
                // Flushing every chunk makes the reported count follow what has been handed on
                // from the sink, not what still sits in its buffer.
                sink.flush();
                // A null listener gets no progress reports, and the upload then cannot be canceled
                // from here.
                if (listener != null && !listener.update(written, total, written == total)) {
                    throw new IOException("Canceled");
                }
            }
        }
    }
}
