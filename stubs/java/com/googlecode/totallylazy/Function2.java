// Stand-in for the totallylazy library, written from this project's callers (only the members they use).
package com.googlecode.totallylazy;

/** A Callable2 whose apply rethrows checked exceptions unchecked. */
public interface Function2<A, B, C> extends Callable2<A, B, C> {
    default C apply(A a, B b) {
        return Functions.call(this, a, b);
    }
}
