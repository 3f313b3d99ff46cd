/*
 * Adapts a JsonListBuilder and a JsonListItem, both fixed at construction, to a Callable. Its
 * call() hands the item to the builder's _lambda$followLink$26 and returns whatever that method
 * returns. Any throwable from that method passes through rethrow$ unchanged rather than being
 * wrapped.
 */
package com.midavel.android.lists;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

final class JsonListBuilder$$Lambda$38 implements Callable {
    private final JsonListBuilder arg$1;
    private final JsonListItem arg$2;

    private JsonListBuilder$$Lambda$38(JsonListBuilder builder, JsonListItem item) {
        this.arg$1 = builder;
        this.arg$2 = item;
    }

    private static Callable get$Lambda(JsonListBuilder builder, JsonListItem item) {
        return new JsonListBuilder$$Lambda$38(builder, item);
    }

    public static Callable lambdaFactory$(JsonListBuilder builder, JsonListItem item) {
        return new JsonListBuilder$$Lambda$38(builder, item);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            // Any Throwable, checked or not, is caught and given to rethrow$, which throws it
            // again as it is. The throw keyword here only lets the method end without a return
            // statement.
            return this.arg$1._lambda$followLink$26(this.arg$2);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable unchecked, so checked exceptions pass through call().
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
