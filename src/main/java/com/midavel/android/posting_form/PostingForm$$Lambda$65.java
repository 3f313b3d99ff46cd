/*
 * Click listener bound to a form and to a view chosen when it is created. On each click it passes
 * both the stored view and the clicked view to the form's _lambda$null$9.
 */
package com.midavel.android.posting_form;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$$Lambda$65 implements View.OnClickListener {
    private final PostingForm arg$1;
    private final View arg$2;

    private PostingForm$$Lambda$65(PostingForm postingForm, View view) {
        this.arg$1 = postingForm;
        // The stored view is fixed at creation and can differ from the view handed to onClick.
        this.arg$2 = view;
    }

    private static View.OnClickListener get$Lambda(PostingForm postingForm, View view) {
        return new PostingForm$$Lambda$65(postingForm, view);
    }

    public static View.OnClickListener lambdaFactory$(PostingForm postingForm, View view) {
        return new PostingForm$$Lambda$65(postingForm, view);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        this.arg$1._lambda$null$9(this.arg$2, view);
    }
}
