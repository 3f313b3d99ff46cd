/*
 * Adapts a PostingForm into an Fn.VoidUnary that passes each received Iterable to the form's
 * _lambda$null$36.
 */
package com.midavel.android.posting_form;

import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$$Lambda$58 implements Fn.VoidUnary {
    private final PostingForm arg$1;

    private PostingForm$$Lambda$58(PostingForm form) {
        this.arg$1 = form;
    }

    private static Fn.VoidUnary get$Lambda(PostingForm form) {
        return new PostingForm$$Lambda$58(form);
    }

    public static Fn.VoidUnary lambdaFactory$(PostingForm form) {
        return new PostingForm$$Lambda$58(form);
    }

    @Override
    @LambdaForm$Hidden
    public void apply(Object obj) {
        // This cast checks only the Iterable type and leaves the elements to the form's method.
        this.arg$1._lambda$null$36((Iterable) obj);
    }
}
