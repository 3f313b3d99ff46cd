/*
 * Provides an RxJava Action1 that passes each emitted Page to the captured PostingForm's
 * _lambda$hideInputBlockerOnPageRemove$47.
 */
package com.midavel.android.posting_form;

import com.midavel.android.navigation.Page;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class PostingForm$$Lambda$46 implements Action1 {
    private final PostingForm arg$1;

    private PostingForm$$Lambda$46(PostingForm form) {
        this.arg$1 = form;
    }

    private static Action1 get$Lambda(PostingForm form) {
        return new PostingForm$$Lambda$46(form);
    }

    public static Action1 lambdaFactory$(PostingForm form) {
        return new PostingForm$$Lambda$46(form);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        // The emitted value is cast to Page here, so a stream carrying another type fails with
        // ClassCastException before reaching the form.
        this.arg$1._lambda$hideInputBlockerOnPageRemove$47((Page) obj);
    }
}
