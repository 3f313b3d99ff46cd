/*
 * Stateless Predicate, shared as one instance, that matches a String exactly when it has length
 * zero.
 */
package com.midavel.android.plugin;

import com.googlecode.totallylazy.Predicate;

import java.lang.invoke.LambdaForm$Hidden;

final class BitrixMobile$$Lambda$16 implements Predicate {

    private static final BitrixMobile$$Lambda$16 instance = new BitrixMobile$$Lambda$16();

    private BitrixMobile$$Lambda$16() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public boolean matches(Object obj) {
        // A null argument throws NullPointerException instead of returning false.
        return ((String) obj).isEmpty();
    }
}
