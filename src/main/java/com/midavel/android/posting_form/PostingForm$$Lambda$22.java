/*
 * Adapts a PostingForm to Callable1: call casts its argument to JSONObject and returns the form's
 * _lambda$onViewCreated$19 result for it. Each lambdaFactory$ call binds a new instance to one
 * form.
 */
package com.midavel.android.posting_form;

import com.googlecode.totallylazy.Callable1;

import org.json.JSONObject;

final /* synthetic */ class PostingForm$$Lambda$22 implements Callable1 {
    private final PostingForm arg$1;

    private PostingForm$$Lambda$22(PostingForm postingForm) {
        this.arg$1 = postingForm;
    }

    @Override // com.googlecode.totallylazy.Callable1
    public Object call(Object obj) {
        // Checked exceptions from the form escape unwrapped through rethrow$, so callers of call
        // can see them even though no throws clause names them.
        try {
            return this.arg$1._lambda$onViewCreated$19((JSONObject) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static Callable1 get$Lambda(PostingForm postingForm) {
        return new PostingForm$$Lambda$22(postingForm);
    }

    public static Callable1 lambdaFactory$(PostingForm postingForm) {
        return new PostingForm$$Lambda$22(postingForm);
    }
}
