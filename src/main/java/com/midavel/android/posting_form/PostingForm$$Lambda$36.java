/*
 * View.OnClickListener bound to a PostingForm and one captured View; onClick calls the form's
 * _lambda$initializeAttachments$29 with both the captured view and the clicked one.
 */
package com.midavel.android.posting_form;

import android.view.View;

final /* synthetic */ class PostingForm$$Lambda$36 implements View.OnClickListener {
    private final PostingForm arg$1;
    private final View arg$2;

    private PostingForm$$Lambda$36(PostingForm postingForm, View view) {
        this.arg$1 = postingForm;
        this.arg$2 = view;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // arg$2 is the view fixed at construction and view is the one clicked; they may be
        // different objects.
        this.arg$1._lambda$initializeAttachments$29(this.arg$2, view);
    }

    private static View.OnClickListener get$Lambda(PostingForm postingForm, View view) {
        return new PostingForm$$Lambda$36(postingForm, view);
    }

    public static View.OnClickListener lambdaFactory$(PostingForm postingForm, View view) {
        return new PostingForm$$Lambda$36(postingForm, view);
    }
}
