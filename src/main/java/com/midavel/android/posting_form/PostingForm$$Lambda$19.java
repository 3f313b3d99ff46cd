/*
 * Stateless Callable1 that casts its argument to JSONObject and returns what the static
 * PostingForm._lambda$onViewCreated$16 gives for it; one shared instance serves every caller.
 */
package com.midavel.android.posting_form;

import com.googlecode.totallylazy.Callable1;

import org.json.JSONObject;

final /* synthetic */ class PostingForm$$Lambda$19 implements Callable1 {
    private static final PostingForm$$Lambda$19 instance = new PostingForm$$Lambda$19();

    private PostingForm$$Lambda$19() {
    }

    @Override // com.googlecode.totallylazy.Callable1
    public Object call(Object obj) {
        // Any Throwable from the call, checked or not, propagates unwrapped through rethrow$,
        // which never returns.
        try {
            return PostingForm._lambda$onViewCreated$16((JSONObject) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static Callable1 lambdaFactory$() {
        return instance;
    }
}
