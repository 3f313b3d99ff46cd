/*
 * Packages an Fn.VoidUnary and an Fn.Box into a Runnable that, when run, passes both to
 * PostingForm's static _lambda$generateFormData$7.
 */
package com.midavel.android.posting_form;

import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$$Lambda$6 implements Runnable {
    private final Fn.VoidUnary arg$1;
    private final Fn.Box arg$2;

    private PostingForm$$Lambda$6(Fn.VoidUnary voidUnary, Fn.Box box) {
        this.arg$1 = voidUnary;
        this.arg$2 = box;
    }

    private static Runnable get$Lambda(Fn.VoidUnary voidUnary, Fn.Box box) {
        return new PostingForm$$Lambda$6(voidUnary, box);
    }

    public static Runnable lambdaFactory$(Fn.VoidUnary voidUnary, Fn.Box box) {
        return new PostingForm$$Lambda$6(voidUnary, box);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // No PostingForm instance is held, so the static method is given just the captured unary
        // and box, the same pair on every run.
        PostingForm._lambda$generateFormData$7(this.arg$1, this.arg$2);
    }
}
