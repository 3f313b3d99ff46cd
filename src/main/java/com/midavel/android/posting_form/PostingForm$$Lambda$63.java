/*
 * Wraps a captured string in a one-argument callback. The callback casts its input to JSONObject,
 * passes both to PostingForm._lambda$null$24 and returns that method's result.
 */
package com.midavel.android.posting_form;

import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

import org.json.JSONObject;

final class PostingForm$$Lambda$63 implements Callable1 {
    private final String text;

    private PostingForm$$Lambda$63(String text) {
        this.text = text;
    }

    private static Callable1 get$Lambda(String text) {
        return new PostingForm$$Lambda$63(text);
    }

    /**
     * Each call builds a new instance, so each callback keeps its own string.
     */
    public static Callable1 lambdaFactory$(String text) {
        return new PostingForm$$Lambda$63(text);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object json) {
        try {
            return PostingForm._lambda$null$24(this.text, (JSONObject) json);
        } catch (Throwable undeclared) {
            // rethrow$ never returns normally, so this throw only ends call. The original
            // throwable, checked or not, reaches the caller unwrapped.
            throw rethrow$(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
