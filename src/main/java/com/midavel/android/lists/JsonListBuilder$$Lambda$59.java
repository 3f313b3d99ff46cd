/*
 * Callable1 that maps a String to the result of the captured builder's createCancelButton. This
 * makes that method usable as a mapping function over strings.
 */
package com.midavel.android.lists;

import com.googlecode.totallylazy.Callable1;

import java.lang.invoke.LambdaForm$Hidden;

final class JsonListBuilder$$Lambda$59 implements Callable1 {
    private final JsonListBuilder arg$1;

    private JsonListBuilder$$Lambda$59(JsonListBuilder builder) {
        this.arg$1 = builder;
    }

    private static Callable1 get$Lambda(JsonListBuilder builder) {
        return new JsonListBuilder$$Lambda$59(builder);
    }

    public static Callable1 lambdaFactory$(JsonListBuilder builder) {
        return new JsonListBuilder$$Lambda$59(builder);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        // A non-String argument throws ClassCastException. Null is passed through to
        // createCancelButton as is.
        return this.arg$1.createCancelButton((String) obj);
    }
}
