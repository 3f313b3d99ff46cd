/*
 * Provides a totallylazy Predicate that tests each Recipient against one captured JsonListItem
 * through PostingForm's static _lambda$null$38.
 */
package com.midavel.android.posting_form;

import com.midavel.android.lists.JsonListItem;
import com.googlecode.totallylazy.Predicate;

import java.lang.invoke.LambdaForm$Hidden;

final class PostingForm$$Lambda$52 implements Predicate {
    private final JsonListItem arg$1;

    private PostingForm$$Lambda$52(JsonListItem jsonListItem) {
        this.arg$1 = jsonListItem;
    }

    private static Predicate get$Lambda(JsonListItem jsonListItem) {
        return new PostingForm$$Lambda$52(jsonListItem);
    }

    public static Predicate lambdaFactory$(JsonListItem jsonListItem) {
        return new PostingForm$$Lambda$52(jsonListItem);
    }

    @Override
    @LambdaForm$Hidden
    public boolean matches(Object obj) {
        // The item is fixed per predicate while the Recipient varies, so filtering a sequence
        // compares every element against the same item. The matching rule itself is decided by the
        // static method.
        return PostingForm._lambda$null$38(this.arg$1, (Recipient) obj);
    }
}
