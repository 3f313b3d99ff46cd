/*
 * Wraps a PostingForm as an Fn.VoidUnary whose apply forwards one JSONObject to the form's
 * _lambda$onViewCreated$10; lambdaFactory$ builds a new adapter on each call.
 */
package com.midavel.android.posting_form;

import com.midavel.tools.functional.Fn;

import org.json.JSONObject;

final /* synthetic */ class PostingForm$$Lambda$10 implements Fn.VoidUnary {
    private final PostingForm arg$1;

    private PostingForm$$Lambda$10(PostingForm postingForm) {
        this.arg$1 = postingForm;
    }

    @Override // com.midavel.tools.functional.Fn.VoidUnary
    public void apply(Object obj) {
        // A null argument passes the cast unchanged; any other non-JSONObject value throws
        // ClassCastException here.
        this.arg$1._lambda$onViewCreated$10((JSONObject) obj);
    }

    private static Fn.VoidUnary get$Lambda(PostingForm postingForm) {
        return new PostingForm$$Lambda$10(postingForm);
    }

    public static Fn.VoidUnary lambdaFactory$(PostingForm postingForm) {
        return new PostingForm$$Lambda$10(postingForm);
    }
}
