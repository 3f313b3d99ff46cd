// Stand-in for the totallylazy library, written from this project's callers (only the members they use).
package com.googlecode.totallylazy;

import java.util.concurrent.Callable;

/** Calls a callable; a checked exception comes out wrapped in a RuntimeException. */
public final class Callers {
    private Callers() {
    }

    public static <T> T call(Callable<? extends T> callable) {
        try {
            return callable.call();
        } catch (Exception e) {
            throw unchecked(e);
        }
    }

    public static <A, B> B call(Callable1<? super A, ? extends B> callable, A a) {
        try {
            return callable.call(a);
        } catch (Exception e) {
            throw unchecked(e);
        }
    }

    static RuntimeException unchecked(Exception e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
    }
}
