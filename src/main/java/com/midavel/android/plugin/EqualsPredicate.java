/*
 * Predicate that matches a candidate string equal to the string stored at construction, using
 * case-sensitive String.equals.
 */
package com.midavel.android.plugin;

import com.googlecode.totallylazy.Predicate;

import java.lang.invoke.LambdaForm$Hidden;

final class EqualsPredicate implements Predicate {
    private final String value;

    private EqualsPredicate(String value) {
        this.value = value;
    }

    private static Predicate newInstance(String value) {
        return new EqualsPredicate(value);
    }

    public static Predicate lambdaFactory$(String value) {
        return new EqualsPredicate(value);
    }

    /**
     * If the stored value is "a", the candidate "a" matches and "A" does not. A null candidate
     * gives false, a non-String candidate throws ClassCastException, and a null stored value
     * throws NullPointerException.
     */
    @LambdaForm$Hidden
    @Override
    public boolean matches(Object other) {
        return value.equals((String) other);
    }
}
