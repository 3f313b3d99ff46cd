/*
 * Error handler that prints the stack trace of the value it receives.
 */
package com.midavel.android.posting_form;

import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$$Lambda$7 implements Fn.VoidUnary {
    private static final PostingForm$$Lambda$7 instance = new PostingForm$$Lambda$7();

    private PostingForm$$Lambda$7() {
    }

    public static Fn.VoidUnary lambdaFactory$() {
        return instance;
    }

    /**
     * The argument is cast to Throwable, so any other type raises ClassCastException and null
     * raises NullPointerException.
     */
    @Override
    @LambdaForm$Hidden
    public void apply(Object error) {
        ((Throwable) error).printStackTrace();
    }
}
