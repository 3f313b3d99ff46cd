/*
 * Turns a PostingForm into a View.OnFocusChangeListener that forwards the view and its new focus
 * state to the form's _lambda$onViewCreated$13.
 */
package com.midavel.android.posting_form;

import android.view.View;

final /* synthetic */ class PostingForm$$Lambda$13 implements View.OnFocusChangeListener {
    private final PostingForm arg$1;

    private PostingForm$$Lambda$13(PostingForm postingForm) {
        this.arg$1 = postingForm;
    }

    @Override // android.view.View.OnFocusChangeListener
    public void onFocusChange(View view, boolean z) {
        // z is true when the view gained focus and false when it lost it.
        this.arg$1._lambda$onViewCreated$13(view, z);
    }

    private static View.OnFocusChangeListener get$Lambda(PostingForm postingForm) {
        return new PostingForm$$Lambda$13(postingForm);
    }

    public static View.OnFocusChangeListener lambdaFactory$(PostingForm postingForm) {
        return new PostingForm$$Lambda$13(postingForm);
    }
}
