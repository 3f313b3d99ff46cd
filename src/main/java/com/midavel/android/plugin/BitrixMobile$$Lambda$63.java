/*
 * A shared, stateless predicate that is true for a String of length zero; lambdaFactory$ always
 * returns the one instance, and a non-String argument fails with ClassCastException.
 */
package com.midavel.android.plugin;

import com.googlecode.totallylazy.Predicate;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class BitrixMobile$$Lambda$63 implements Predicate {
    private static final BitrixMobile$$Lambda$63 instance = new BitrixMobile$$Lambda$63();

    private BitrixMobile$$Lambda$63() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public boolean matches(Object obj) {
        return ((String) obj).isEmpty();
    }
}
