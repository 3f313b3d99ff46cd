/*
 * Holds one navigation page descriptor and turns it into a JSON object. The constructor normalises
 * every input, so toJson always emits all five keys: the data parsed into an object, the listeners
 * as an array, and the three identifiers as strings.
 */
package com.midavel.android.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSNavigationPage {

    private final JSONObject    data;
    private final JSONArray listeners;
    private final String pageId;
    private final String uniqueCode;
    private final String url;

    public JSNavigationPage(String data, ArrayList<String> listeners, String pageId, String uniqueCode, String url) {
        // Malformed data JSON is replaced by an empty object instead of failing construction.
        this.data = createData(data);
        this.listeners = createListeners(listeners);
        // Null identifiers become empty strings, so the JSON always carries string values for
        // these keys.
        this.pageId = createAnyString(pageId);
        this.uniqueCode = createAnyString(uniqueCode);
        this.url = createAnyString(url);
    }

    public JSONObject toJson() {
        JSONObject jsObject = new JSONObject();
        try {
            jsObject.put(KEY_DATA, data);
            jsObject.put(KEY_LISTENERS, listeners);
            jsObject.put(KEY_PAGE_ID, pageId);
            jsObject.put(KEY_UNIQUE_CODE, uniqueCode);
            jsObject.put(KEY_URL, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObject;
    }

    private JSONObject createData(String data) {
        JSONObject object;
        try{
            object = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            object = new JSONObject();
        }
        return object;
    }

    private JSONArray createListeners(ArrayList<String> listeners) {
        // The array keeps the list's order, and each listener stays a plain string.
        return new JSONArray (listeners);
    }

    private String createAnyString(String any) {
        return any == null ? "" : any;
    }

    private static final String KEY_DATA = "data";
    private static final String KEY_LISTENERS = "listeners";
    private static final String KEY_PAGE_ID = "pageId";
    private static final String KEY_UNIQUE_CODE = "uniqueCode";
    private static final String KEY_URL = "url";

}
