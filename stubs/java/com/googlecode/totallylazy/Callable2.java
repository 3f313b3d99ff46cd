// Stand-in for the totallylazy library, written from this project's callers (only the members they use).
package com.googlecode.totallylazy;

public interface Callable2<A, B, C> {
    C call(A a, B b) throws Exception;
}
