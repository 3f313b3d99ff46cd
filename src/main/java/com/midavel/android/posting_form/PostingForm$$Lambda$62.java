/*
 * Provides a Callable1 that maps an Integer index to the JSONObject at that position in a
 * JSONArray captured at construction.
 */
package com.midavel.android.posting_form;

import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

import org.json.JSONArray;
import org.json.JSONException;

final class PostingForm$$Lambda$62 implements Callable1 {
    private final JSONArray arg$1;

    private PostingForm$$Lambda$62(JSONArray jsonArray) {
        this.arg$1 = jsonArray;
    }

    private static Callable1 get$Lambda(JSONArray jsonArray) {
        return new PostingForm$$Lambda$62(jsonArray);
    }

    public static Callable1 lambdaFactory$(JSONArray jsonArray) {
        return new PostingForm$$Lambda$62(jsonArray);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) throws JSONException {
        // Example: for an array of three objects, index 2 returns the last one, while index 3, or
        // an element that is not an object, throws JSONException. A null index throws
        // NullPointerException on unboxing.
        return this.arg$1.getJSONObject(((Integer) obj).intValue());
    }
}
