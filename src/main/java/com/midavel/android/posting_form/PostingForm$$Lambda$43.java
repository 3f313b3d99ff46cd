/*
 * Provides one shared Callable1 that turns each JsonListItem into the result of PostingForm's
 * static _lambda$parseSelectedRecipients$41.
 */
package com.midavel.android.posting_form;

import com.midavel.android.lists.JsonListItem;
import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$$Lambda$43 implements Callable1 {
    /**
     * Nothing is captured, so a single instance serves every caller and lambdaFactory$ returns it
     * each time.
     */
    private static final PostingForm$$Lambda$43 instance = new PostingForm$$Lambda$43();

    private PostingForm$$Lambda$43() {
    }

    public static Callable1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        try {
            return PostingForm._lambda$parseSelectedRecipients$41((JsonListItem) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked Throwable leave unchanged and unwrapped, and the
        // method never returns normally, so its return type only lets callers write throw.
        throw (T) thrown;
    }
}
