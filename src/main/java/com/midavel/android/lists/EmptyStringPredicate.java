/*
 * Stateless totallylazy Predicate that matches String values of length zero.
 */
package com.midavel.android.lists;

import com.googlecode.totallylazy.Predicate;

final class EmptyStringPredicate implements Predicate {
    private final static EmptyStringPredicate instance = new EmptyStringPredicate();

    private EmptyStringPredicate() { }

    public static Predicate create() {
        return instance;
    }

    @Override
    public boolean matches(Object o) {
        // A null argument throws NullPointerException here, and a non-String throws
        // ClassCastException, rather than either one being treated as a non-match.
        return ((String) o).isEmpty();
    }
}
