// Stand-in for the totallylazy library, written from this project's callers (only the members they use).
package com.googlecode.totallylazy;

public interface Predicate<T> {
    boolean matches(T other);
}
