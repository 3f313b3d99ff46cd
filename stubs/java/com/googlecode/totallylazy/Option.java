// Stand-in for the totallylazy library, written from this project's callers (only the members they use).
package com.googlecode.totallylazy;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * An optional value: some(value) or none(). It iterates over its value (zero or one element) and
 * two options are equal when both are none or both hold equal values. map and flatMap give none
 * when the function returns null.
 */
public final class Option<A> implements Iterable<A> {
    private static final Option<Object> NONE = new Option<>(false, null);

    private final boolean defined;
    private final A value;

    private Option(boolean defined, A value) {
        this.defined = defined;
        this.value = value;
    }

    /** some(a), or none() when a is null. */
    public static <A> Option<A> option(A a) {
        return a == null ? none() : some(a);
    }

    /**
     * option() of what the callable returns now, as in Option.option(() -> controller.getLeft()).
     * A literal option(null) also lands here and gives none().
     */
    public static <A> Option<A> option(Returns<? extends A> callable) {
        return callable == null ? none() : option(Callers.call(callable));
    }

    public static <A> Option<A> some(A a) {
        return new Option<>(true, a);
    }

    @SuppressWarnings("unchecked")
    public static <A> Option<A> none() {
        return (Option<A>) NONE;
    }

    public A get() {
        if (!defined) {
            throw new NoSuchElementException("none has no value");
        }
        return value;
    }

    public A value() {
        return get();
    }

    public boolean isDefined() {
        return defined;
    }

    public boolean isEmpty() {
        return !defined;
    }

    public A getOrElse(A other) {
        return defined ? value : other;
    }

    /** The callable runs only when this is none. */
    public A getOrElse(Callable<? extends A> other) {
        return defined ? value : Callers.call(other);
    }

    public A getOrNull() {
        return defined ? value : null;
    }

    public <E extends Exception> A getOrThrow(E e) throws E {
        if (!defined) {
            throw e;
        }
        return value;
    }

    public Option<A> orElse(Option<A> other) {
        return defined ? this : other;
    }

    /** The callable runs only when this is none. */
    public Option<A> orElse(Callable<? extends Option<A>> other) {
        return defined ? this : Callers.call(other);
    }

    public <B> Option<B> map(Callable1<? super A, ? extends B> f) {
        return defined ? option(Callers.call(f, value)) : none();
    }

    public <B> Option<B> flatMap(Callable1<? super A, ? extends Option<? extends B>> f) {
        if (!defined) {
            return none();
        }
        @SuppressWarnings("unchecked")
        Option<B> result = (Option<B>) Callers.call(f, value);
        return result == null ? none() : result;
    }

    public Option<A> filter(Predicate<? super A> predicate) {
        return is(predicate) ? this : none();
    }

    public boolean is(Predicate<? super A> predicate) {
        return defined && predicate.matches(value);
    }

    /** Calls f with the value when defined; returns this. */
    public Option<A> each(Callable1<? super A, ?> f) {
        if (defined) {
            Callers.call(f, value);
        }
        return this;
    }

    /** The function inside f applied to this value when both are defined, otherwise none. */
    public <B> Option<B> applicate(Option<? extends Callable1<? super A, ? extends B>> f) {
        return f.isDefined() ? map(f.get()) : none();
    }

    @Override
    public Iterator<A> iterator() {
        return defined ? Collections.singletonList(value).iterator() : Collections.emptyIterator();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Option<?> other && defined == other.defined && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return defined ? 31 + Objects.hashCode(value) : 0;
    }

    @Override
    public String toString() {
        return defined ? "some(" + value + ")" : "none()";
    }
}
