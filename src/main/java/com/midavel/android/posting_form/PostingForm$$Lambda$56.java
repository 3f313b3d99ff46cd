/*
 * Provides a Callable1 that applies PostingForm's static _lambda$null$33 to one captured
 * JSONObject and each String it receives.
 */
package com.midavel.android.posting_form;

import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

import org.json.JSONObject;

final class PostingForm$$Lambda$56 implements Callable1 {
    private final JSONObject arg$1;

    private PostingForm$$Lambda$56(JSONObject jsonObject) {
        this.arg$1 = jsonObject;
    }

    private static Callable1 get$Lambda(JSONObject jsonObject) {
        return new PostingForm$$Lambda$56(jsonObject);
    }

    public static Callable1 lambdaFactory$(JSONObject jsonObject) {
        return new PostingForm$$Lambda$56(jsonObject);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        try {
            // This works like the _lambda$null$32 wrapper but calls _lambda$null$33. The
            // JSONObject is fixed per instance, so mapping several strings passes the same object
            // each time.
            return PostingForm._lambda$null$33(this.arg$1, (String) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Any Throwable caught above leaves here unchanged and is never wrapped in another
        // exception.
        throw (T) thrown;
    }
}
