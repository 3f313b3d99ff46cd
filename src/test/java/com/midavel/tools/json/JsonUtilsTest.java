/*
 * Tests the JsonUtils readers over org.json values. The opt readers turn a field into a
 * totallylazy Option, and the curried forms are used with flatMap to read nested fields. The
 * iterators yield keys or indexes and stringify turns array elements into strings. A flexjson
 * deserializer is also checked for reading word-valued booleans.
 */
package com.midavel.tools.json;

import com.googlecode.totallylazy.Option;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * How the JS bridge and the native screens read the JSON the page sends (BitrixMobile,
 * NativeInputModule, ActionPanel, MenuModule, ActionExecutor).
 */
public class JsonUtilsTest {

    @Test
    public void optionalReadsAreNoneOnlyWhenTheFieldIsMissingOrNotOfTheKind() throws Exception {
        JSONObject settings = new JSONObject("{\"attachFile\":{\"maxAttachedFilesCount\":3,\"sendLocalFileMethod\":\"base64\"},"
                + "\"items\":[\"camera\",\"gallery\"],\"okButton\":\"no object\"}");
        Option<JSONObject> attach = JsonUtils.optJson(settings, "attachFile");

        // The single-argument optInt returns a function that attachFile's Option is flatMapped
        // through, so a missing object and a missing field both end as none.
        assertEquals(Option.some(3), attach.flatMap(JsonUtils.optInt("maxAttachedFilesCount")));
        assertEquals(Option.some("base64"), attach.flatMap(JsonUtils.optString("sendLocalFileMethod")));
        assertEquals(Option.none(), attach.flatMap(JsonUtils.optInt("callback")));
        assertEquals(Option.none(), JsonUtils.optString(settings, "action"));
        // okButton holds a string, so reading it as an object gives none rather than failing.
        assertEquals(Option.none(), JsonUtils.optJson(settings, "okButton"));
        // attachFile holds an object, so reading it as an array gives none.
        assertEquals(Option.none(), JsonUtils.optJsonArray(settings, "attachFile"));

        JSONArray items = JsonUtils.optJsonArray(settings, "items").get();
        assertEquals(Option.some("gallery"), JsonUtils.optString(items, 1));
        // Index 2 is past the end of the two-element array, so the read gives none instead of
        // throwing.
        assertEquals(Option.none(), JsonUtils.optString(items, 2));
    }

    @Test
    public void iterationVisitsKeysAndIndexes() throws Exception {
        JSONObject json = new JSONObject().put("modal", "YES").put("unique", "NO");
        // The test expects the keys in the order they were put.
        assertEquals("[modal, unique]", JsonUtils.iterateJson(json).toList().toString());

        JSONArray array = new JSONArray().put("a").put(2).put("c");
        // An array yields its indexes 0 to length-1 rather than its elements.
        assertEquals("[0, 1, 2]", JsonUtils.iterateJson(array).toList().toString());
        assertFalse(JsonUtils.iterateJson(new JSONArray()).iterator().hasNext());
        // The number 2 comes back as the string "2", so mixed arrays flatten to strings.
        assertArrayEquals(new String[]{"a", "2", "c"}, JsonUtils.stringify(array));
    }

    @Test
    public void actionArgumentsReadYesOrTrueAsBooleans() {
        flexjson.JSONDeserializer<Boolean> deserializer = JsonUtils.createYesNoAwareJsonDeserializer();
        // Upper-case and lower-case word forms and a JSON true all read as true. Anything else
        // reads as false, including "NO" and the single letter "Y".
        assertEquals(true, deserializer.deserialize("\"YES\"", Boolean.class));
        assertEquals(true, deserializer.deserialize("\"yes\"", Boolean.class));
        assertEquals(true, deserializer.deserialize("true", Boolean.class));
        assertEquals(false, deserializer.deserialize("\"NO\"", Boolean.class));
        // Only the full words count.
        assertEquals(false, deserializer.deserialize("\"Y\"", Boolean.class));
    }
}
