/*
 * Binds a builder, a UrlJsonListDataSource and a boolean into a Callable, so the builder's
 * _lambda$createDataSource$19 can be run later with that source and flag. All three fields are
 * final, so every call repeats the same invocation with the same arguments.
 */
package com.midavel.android.lists;

import java.util.concurrent.Callable;

final class DataSourceCallable implements Callable {
    /**
     * Passed unchanged as the second argument to the builder; the builder method alone decides its
     * meaning.
     */
    private final boolean flag;
    private final JsonListBuilder builder;
    private final UrlJsonListDataSource source;

    private DataSourceCallable(JsonListBuilder builder, UrlJsonListDataSource source, boolean flag) {
        this.builder = builder;
        this.source = source;
        this.flag = flag;
    }

    private static Callable createInstance(JsonListBuilder builder, UrlJsonListDataSource source, boolean flag) {
        return new DataSourceCallable(builder, source, flag);
    }

    public static Callable create(JsonListBuilder builder, UrlJsonListDataSource source, boolean flag) {
        return createInstance(builder, source, flag);
    }

    @Override
    public Object call() {
        try {
            // Any throwable from the builder is caught and sent through rethrow, so checked
            // exceptions reach the caller unwrapped even though call declares none.
            return this.builder._lambda$createDataSource$19(this.source, this.flag);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchecked, without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
