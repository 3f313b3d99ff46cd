// Stand-in for the totallylazy library, written from this project's callers (only the members they use).
package com.googlecode.totallylazy;

/** A Callable1 whose apply rethrows checked exceptions unchecked. */
public interface Function1<A, B> extends Callable1<A, B> {
    default B apply(A a) {
        return Callers.call(this, a);
    }
}
