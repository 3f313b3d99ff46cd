// Stand-in for the totallylazy library, written from this project's callers (only the members they use).
package com.googlecode.totallylazy;

import java.util.concurrent.Callable;

public final class Functions {
    /** Boolean and, for folds such as fold(true, Functions.and). */
    public static final Function2<Boolean, Boolean, Boolean> and = (a, b) -> a && b;

    private Functions() {
    }

    public static <A> A call(Callable<? extends A> callable) {
        return Callers.call(callable);
    }

    public static <A, B> B call(Callable1<? super A, ? extends B> callable, A a) {
        return Callers.call(callable, a);
    }

    public static <A, B, C> C call(Callable2<? super A, ? super B, ? extends C> callable, A a, B b) {
        try {
            return callable.call(a, b);
        } catch (Exception e) {
            throw Callers.unchecked(e);
        }
    }

    public static <A> Returns<A> function(Callable<? extends A> callable) {
        return callable::call;
    }

    public static <A, B> Function1<A, B> function(Callable1<? super A, ? extends B> callable) {
        return callable::call;
    }

    public static <A, B, C> Function2<A, B, C> function(Callable2<? super A, ? super B, ? extends C> callable) {
        return callable::call;
    }
}
