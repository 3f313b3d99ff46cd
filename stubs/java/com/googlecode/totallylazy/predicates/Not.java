// Stand-in for the totallylazy library, written from this project's callers (only the members they use).
package com.googlecode.totallylazy.predicates;

import com.googlecode.totallylazy.Predicate;

public final class Not {
    private Not() {
    }

    public static <T> Predicate<T> not(Predicate<? super T> predicate) {
        return t -> !predicate.matches(t);
    }
}
