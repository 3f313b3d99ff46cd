/*
 * Adapts a PostingForm into an Fn.VoidUnary that forwards each received JSONObject to the form's
 * _lambda$chooseMention$46.
 */
package com.midavel.android.posting_form;

import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

import org.json.JSONObject;

final class PostingForm$$Lambda$44 implements Fn.VoidUnary {
    private final PostingForm arg$1;

    private PostingForm$$Lambda$44(PostingForm form) {
        this.arg$1 = form;
    }

    private static Fn.VoidUnary get$Lambda(PostingForm form) {
        return new PostingForm$$Lambda$44(form);
    }

    public static Fn.VoidUnary lambdaFactory$(PostingForm form) {
        return new PostingForm$$Lambda$44(form);
    }

    @Override
    @LambdaForm$Hidden
    public void apply(Object obj) {
        // The cast to JSONObject is checked here, so a wrong argument type throws
        // ClassCastException in this wrapper rather than inside the form.
        this.arg$1._lambda$chooseMention$46((JSONObject) obj);
    }
}
