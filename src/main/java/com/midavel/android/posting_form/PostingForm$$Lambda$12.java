/*
 * Turns a PostingForm into a View.OnTouchListener that hands every touch event, together with its
 * view, to the form's _lambda$onViewCreated$12.
 */
package com.midavel.android.posting_form;

import android.view.MotionEvent;
import android.view.View;

final /* synthetic */ class PostingForm$$Lambda$12 implements View.OnTouchListener {
    private final PostingForm arg$1;

    private PostingForm$$Lambda$12(PostingForm postingForm) {
        this.arg$1 = postingForm;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The form's boolean is returned as is; under the Android listener contract, true marks
        // the event as consumed.
        return this.arg$1._lambda$onViewCreated$12(view, motionEvent);
    }

    private static View.OnTouchListener get$Lambda(PostingForm postingForm) {
        return new PostingForm$$Lambda$12(postingForm);
    }

    public static View.OnTouchListener lambdaFactory$(PostingForm postingForm) {
        return new PostingForm$$Lambda$12(postingForm);
    }
}
