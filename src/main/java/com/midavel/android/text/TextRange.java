/*
 * Immutable value type for half-open ranges, used as the keys of the interval tree. Intersection,
 * union and subtraction all build new instances and leave both operands unchanged. Ordering is by
 * start, then end. Equality adds a class check, so two ranges can compare as 0 yet be unequal when
 * their classes differ.
 */
package com.midavel.android.text;

import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Sequence;
import com.googlecode.totallylazy.Sequences;

import java.util.ArrayList;
import java.util.List;

/**
 * Half-open character range [start, end) with value semantics.
 */
public class TextRange implements Comparable<TextRange> {
    public final int start;
    public final int end;

    public TextRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int length() {
        return end - start;
    }

    /**
     * True when the character at index lies in the range: [2, 5) contains 2, 3 and 4.
     */
    public boolean contains(int index) {
        return start <= index && index < end;
    }

    /**
     * Like contains(int), but also true at end, so a cursor right after the last character counts:
     * [2, 5) includes 2 to 5.
     */
    public boolean include(int position) {
        return start <= position && position <= end;
    }

    public boolean contains(TextRange other) {
        return start <= other.start && other.end <= end;
    }

    /**
     * Ranges that only touch, like [0, 3) and [3, 5), do not intersect. An empty range strictly
     * inside another does.
     */
    boolean intersects(TextRange other) {
        return start < other.end && other.start < end;
    }

    /**
     * [0, 5) and [3, 8) give [3, 5); ranges that only touch give none.
     */
    public Option<TextRange> intersection(TextRange other) {
        return intersects(other)
            ? Option.some(new TextRange(Math.max(start, other.start), Math.min(end, other.end)))
            : Option.<TextRange>none();
    }

    /**
     * The smallest range covering both: [0, 3) and [5, 8) give [0, 8).
     */
    public TextRange union(TextRange other) {
        return new TextRange(Math.min(start, other.start), Math.max(end, other.end));
    }

    /**
     * The parts of this range outside other, in order: none, one, or two when other lies strictly
     * inside. [0, 10) minus [3, 5) gives [0, 3) and [5, 10).
     */
    public Sequence<TextRange> subtract(TextRange other) {
        List<TextRange> pieces = new ArrayList<>(2);

        if (start < other.start) {
            // The left piece is clipped at end, so for [0, 3) minus [5, 8) the whole [0, 3) is
            // kept. When other covers this range, neither branch runs and the sequence is empty.
            pieces.add(new TextRange(start, Math.min(end, other.start)));
        }
        if (other.end < end) {
            // The right piece is clipped at start in the same way, so [5, 10) minus [0, 3) keeps
            // all of [5, 10).
            pieces.add(new TextRange(Math.max(start, other.end), end));
        }

        return Sequences.sequence(pieces);
    }

    /**
     * By start, then by end.
     */
    @Override
    public int compareTo(TextRange other) {
        return start != other.start
            ? Integer.compare(start, other.start)
            : Integer.compare(end, other.end);
    }

    /**
     * Equal when of the same class with the same start and end, so a subclass can add its own
     * fields to the comparison.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        TextRange other = (TextRange) object;
        return start == other.start && end == other.end;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal ranges hash alike.
        return 31 * start + end;
    }

    @Override
    public String toString() {
        return String.format("[%s, %s)", start, end);
    }
}
