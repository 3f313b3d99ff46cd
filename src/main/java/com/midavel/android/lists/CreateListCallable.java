/*
 * Exposes the builder's _lambda$createList$10 as a Callable, so its result can be produced lazily
 * by whatever invokes call.
 */
package com.midavel.android.lists;

import java.util.concurrent.Callable;

final class CreateListCallable implements Callable {
    private final JsonListBuilder builder;

    private CreateListCallable(JsonListBuilder builder) {
        this.builder = builder;
    }

    private static Callable createInstance(JsonListBuilder builder) {
        return new CreateListCallable(builder);
    }

    public static Callable create(JsonListBuilder builder) {
        return createInstance(builder);
    }

    @Override
    public Object call() {
        // The try block catches every throwable, checked ones included, and hands it to rethrow,
        // so call never has to declare checked exceptions.
        try {
            return this.builder._lambda$createList$10();
        } catch (Throwable thrown) {
            // The throw keyword only satisfies the compiler's need for an exit path, because
            // rethrow itself always throws before returning.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchecked, without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
