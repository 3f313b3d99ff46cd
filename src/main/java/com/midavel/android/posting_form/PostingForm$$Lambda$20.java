/*
 * Turns a PostingForm into a View.OnClickListener that passes each clicked view to the form's
 * _lambda$onViewCreated$17.
 */
package com.midavel.android.posting_form;

import android.view.View;

final /* synthetic */ class PostingForm$$Lambda$20 implements View.OnClickListener {
    private final PostingForm arg$1;

    private PostingForm$$Lambda$20(PostingForm postingForm) {
        this.arg$1 = postingForm;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Every click reaches the form; nothing here filters repeats or checks the view.
        this.arg$1._lambda$onViewCreated$17(view);
    }

    private static View.OnClickListener get$Lambda(PostingForm postingForm) {
        return new PostingForm$$Lambda$20(postingForm);
    }

    public static View.OnClickListener lambdaFactory$(PostingForm postingForm) {
        return new PostingForm$$Lambda$20(postingForm);
    }
}
