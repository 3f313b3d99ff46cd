/*
 * Wraps a JsonListBuilder as an Fn.VoidProcedure, so each call() runs the builder's
 * _lambda$showSubList$28 with no arguments and no result.
 */
package com.midavel.android.lists;

import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class JsonListBuilder$$Lambda$39 implements Fn.VoidProcedure {
    private final JsonListBuilder arg$1;

    private JsonListBuilder$$Lambda$39(JsonListBuilder builder) {
        this.arg$1 = builder;
    }

    private static Fn.VoidProcedure get$Lambda(JsonListBuilder builder) {
        return new JsonListBuilder$$Lambda$39(builder);
    }

    public static Fn.VoidProcedure lambdaFactory$(JsonListBuilder builder) {
        return new JsonListBuilder$$Lambda$39(builder);
    }

    @Override
    @LambdaForm$Hidden
    public void call() {
        // Nothing is caught here, so any unchecked exception from the builder reaches whoever
        // invoked call().
        this.arg$1._lambda$showSubList$28();
    }
}
