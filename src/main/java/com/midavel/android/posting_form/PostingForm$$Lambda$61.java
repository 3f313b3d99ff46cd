/*
 * Provides a Callable1 that pairs one captured String with each JSONArray it receives and returns
 * PostingForm's static _lambda$null$25 result for the two.
 */
package com.midavel.android.posting_form;

import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

import org.json.JSONArray;

final class PostingForm$$Lambda$61 implements Callable1 {
    private final String arg$1;

    private PostingForm$$Lambda$61(String str) {
        this.arg$1 = str;
    }

    private static Callable1 get$Lambda(String str) {
        return new PostingForm$$Lambda$61(str);
    }

    public static Callable1 lambdaFactory$(String str) {
        return new PostingForm$$Lambda$61(str);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        try {
            // The String is fixed per instance and the argument must be a JSONArray. Any Throwable
            // from the cast or the static method is rethrown unchanged, so checked exceptions are
            // not wrapped.
            return PostingForm._lambda$null$25(this.arg$1, (JSONArray) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
