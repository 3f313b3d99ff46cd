/*
 * Provides an RxJava Action1 that delivers each emitted ListData to the captured PostingForm's
 * _lambda$null$34.
 */
package com.midavel.android.posting_form;

import com.midavel.android.lists.ListData;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class PostingForm$$Lambda$57 implements Action1 {
    private final PostingForm arg$1;

    private PostingForm$$Lambda$57(PostingForm form) {
        this.arg$1 = form;
    }

    private static Action1 get$Lambda(PostingForm form) {
        return new PostingForm$$Lambda$57(form);
    }

    public static Action1 lambdaFactory$(PostingForm form) {
        return new PostingForm$$Lambda$57(form);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        // The emitted value is cast to ListData, so a stream of another type fails with
        // ClassCastException at this point.
        this.arg$1._lambda$null$34((ListData) obj);
    }
}
