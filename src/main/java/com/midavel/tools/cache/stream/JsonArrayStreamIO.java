/*
 * Singleton StreamIO for JSONArray values. read first takes the whole stream as UTF-8 text through
 * StringStreamIO and then parses it. write serializes through OrgJsonStringWriter onto a UTF-8
 * writer wrapped around the stream.
 */
package com.midavel.tools.cache.stream;

import com.midavel.tools.json.OrgJsonStringWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONException;

public enum JsonArrayStreamIO implements StreamIO {

    INSTANCE;

    @Override
    public Object read(InputStream in) throws IOException {

        JSONArray json = null;

        try {
            json = new JSONArray((String) StringStreamIO.INSTANCE.read(in));
        }
        catch (JSONException e) {
            // Malformed JSON is only printed here, so read returns null in that case.
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public void write(Object obj, OutputStream out) throws IOException {
        JSONArray jsonArray = (JSONArray) obj;

        Writer streamWriter = new OutputStreamWriter(out, "utf-8");
        OrgJsonStringWriter stringWriter = new OrgJsonStringWriter(streamWriter);

        try {
            stringWriter.write(jsonArray);
        }
        catch (JSONException e) {
            // Wrapped as unchecked because write may declare only IOException.
            throw new RuntimeException(e);
        } finally {
            // Closing the writer flushes its buffered characters and also closes the caller's
            // stream.
            streamWriter.close();
        }
    }
}
