// Stand-in for the totallylazy library, written from this project's callers (only the members they use).
package com.googlecode.totallylazy;

public interface Callable1<A, B> {
    B call(A a) throws Exception;
}
