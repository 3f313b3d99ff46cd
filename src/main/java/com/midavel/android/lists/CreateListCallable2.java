/*
 * Exposes the builder's _lambda$createList$12 as a Callable, using the same catch-and-rethrow
 * pattern as CreateListCallable, so any failure reaches the caller unwrapped.
 */
package com.midavel.android.lists;

import java.util.concurrent.Callable;

final class CreateListCallable2 implements Callable {
    private final JsonListBuilder builder;

    private CreateListCallable2(JsonListBuilder builder) {
        this.builder = builder;
    }

    private static Callable createInstance(JsonListBuilder builder) {
        return new CreateListCallable2(builder);
    }

    public static Callable create(JsonListBuilder builder) {
        return createInstance(builder);
    }

    @Override
    public Object call() {
        // Every throwable from the builder is caught here and sent on through rethrow, which lets
        // checked exceptions pass through a call method that declares none.
        try {
            return builder._lambda$createList$12();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchecked, without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
