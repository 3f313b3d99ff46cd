/*
 * Runs the Fn.VoidProcedure it receives as its argument. Every lambdaFactory$ call returns the
 * same stateless Fn.VoidUnary instance.
 */
package com.midavel.android.lists;

import com.midavel.tools.functional.Fn;

import java.lang.invoke.LambdaForm$Hidden;

final class JsonListBuilder$$Lambda$42 implements Fn.VoidUnary {
    private static final JsonListBuilder$$Lambda$42 instance = new JsonListBuilder$$Lambda$42();

    private JsonListBuilder$$Lambda$42() {
    }

    public static Fn.VoidUnary lambdaFactory$() {
        return instance;
    }

    /**
     * An argument of any other type throws ClassCastException before anything runs.
     */
    @Override
    @LambdaForm$Hidden
    public void apply(Object obj) {
        ((Fn.VoidProcedure) obj).call();
    }
}
