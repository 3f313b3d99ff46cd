/*
 * Adapts a JsonListBuilder into a totallylazy Callable1 that maps each String to the result of the
 * builder's _lambda$createList$17, so string values can be mapped lazily.
 */
package com.midavel.android.lists;

import com.googlecode.totallylazy.Callable1;

final class CreateListFromStringCallable1 implements Callable1 {
    private final JsonListBuilder builder;

    private CreateListFromStringCallable1(JsonListBuilder builder) {
        this.builder = builder;
    }

    private static Callable1 createInstance(JsonListBuilder builder) {
        return new CreateListFromStringCallable1(builder);
    }

    public static Callable1 create(JsonListBuilder builder) {
        return createInstance(builder);
    }

    @Override
    public Object call(Object o) {
        // A non-String argument fails the cast with ClassCastException; any throwable raised
        // inside the builder is rethrown as is, without being wrapped.
        try {
            return this.builder._lambda$createList$17((String) o);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchecked, without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
