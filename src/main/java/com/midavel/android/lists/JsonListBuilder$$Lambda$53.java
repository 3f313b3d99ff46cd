/*
 * Predicate that tests a String by delegating to the captured builder's _lambda$null$23. The
 * builder reference is fixed at construction, and the predicate adds no logic of its own.
 */
package com.midavel.android.lists;

import com.googlecode.totallylazy.Predicate;

import java.lang.invoke.LambdaForm$Hidden;

final class JsonListBuilder$$Lambda$53 implements Predicate {
    private final JsonListBuilder arg$1;

    private JsonListBuilder$$Lambda$53(JsonListBuilder builder) {
        this.arg$1 = builder;
    }

    private static Predicate get$Lambda(JsonListBuilder builder) {
        return new JsonListBuilder$$Lambda$53(builder);
    }

    public static Predicate lambdaFactory$(JsonListBuilder builder) {
        return new JsonListBuilder$$Lambda$53(builder);
    }

    @Override
    @LambdaForm$Hidden
    public boolean matches(Object obj) {
        // The argument must be a String or null; any other type throws ClassCastException.
        return this.arg$1._lambda$null$23((String) obj);
    }
}
