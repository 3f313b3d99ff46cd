/*
 * Deferred task that asks the captured JsonListBuilder for its fallback list only when called; any
 * exception from loadFallbackList passes to the caller.
 */
package com.midavel.android.lists;

import java.util.concurrent.Callable;

final class FallbackListLoader implements Callable {
    private final JsonListBuilder builder;

    private FallbackListLoader(JsonListBuilder builder) {
        this.builder = builder;
    }

    @Override
    public Object call() throws Exception {
        return builder.loadFallbackList();
    }

    public static Callable create(JsonListBuilder builder) {
        return new FallbackListLoader(builder);
    }
}
