/*
 * Wraps a PostingForm as an argument-free Fn.VoidProcedure: each call() invokes the form's
 * _lambda$onViewCreated$11, and lambdaFactory$ returns a new adapter each time.
 */
package com.midavel.android.posting_form;

import com.midavel.tools.functional.Fn;

final /* synthetic */ class PostingForm$$Lambda$11 implements Fn.VoidProcedure {
    /**
     * Set once at construction, so holding this procedure keeps the form reachable.
     */
    private final PostingForm arg$1;

    private PostingForm$$Lambda$11(PostingForm postingForm) {
        this.arg$1 = postingForm;
    }

    @Override // com.midavel.tools.functional.Fn.VoidProcedure
    public void call() {
        this.arg$1._lambda$onViewCreated$11();
    }

    private static Fn.VoidProcedure get$Lambda(PostingForm postingForm) {
        return new PostingForm$$Lambda$11(postingForm);
    }

    public static Fn.VoidProcedure lambdaFactory$(PostingForm postingForm) {
        return new PostingForm$$Lambda$11(postingForm);
    }
}
