// Stand-in for the totallylazy library, written from this project's callers (only the members they use).
package com.googlecode.totallylazy.numbers;

import com.googlecode.totallylazy.Sequence;
import com.googlecode.totallylazy.Sequences;

import java.util.Iterator;

public final class Integers {
    private Integers() {
    }

    /** start, start + 1, ... without end: read it through take(n). */
    public static Sequence<Integer> range(int start) {
        Iterable<Integer> numbers = () -> new Iterator<Integer>() {
            int next = start;

            public boolean hasNext() {
                return true;
            }

            public Integer next() {
                return next++;
            }
        };
        return Sequences.sequence(numbers);
    }
}
