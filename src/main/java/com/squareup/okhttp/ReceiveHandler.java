package com.squareup.okhttp;

import java.io.IOException;

import unnamed.DataChunk;
import unnamed.ResponseHeaders;

/**
 * Receives the response headers and the response data.
 */
public interface ReceiveHandler {
    /**
     * One overload of a takes the headers; the others take a DataChunk and may throw IOException.
     */
    void a(ResponseHeaders responseHeaders);

    void a(DataChunk newData) throws IOException;

    void b(DataChunk newData) throws IOException;
}
