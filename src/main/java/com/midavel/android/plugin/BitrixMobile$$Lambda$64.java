/*
 * A shared, stateless predicate that is true for a String of length zero; lambdaFactory$ always
 * returns the one instance, and a non-String argument fails with ClassCastException.
 */
package com.midavel.android.plugin;

import com.googlecode.totallylazy.Predicate;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class BitrixMobile$$Lambda$64 implements Predicate {
    private static final BitrixMobile$$Lambda$64 instance = new BitrixMobile$$Lambda$64();

    private BitrixMobile$$Lambda$64() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public boolean matches(Object obj) {
        return ((String) obj).isEmpty();
    }
}
