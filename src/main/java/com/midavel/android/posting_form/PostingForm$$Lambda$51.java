/*
 * Adapts a PostingForm into an Fn.VoidUnary that sends each received JsonListItem to the form's
 * _lambda$null$43.
 */
package com.midavel.android.posting_form;

import com.midavel.android.lists.JsonListItem;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$$Lambda$51 implements Fn.VoidUnary {
    private final PostingForm arg$1;

    private PostingForm$$Lambda$51(PostingForm form) {
        this.arg$1 = form;
    }

    private static Fn.VoidUnary get$Lambda(PostingForm form) {
        return new PostingForm$$Lambda$51(form);
    }

    public static Fn.VoidUnary lambdaFactory$(PostingForm form) {
        return new PostingForm$$Lambda$51(form);
    }

    @Override
    @LambdaForm$Hidden
    public void apply(Object obj) {
        // The cast runs before the form is reached, so a wrong argument type fails here with
        // ClassCastException and the form's method is never entered.
        this.arg$1._lambda$null$43((JsonListItem) obj);
    }
}
