/*
 * Memoizes a Fn.Procedure result on the first get() until clear() resets it.
 */
package com.midavel.tools.functional;

/**
 * Lazily computed value: the first get() calls the procedure and keeps the result (null included)
 * until clear(), after which the next get() computes it again.
 */
public class Cached<T> {
    private final Fn.Procedure<T> procedure;
    /**
     * A separate flag rather than a null check, so a procedure that returns null is still called
     * only once.
     */
    private boolean computed = false;
    private T value = null;

    public Cached(Fn.Procedure<T> procedure) {
        this.procedure = procedure;
    }

    public T get() {
        if (!computed) {
            value = procedure.call();
            computed = true;
        }
        return value;
    }

    public void clear() {
        computed = false;
        value = null;
    }
}
