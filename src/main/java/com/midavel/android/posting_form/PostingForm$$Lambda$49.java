/*
 * Provides one shared RxJava Action1 that passes each emitted ListFragmentView to PostingForm's
 * static _lambda$null$45.
 */
package com.midavel.android.posting_form;

import com.midavel.android.lists.ListFragmentView;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class PostingForm$$Lambda$49 implements Action1 {
    /**
     * Because it captures no state, the wrapper is created once, and lambdaFactory$ hands out that
     * same instance every time.
     */
    private static final PostingForm$$Lambda$49 instance = new PostingForm$$Lambda$49();

    private PostingForm$$Lambda$49() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        PostingForm._lambda$null$45((ListFragmentView) obj);
    }
}
