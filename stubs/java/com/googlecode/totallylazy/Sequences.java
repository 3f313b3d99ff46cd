// Stand-in for the totallylazy library, written from this project's callers (only the members they use).
package com.googlecode.totallylazy;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

public final class Sequences {
    private Sequences() {
    }

    public static <T> Sequence<T> sequence() {
        return empty();
    }

    public static <T> Sequence<T> sequence(T item) {
        return new Sequence<T>(Collections.singletonList(item));
    }

    public static <T> Sequence<T> sequence(T first, T second) {
        return new Sequence<T>(Arrays.asList(first, second));
    }

    /** A view of the array: later changes to it show in the sequence. */
    @SafeVarargs
    public static <T> Sequence<T> sequence(T... items) {
        return new Sequence<T>(Arrays.asList(items));
    }

    /** A view of the iterable: later changes to it show in the sequence. */
    @SuppressWarnings("unchecked")
    public static <T> Sequence<T> sequence(Iterable<? extends T> iterable) {
        return iterable instanceof Sequence ? (Sequence<T>) iterable : new Sequence<T>(iterable);
    }

    public static <T> Sequence<T> empty() {
        return new Sequence<T>(Collections.emptyList());
    }

    public static <T> Sequence<T> one(T item) {
        return sequence(item);
    }

    /** The elements of first, then those of second (lazily). */
    public static <T> Sequence<T> join(Iterable<? extends T> first, Iterable<? extends T> second) {
        return new Sequence<T>(() -> new Sequence.Reader<T>() {
            Iterator<? extends T> it = first.iterator();
            boolean onSecond;

            Object read() {
                while (!it.hasNext()) {
                    if (onSecond) {
                        return Sequence.END;
                    }
                    onSecond = true;
                    it = second.iterator();
                }
                return it.next();
            }
        });
    }
}
