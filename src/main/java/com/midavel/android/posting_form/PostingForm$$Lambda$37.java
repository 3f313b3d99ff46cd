/*
 * Callable bound to a PostingForm whose call returns the result of the form's
 * _lambda$showKeyboard$30; a new instance is built on each lambdaFactory$ call.
 */
package com.midavel.android.posting_form;

import java.util.concurrent.Callable;

final /* synthetic */ class PostingForm$$Lambda$37 implements Callable {
    private final PostingForm arg$1;

    private PostingForm$$Lambda$37(PostingForm postingForm) {
        this.arg$1 = postingForm;
    }

    @Override // java.util.concurrent.Callable
    public Object call() {
        // Anything the form throws, checked or not, leaves call unchanged via rethrow$, which
        // always throws and never returns normally.
        try {
            return this.arg$1._lambda$showKeyboard$30();
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static Callable get$Lambda(PostingForm postingForm) {
        return new PostingForm$$Lambda$37(postingForm);
    }

    public static Callable lambdaFactory$(PostingForm postingForm) {
        return new PostingForm$$Lambda$37(postingForm);
    }
}
