/*
 * Provides a Callable1 that combines one captured JSONObject with each String it receives and
 * returns the result of PostingForm's static _lambda$null$32.
 */
package com.midavel.android.posting_form;

import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

import org.json.JSONObject;

final class PostingForm$$Lambda$55 implements Callable1 {
    private final JSONObject arg$1;

    private PostingForm$$Lambda$55(JSONObject jsonObject) {
        this.arg$1 = jsonObject;
    }

    private static Callable1 get$Lambda(JSONObject jsonObject) {
        return new PostingForm$$Lambda$55(jsonObject);
    }

    public static Callable1 lambdaFactory$(JSONObject jsonObject) {
        return new PostingForm$$Lambda$55(jsonObject);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        try {
            // A non-String argument fails the cast with ClassCastException, which is caught by
            // this block and rethrown as the same object.
            return PostingForm._lambda$null$32(this.arg$1, (String) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked, so the Throwable is thrown as is and the method never
        // returns.
        throw (T) thrown;
    }
}
