/*
 * Singleton StreamIO for JSONObject values. It parses text that StringStreamIO reads as UTF-8, and
 * writes through OrgJsonStringWriter onto a UTF-8 writer over the stream.
 */
package com.midavel.tools.cache.stream;

import com.midavel.tools.json.OrgJsonStringWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public enum JsonStreamIO implements StreamIO {

    INSTANCE;

    @Override
    public Object read(InputStream in) throws IOException {

        JSONObject json = null;

        try {
            json = new JSONObject((String) StringStreamIO.INSTANCE.read(in));
        }
        catch (JSONException e) {
            // A parse failure is only printed, so read then returns null instead of throwing.
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public void write(Object obj, OutputStream out) throws IOException {
        JSONObject jsonObject = (JSONObject) obj;

        Writer streamWriter = new OutputStreamWriter(out, "utf-8");
        OrgJsonStringWriter stringWriter = new OrgJsonStringWriter(streamWriter);

        try {
            stringWriter.write(jsonObject);
        }
        catch (JSONException e) {
            // Rethrown unchecked, since the StreamIO write signature allows only IOException.
            throw new RuntimeException(e);
        } finally {
            // Runs even when serialization fails; closing flushes pending characters and closes
            // the underlying stream.
            streamWriter.close();
        }
    }
}
