// Stand-in for the totallylazy library, written from this project's callers (only the members they use).
package com.googlecode.totallylazy.numbers;

import com.googlecode.totallylazy.Predicate;
import com.googlecode.totallylazy.Sequence;

public final class Numbers {
    private Numbers() {
    }

    /**
     * start, start + 1, ... without end: read it through take(n). The elements are Integers for
     * an int-sized start, Longs for a Long and Doubles for any other kind of number.
     */
    public static Sequence<Number> range(Number start) {
        if (start instanceof Integer || start instanceof Short || start instanceof Byte) {
            return Integers.range(start.intValue()).map(i -> i);
        }
        if (start instanceof Long) {
            return Integers.range(0).map(i -> start.longValue() + i);
        }
        return Integers.range(0).map(i -> start.doubleValue() + i);
    }

    public static Predicate<Number> zero() {
        return n -> n != null && compare(n, 0) == 0;
    }

    /** Compares by value: exactly for whole numbers up to long, otherwise as doubles. */
    public static int compare(Number a, Number b) {
        return isWhole(a) && isWhole(b)
            ? Long.compare(a.longValue(), b.longValue())
            : Double.compare(a.doubleValue(), b.doubleValue());
    }

    private static boolean isWhole(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }
}
