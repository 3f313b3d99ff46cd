/*
 * Turns a PostingForm into a View.OnClickListener that sends each clicked view to the form's
 * _lambda$onViewCreated$21; a new listener is made per lambdaFactory$ call.
 */
package com.midavel.android.posting_form;

import android.view.View;

final /* synthetic */ class PostingForm$$Lambda$28 implements View.OnClickListener {
    private final PostingForm arg$1;

    private PostingForm$$Lambda$28(PostingForm postingForm) {
        this.arg$1 = postingForm;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The view argument is the one clicked, passed on unchanged.
        this.arg$1._lambda$onViewCreated$21(view);
    }

    private static View.OnClickListener get$Lambda(PostingForm postingForm) {
        return new PostingForm$$Lambda$28(postingForm);
    }

    public static View.OnClickListener lambdaFactory$(PostingForm postingForm) {
        return new PostingForm$$Lambda$28(postingForm);
    }
}
