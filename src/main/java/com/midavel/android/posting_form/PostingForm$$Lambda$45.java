/*
 * Provides an RxJava Func1 that tests each emitted Page against one Page captured at construction,
 * returning Boolean true on a match.
 */
package com.midavel.android.posting_form;

import com.midavel.android.navigation.Page;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class PostingForm$$Lambda$45 implements Func1 {
    private final Page arg$1;

    private PostingForm$$Lambda$45(Page page) {
        this.arg$1 = page;
    }

    private static Func1 get$Lambda(Page page) {
        return new PostingForm$$Lambda$45(page);
    }

    public static Func1 lambdaFactory$(Page page) {
        return new PostingForm$$Lambda$45(page);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        // Equality is decided by the captured page's equals, so arg$1 must not be null. The result
        // is boxed because Func1 returns Object.
        return Boolean.valueOf(this.arg$1.equals((Page) obj));
    }
}
