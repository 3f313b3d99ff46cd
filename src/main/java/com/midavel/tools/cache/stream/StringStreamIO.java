/*
 * Singleton StreamIO that reads a whole stream into a String as UTF-8, and writes any object's
 * toString bytes.
 */
package com.midavel.tools.cache.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;

public enum StringStreamIO implements StreamIO {

    INSTANCE;

    @Override
    public Object read(InputStream in) throws IOException {
        StringWriter stringWriter = new StringWriter();
        IOUtils.copy(in, stringWriter, "utf-8");
        stringWriter.close();

        return stringWriter.toString();
    }

    @Override
    public void write(Object obj, OutputStream out) throws IOException {
        // getBytes() uses the platform default charset, while read always decodes as UTF-8.
        out.write(obj.toString().getBytes());
    }
}
