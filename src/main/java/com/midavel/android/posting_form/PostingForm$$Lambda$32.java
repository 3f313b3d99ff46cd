/*
 * RxJava Action1 bound to a PostingForm: each Configuration it receives is cast and passed to the
 * form's _lambda$onViewCreated$23.
 */
package com.midavel.android.posting_form;

import android.content.res.Configuration;

import rx.functions.Action1;

final /* synthetic */ class PostingForm$$Lambda$32 implements Action1 {
    private final PostingForm arg$1;

    private PostingForm$$Lambda$32(PostingForm postingForm) {
        this.arg$1 = postingForm;
    }

    @Override // rx.functions.Action1
    public void call(Object obj) {
        // Runs once per call with a Configuration; any other item type throws ClassCastException.
        this.arg$1._lambda$onViewCreated$23((Configuration) obj);
    }

    private static Action1 get$Lambda(PostingForm postingForm) {
        return new PostingForm$$Lambda$32(postingForm);
    }

    public static Action1 lambdaFactory$(PostingForm postingForm) {
        return new PostingForm$$Lambda$32(postingForm);
    }
}
