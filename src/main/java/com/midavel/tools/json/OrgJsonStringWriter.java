/*
 * Streams an org.json tree to a Writer. The two write overloads emit brackets, keys and
 * separators, and writeValue sends each nested object or array back into them recursively, so a
 * depth-first walk produces the text directly on the writer.
 */
package com.midavel.tools.json;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes an org.json object or array to a Writer piece by piece, without building the whole text
 * first. The output is the same as the object's toString().
 */
public class OrgJsonStringWriter {
    private final Writer writer;

    public OrgJsonStringWriter(Writer writer) {
        this.writer = writer;
    }

    public void write(JSONObject json) throws IOException, JSONException {
        writer.write('{');

        // Keys come out in the order that keys() iterates, which is the same order toString()
        // uses.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            writer.write(JSONObject.quote(key));
            writer.write(':');
            writeValue(json.opt(key));

            // The comma is written only when another key follows, so there is no trailing comma
            // and an empty object gives "{}".
            if (keys.hasNext()) {
                writer.write(',');
            }
        }

        writer.write('}');
    }

    public void write(JSONArray json) throws IOException, JSONException {
        writer.write('[');

        for (int i = 0; i < json.length(); i++) {
            if (i > 0) {
                writer.write(',');
            }
            writeValue(json.opt(i));
        }

        writer.write(']');
    }

    private void writeValue(Object value) throws IOException, JSONException {
        if (value instanceof JSONObject) {
            write((JSONObject) value);
        } else if (value instanceof JSONArray) {
            write((JSONArray) value);
        } else if (value == null || value instanceof Boolean || value == JSONObject.NULL) {
            writer.write(String.valueOf(value));
        } else if (value instanceof Number) {
            // Throws JSONException for NaN and infinities, as toString() does.
            writer.write(JSONObject.numberToString((Number) value));
        } else {
            // Strings, and any other value, go through quote, which adds the quotes and escapes
            // special characters.
            writer.write(JSONObject.quote(value.toString()));
        }
    }
}
