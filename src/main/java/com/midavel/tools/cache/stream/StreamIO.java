/*
 * Contract for one stored type's serializer: read must rebuild from the stream whatever write put
 * there, and both may fail with IOException.
 */
package com.midavel.tools.cache.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes objects of one type from and to a stream, for the streaming cache storages.
 */
public interface StreamIO {
    Object read(InputStream in) throws IOException;

    void write(Object obj, OutputStream out) throws IOException;
}
