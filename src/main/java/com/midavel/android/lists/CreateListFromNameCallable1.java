/*
 * Adapts a JsonListBuilder into a totallylazy Callable1 that maps a String to whatever the
 * builder's _lambda$createList$1 returns, so the builder can be used in lazy sequence mapping.
 */
package com.midavel.android.lists;

import com.googlecode.totallylazy.Callable1;

final class CreateListFromNameCallable1 implements Callable1 {
    private final JsonListBuilder builder;

    private CreateListFromNameCallable1(JsonListBuilder builder) {
        this.builder = builder;
    }

    private static Callable1 createInstance(JsonListBuilder builder) {
        return new CreateListFromNameCallable1(builder);
    }

    public static Callable1 create(JsonListBuilder builder) {
        return createInstance(builder);
    }

    @Override
    public Object call(Object o) {
        // The argument must be a String or null, otherwise the cast fails; any throwable from the
        // builder, checked or not, goes on through rethrow unchanged.
        try {
            return this.builder._lambda$createList$1((String) o);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchecked, without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
