/*
 * Binds a JsonListBuilder into a Callable that returns the value of the builder's
 * _lambda$createCancelButton$30. The builder is captured once, at construction. The builder method
 * runs only when call() is invoked, not when the Callable is created.
 */
package com.midavel.android.lists;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

final class JsonListBuilder$$Lambda$43 implements Callable {
    private final JsonListBuilder arg$1;

    private JsonListBuilder$$Lambda$43(JsonListBuilder builder) {
        this.arg$1 = builder;
    }

    /**
     * Does the same as lambdaFactory$ and allocates a new instance on each call.
     */
    private static Callable get$Lambda(JsonListBuilder builder) {
        return new JsonListBuilder$$Lambda$43(builder);
    }

    public static Callable lambdaFactory$(JsonListBuilder builder) {
        return new JsonListBuilder$$Lambda$43(builder);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            // Any failure surfaces as the original Throwable through rethrow$ and is never
            // wrapped.
            return this.arg$1._lambda$createCancelButton$30();
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable unchecked, so checked exceptions pass through call().
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
