/*
 * Adapts a PostingForm into an Fn.VoidUnary that hands each received JsonListItem to the form's
 * _lambda$selectExistingRecipients$40, casting the untyped argument first.
 */
package com.midavel.android.posting_form;

import com.midavel.android.lists.JsonListItem;
import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$$Lambda$41 implements Fn.VoidUnary {
    private final PostingForm arg$1;

    private PostingForm$$Lambda$41(PostingForm form) {
        this.arg$1 = form;
    }

    private static Fn.VoidUnary get$Lambda(PostingForm form) {
        return new PostingForm$$Lambda$41(form);
    }

    public static Fn.VoidUnary lambdaFactory$(PostingForm form) {
        return new PostingForm$$Lambda$41(form);
    }

    @Override
    @LambdaForm$Hidden
    public void apply(Object obj) {
        // An argument that is not a JsonListItem fails here with ClassCastException before the
        // form is reached.
        this.arg$1._lambda$selectExistingRecipients$40((JsonListItem) obj);
    }
}
