/*
 * Stateless predicate that matches strings of length zero.
 */
package com.midavel.android.plugin;

import com.googlecode.totallylazy.Predicate;

import java.lang.invoke.LambdaForm$Hidden;

final class IsEmptyPredicate implements Predicate {
    private static final IsEmptyPredicate instance = new IsEmptyPredicate();

    private IsEmptyPredicate() {}

    public static Predicate lambdaFactory$() {
        return instance;
    }

    /**
     * "" matches and " " does not, because whitespace counts toward the length; null throws
     * NullPointerException.
     */
    @LambdaForm$Hidden
    @Override
    public boolean matches(Object text) {
        return ((String) text).isEmpty();
    }
}
