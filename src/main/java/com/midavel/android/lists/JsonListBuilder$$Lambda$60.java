/*
 * Callable1 that maps each Pair to the captured builder's createSelectionSubmitHandler. This makes
 * that method usable wherever a Callable1 over Pair values is needed.
 */
package com.midavel.android.lists;

import com.googlecode.totallylazy.Callable1;
import com.googlecode.totallylazy.Pair;

import java.lang.invoke.LambdaForm$Hidden;

final class JsonListBuilder$$Lambda$60 implements Callable1 {
    private final JsonListBuilder arg$1;

    private JsonListBuilder$$Lambda$60(JsonListBuilder builder) {
        this.arg$1 = builder;
    }

    private static Callable1 get$Lambda(JsonListBuilder builder) {
        return new JsonListBuilder$$Lambda$60(builder);
    }

    public static Callable1 lambdaFactory$(JsonListBuilder builder) {
        return new JsonListBuilder$$Lambda$60(builder);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        // The argument is cast to the raw Pair type, so a non-Pair throws ClassCastException.
        // Exceptions from the builder method are not caught.
        return this.arg$1.createSelectionSubmitHandler((Pair) obj);
    }
}
