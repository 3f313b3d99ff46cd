/*
 * Adapts one PostingForm into a no-argument Fn.VoidProcedure, so whoever holds it can later run
 * that form's _lambda$chooseRecipients$31 without a reference to the form itself.
 */
package com.midavel.android.posting_form;

import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$$Lambda$38 implements Fn.VoidProcedure {
    private final PostingForm arg$1;

    private PostingForm$$Lambda$38(PostingForm form) {
        this.arg$1 = form;
    }

    private static Fn.VoidProcedure get$Lambda(PostingForm form) {
        return new PostingForm$$Lambda$38(form);
    }

    /**
     * Each call builds a fresh wrapper, and the form captured here is final, so it is never
     * replaced.
     */
    public static Fn.VoidProcedure lambdaFactory$(PostingForm form) {
        return new PostingForm$$Lambda$38(form);
    }

    @Override
    @LambdaForm$Hidden
    public void call() {
        this.arg$1._lambda$chooseRecipients$31();
    }
}
