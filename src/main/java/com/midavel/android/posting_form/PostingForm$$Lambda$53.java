/*
 * Provides a Predicate that checks each Recipient against a captured JsonListItem using
 * PostingForm's static _lambda$null$39.
 */
package com.midavel.android.posting_form;

import com.midavel.android.lists.JsonListItem;
import com.googlecode.totallylazy.Predicate;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$$Lambda$53 implements Predicate {
    private final JsonListItem arg$1;

    private PostingForm$$Lambda$53(JsonListItem jsonListItem) {
        this.arg$1 = jsonListItem;
    }

    private static Predicate get$Lambda(JsonListItem jsonListItem) {
        return new PostingForm$$Lambda$53(jsonListItem);
    }

    public static Predicate lambdaFactory$(JsonListItem jsonListItem) {
        return new PostingForm$$Lambda$53(jsonListItem);
    }

    @Override
    @LambdaForm$Hidden
    public boolean matches(Object obj) {
        // This differs from the predicate built on _lambda$null$38 only in the static method it
        // calls. The input must be a Recipient, or the cast throws ClassCastException.
        return PostingForm._lambda$null$39(this.arg$1, (Recipient) obj);
    }
}
