/*
 * Provides a Callable1 that pairs one captured JSONObject with each String it receives and returns
 * what PostingForm's static _lambda$null$42 computes from the two.
 */
package com.midavel.android.posting_form;

import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

import org.json.JSONObject;

final class PostingForm$$Lambda$47 implements Callable1 {
    private final JSONObject arg$1;

    private PostingForm$$Lambda$47(JSONObject jsonObject) {
        this.arg$1 = jsonObject;
    }

    private static Callable1 get$Lambda(JSONObject jsonObject) {
        return new PostingForm$$Lambda$47(jsonObject);
    }

    public static Callable1 lambdaFactory$(JSONObject jsonObject) {
        return new PostingForm$$Lambda$47(jsonObject);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        try {
            // The JSONObject is fixed per wrapper while the String varies per call, so mapping
            // several strings reuses the same object.
            return PostingForm._lambda$null$42(this.arg$1, (String) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Because T is inferred as an unchecked type at the throw site, this cast lets checked
        // exceptions pass through untouched, and the method never returns.
        throw (T) thrown;
    }
}
