/*
 * Packages a PostingForm and an Fn.Box into a Runnable, so running it later calls the form's
 * _lambda$generateFormData$6 with that box.
 */
package com.midavel.android.posting_form;

import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$$Lambda$5 implements Runnable {
    private final PostingForm arg$1;
    private final Fn.Box arg$2;

    private PostingForm$$Lambda$5(PostingForm form, Fn.Box box) {
        this.arg$1 = form;
        this.arg$2 = box;
    }

    private static Runnable get$Lambda(PostingForm form, Fn.Box box) {
        return new PostingForm$$Lambda$5(form, box);
    }

    public static Runnable lambdaFactory$(PostingForm form, Fn.Box box) {
        return new PostingForm$$Lambda$5(form, box);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // Both values are bound at construction, so every run passes the same box object to the
        // same form.
        this.arg$1._lambda$generateFormData$6(this.arg$2);
    }
}
