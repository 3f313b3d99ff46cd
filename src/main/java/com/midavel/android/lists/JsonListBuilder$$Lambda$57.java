/*
 * Stateless Callable1 that maps each JsonListItem to the result of the static
 * JsonListBuilder._lambda$null$20. A single shared instance is returned from lambdaFactory$.
 */
package com.midavel.android.lists;

import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final class JsonListBuilder$$Lambda$57 implements Callable1 {
    private static final JsonListBuilder$$Lambda$57 instance = new JsonListBuilder$$Lambda$57();

    private JsonListBuilder$$Lambda$57() {
    }

    public static Callable1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        try {
            // A non-JsonListItem argument throws ClassCastException. Throwables raised inside the
            // static method, including checked ones, go through rethrow$ unchanged.
            return JsonListBuilder._lambda$null$20((JsonListItem) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable unchecked, so checked exceptions pass through call().
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
