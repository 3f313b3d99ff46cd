/*
 * Provides one shared Callable1 that turns an Exception into the value returned by PostingForm's
 * static _lambda$null$35.
 */
package com.midavel.android.posting_form;

import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$$Lambda$60 implements Callable1 {
    /**
     * The wrapper holds no state, so one instance is created when the class loads and returned by
     * every lambdaFactory$ call.
     */
    private static final PostingForm$$Lambda$60 instance = new PostingForm$$Lambda$60();

    private PostingForm$$Lambda$60() {
    }

    public static Callable1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        try {
            return PostingForm._lambda$null$35((Exception) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
