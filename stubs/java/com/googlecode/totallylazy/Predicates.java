// Stand-in for the totallylazy library, written from this project's callers (only the members they use).
package com.googlecode.totallylazy;

public final class Predicates {
    private Predicates() {
    }

    public static <T> Predicate<T> not(Predicate<? super T> predicate) {
        return t -> !predicate.matches(t);
    }

    public static <T> Predicate<T> notNullValue() {
        return t -> t != null;
    }

    public static <T extends Comparable<? super T>> Predicate<T> greaterThanOrEqualTo(T value) {
        return t -> t.compareTo(value) >= 0;
    }
}
