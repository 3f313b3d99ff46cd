/*
 * Adapts a JsonListBuilder into a Callable1 that takes a Fn.VoidUnary handler, passes it to the
 * builder's _lambda$createList$9 and returns whatever that call produces.
 */
package com.midavel.android.lists;

import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Callable1;

final class CreateListWithHandler implements Callable1 {
    private final JsonListBuilder builder;

    private CreateListWithHandler(JsonListBuilder builder) {
        this.builder = builder;
    }

    private static Callable1 createInstance(JsonListBuilder builder) {
        return new CreateListWithHandler(builder);
    }

    public static Callable1 create(JsonListBuilder builder) {
        return createInstance(builder);
    }

    @Override
    public Object call(Object o) {
        try {
            // The argument must be a Fn.VoidUnary or null; any throwable the builder raises,
            // checked ones included, goes through rethrow to the caller unwrapped.
            return this.builder._lambda$createList$9((Fn.VoidUnary) o);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchecked, without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
