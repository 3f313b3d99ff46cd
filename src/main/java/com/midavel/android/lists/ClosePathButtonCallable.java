/*
 * Wraps a JsonListBuilder as a no-argument Callable whose call asks the builder for a close-path
 * button, so the button is built each time the callable runs rather than when the wrapper is
 * created.
 */
package com.midavel.android.lists;

import java.util.concurrent.Callable;

final class ClosePathButtonCallable implements Callable {
    private final JsonListBuilder builder;

    private ClosePathButtonCallable(JsonListBuilder builder) {
        this.builder = builder;
    }

    private static Callable createInstance(JsonListBuilder builder) {
        return new ClosePathButtonCallable(builder);
    }

    /**
     * Each call returns a new wrapper bound to the given builder; there is no caching.
     */
    public static Callable create(JsonListBuilder builder) {
        return createInstance(builder);
    }

    @Override
    public Object call() {
        return this.builder.createClosePathButton();
    }
}
