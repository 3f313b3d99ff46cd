/*
 * Callable1 that captures a JsonListBuilder and a JsonListItem. It maps each incoming String to
 * the builder's _lambda$null$25, called with the captured item and that string. Throwables from
 * the builder method pass through rethrow$ unchanged.
 */
package com.midavel.android.lists;

import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final class JsonListBuilder$$Lambda$54 implements Callable1 {
    private final JsonListBuilder arg$1;
    private final JsonListItem arg$2;

    private JsonListBuilder$$Lambda$54(JsonListBuilder builder, JsonListItem item) {
        this.arg$1 = builder;
        this.arg$2 = item;
    }

    /**
     * Same as lambdaFactory$: a new instance is built for each builder and item pair.
     */
    private static Callable1 get$Lambda(JsonListBuilder builder, JsonListItem item) {
        return new JsonListBuilder$$Lambda$54(builder, item);
    }

    public static Callable1 lambdaFactory$(JsonListBuilder builder, JsonListItem item) {
        return new JsonListBuilder$$Lambda$54(builder, item);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        try {
            // The captured item is passed first and the received string second. The string is cast
            // from the raw argument, so a non-String throws ClassCastException.
            return this.arg$1._lambda$null$25(this.arg$2, (String) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable unchecked, so checked exceptions pass through call().
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
