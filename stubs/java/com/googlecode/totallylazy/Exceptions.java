// Stand-in for the totallylazy library, written from this project's callers (only the members they use).
package com.googlecode.totallylazy;

public final class Exceptions {
    private Exceptions() {
    }

    /** Right with the result, or Left with the Exception the callable threw (Errors propagate). */
    public static <A, B> Function1<A, Either<Exception, B>> either(Callable1<? super A, ? extends B> callable) {
        return a -> {
            try {
                return Either.right(callable.call(a));
            } catch (Exception e) {
                return Either.left(e);
            }
        };
    }
}
