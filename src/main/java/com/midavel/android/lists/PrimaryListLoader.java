/*
 * Deferred task that loads the primary list from the captured JsonListBuilder only when called;
 * exceptions from loadPrimaryList propagate to the caller.
 */
package com.midavel.android.lists;

import java.util.concurrent.Callable;

final class PrimaryListLoader implements Callable {
    private final JsonListBuilder builder;

    private PrimaryListLoader(JsonListBuilder builder) {
        this.builder = builder;
    }

    @Override
    public Object call() throws Exception {
        return builder.loadPrimaryList();
    }

    public static Callable create(JsonListBuilder builder) {
        return new PrimaryListLoader(builder);
    }
}
