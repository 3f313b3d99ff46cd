/*
 * Adapts a PostingForm into an Fn.VoidUnary that forwards each received Iterable to the form's
 * _lambda$null$44.
 */
package com.midavel.android.posting_form;

import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$$Lambda$48 implements Fn.VoidUnary {
    private final PostingForm arg$1;

    private PostingForm$$Lambda$48(PostingForm form) {
        this.arg$1 = form;
    }

    private static Fn.VoidUnary get$Lambda(PostingForm form) {
        return new PostingForm$$Lambda$48(form);
    }

    public static Fn.VoidUnary lambdaFactory$(PostingForm form) {
        return new PostingForm$$Lambda$48(form);
    }

    @Override
    @LambdaForm$Hidden
    public void apply(Object obj) {
        // Only the raw Iterable type is checked here and the element types are not, so a mismatch
        // among the elements would surface only when the form's code uses them.
        this.arg$1._lambda$null$44((Iterable) obj);
    }
}
