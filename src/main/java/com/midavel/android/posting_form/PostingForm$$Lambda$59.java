/*
 * Provides a Callable1 that maps an Iterable to whatever the captured PostingForm's
 * parseSelectedRecipients returns for it.
 */
package com.midavel.android.posting_form;

import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$$Lambda$59 implements Callable1 {
    private final PostingForm arg$1;

    private PostingForm$$Lambda$59(PostingForm form) {
        this.arg$1 = form;
    }

    private static Callable1 get$Lambda(PostingForm form) {
        return new PostingForm$$Lambda$59(form);
    }

    public static Callable1 lambdaFactory$(PostingForm form) {
        return new PostingForm$$Lambda$59(form);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        // The form is captured, so every call goes through the same PostingForm instance, and a
        // non-Iterable argument throws ClassCastException.
        return this.arg$1.parseSelectedRecipients((Iterable) obj);
    }
}
