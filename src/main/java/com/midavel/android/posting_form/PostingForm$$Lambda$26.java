/*
 * Fn.VoidUnary bound to a PostingForm and an ImageView: apply casts its argument to String and
 * calls the form's _lambda$onViewCreated$20 with the image view first and the string second.
 */
package com.midavel.android.posting_form;

import android.widget.ImageView;

import com.midavel.tools.functional.Fn;

final /* synthetic */ class PostingForm$$Lambda$26 implements Fn.VoidUnary {
    private final PostingForm arg$1;
    /**
     * Captured together with the form at construction, so every apply targets this same ImageView.
     */
    private final ImageView arg$2;

    private PostingForm$$Lambda$26(PostingForm postingForm, ImageView imageView) {
        this.arg$1 = postingForm;
        this.arg$2 = imageView;
    }

    @Override // com.midavel.tools.functional.Fn.VoidUnary
    public void apply(Object obj) {
        this.arg$1._lambda$onViewCreated$20(this.arg$2, (String) obj);
    }

    private static Fn.VoidUnary get$Lambda(PostingForm postingForm, ImageView imageView) {
        return new PostingForm$$Lambda$26(postingForm, imageView);
    }

    public static Fn.VoidUnary lambdaFactory$(PostingForm postingForm, ImageView imageView) {
        return new PostingForm$$Lambda$26(postingForm, imageView);
    }
}
