/*
 * Callback that receives an Iterable and passes it, with a stored per-item callback, to
 * appendItems on the captured JsonListBuilder.
 */
package com.midavel.android.lists;

import com.midavel.tools.functional.Fn;

final class JsonListBuilderIterableConsumer implements Fn.VoidUnary {
    private final JsonListBuilder builder;
    private final Fn.VoidUnary unary;

    private JsonListBuilderIterableConsumer(JsonListBuilder builder, Fn.VoidUnary unary) {
        this.builder = builder;
        this.unary = unary;
    }

    @Override
    public void apply(Object argument) {
        //noinspection unchecked
        builder.appendItems(unary, (Iterable) argument);
    }

    public static Fn.VoidUnary create(JsonListBuilder builder, Fn.VoidUnary unary) {
        return new JsonListBuilderIterableConsumer(builder, unary);
    }
}
