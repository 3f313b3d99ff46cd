/*
 * Turns a PostingForm into a View.OnClickListener whose onClick passes the clicked view to the
 * form's _lambda$initializeAttachments$27.
 */
package com.midavel.android.posting_form;

import android.view.View;

final /* synthetic */ class PostingForm$$Lambda$34 implements View.OnClickListener {
    /**
     * Set once at construction, so each listener made by lambdaFactory$ is tied to one form.
     */
    private final PostingForm arg$1;

    private PostingForm$$Lambda$34(PostingForm postingForm) {
        this.arg$1 = postingForm;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.arg$1._lambda$initializeAttachments$27(view);
    }

    private static View.OnClickListener get$Lambda(PostingForm postingForm) {
        return new PostingForm$$Lambda$34(postingForm);
    }

    public static View.OnClickListener lambdaFactory$(PostingForm postingForm) {
        return new PostingForm$$Lambda$34(postingForm);
    }
}
