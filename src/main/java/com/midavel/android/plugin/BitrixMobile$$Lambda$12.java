/*
 * Stateless Predicate, shared as one instance, that matches a String exactly when its length is
 * zero.
 */
package com.midavel.android.plugin;

import com.googlecode.totallylazy.Predicate;

import java.lang.invoke.LambdaForm$Hidden;

final class BitrixMobile$$Lambda$12 implements Predicate {

    private static final BitrixMobile$$Lambda$12 instance = new BitrixMobile$$Lambda$12();

    private BitrixMobile$$Lambda$12() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public boolean matches(Object obj) {
        // A null argument throws NullPointerException here instead of returning false.
        return ((String) obj).isEmpty();
    }
}
