/*
 * Adapts a PostingForm into an Fn.VoidUnary that forwards each received JSONObject to the form's
 * _lambda$chooseRecipients$37.
 */
package com.midavel.android.posting_form;

import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

import org.json.JSONObject;

final class PostingForm$$Lambda$39 implements Fn.VoidUnary {
    private final PostingForm arg$1;

    private PostingForm$$Lambda$39(PostingForm form) {
        this.arg$1 = form;
    }

    private static Fn.VoidUnary get$Lambda(PostingForm form) {
        return new PostingForm$$Lambda$39(form);
    }

    public static Fn.VoidUnary lambdaFactory$(PostingForm form) {
        return new PostingForm$$Lambda$39(form);
    }

    @Override
    @LambdaForm$Hidden
    public void apply(Object obj) {
        // The argument is cast to JSONObject before the call, so passing any other type fails with
        // ClassCastException, while a null passes the cast and reaches the form as null.
        this.arg$1._lambda$chooseRecipients$37((JSONObject) obj);
    }
}
