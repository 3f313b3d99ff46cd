/*
 * Wraps a JsonListBuilder as a no-argument Callable that builds a submit button through
 * createSubmitButton each time call runs.
 */
package com.midavel.android.lists;

import java.util.concurrent.Callable;

final class SubmitButtonCallable implements Callable {
    private final JsonListBuilder builder;

    private SubmitButtonCallable(JsonListBuilder builder) {
        this.builder = builder;
    }

    private static Callable createInstance(JsonListBuilder builder) {
        return new SubmitButtonCallable(builder);
    }

    public static Callable create(JsonListBuilder builder) {
        return createInstance(builder);
    }

    @Override
    public Object call() {
        // There is no try block, so only unchecked exceptions from createSubmitButton can reach
        // the caller.
        return this.builder.createSubmitButton();
    }
}
