/*
 * Appends a JSONObject to a JSONArray and returns that same array, since JSONArray.put returns it.
 * The result can therefore be fed back as the first argument of the next call, acting as a running
 * accumulator.
 */
package com.midavel.android.posting_form;

import com.googlecode.totallylazy.Callable2;

import java.lang.invoke.LambdaForm$Hidden;

import org.json.JSONArray;
import org.json.JSONObject;

final class PostingForm$$Lambda$67 implements Callable2 {
    private static final PostingForm$$Lambda$67 instance = new PostingForm$$Lambda$67();

    private PostingForm$$Lambda$67() {
    }

    public static Callable2 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object array, Object item) {
        return ((JSONArray) array).put((JSONObject) item);
    }
}
