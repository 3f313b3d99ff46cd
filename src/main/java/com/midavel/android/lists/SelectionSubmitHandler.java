/*
 * Binds a builder and a totallylazy Pair into a Fn.VoidUnary, so that each Iterable passed to
 * apply goes, with that pair, to the builder's _lambda$createSelectionSubmitHandler$21.
 */
package com.midavel.android.lists;

import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Pair;

final class SelectionSubmitHandler implements Fn.VoidUnary {
    private final Pair pair;
    private final JsonListBuilder builder;

    private SelectionSubmitHandler(JsonListBuilder builder, Pair pair) {
        this.builder = builder;
        this.pair = pair;
    }

    private static Fn.VoidUnary createInstance(JsonListBuilder builder, Pair pair) {
        return new SelectionSubmitHandler(builder, pair);
    }

    public static Fn.VoidUnary create(JsonListBuilder builder, Pair pair) {
        return createInstance(builder, pair);
    }

    @Override
    public void apply(Object o) {
        // The pair is fixed when the handler is created and reused on every apply; an argument
        // that is not an Iterable fails the cast.
        this.builder._lambda$createSelectionSubmitHandler$21(pair, (Iterable) o);
    }
}
