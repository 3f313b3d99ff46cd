/*
 * Tests the weighted Damerau-Levenshtein distance and the interval tree over text ranges. Distance
 * tests trace small strings with unit costs and with separate costs per operation, and check that
 * the constructor refuses costs that break its rule. Interval tests use half-open ranges and check
 * that queries skip ranges that only touch, keep start order, hold several elements with the same
 * bounds and remove by full equality. A seeded random run then compares the tree with a TreeSet
 * scanned in full.
 */
package com.midavel.android.text;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

/**
 * The fuzzy list search (DamerauLevenshteinItemFilter, costs 1/1/1/1, match when distance <= 1)
 * and the overlap queries of the rich editor (RichEditText: hostile-tag check and overlap
 * resolution).
 */
public class TextTest {

    @Test
    public void unitDistanceCountsAnAdjacentSwapAsOneEdit() {
        // Costs go in the order delete, insert, replace, swap.
        DamerauLevenshteinAlgorithm algorithm = new DamerauLevenshteinAlgorithm(1, 1, 1, 1);
        assertEquals(0, algorithm.distance("anna", "anna"));
        assertEquals(1, algorithm.distance("abc", "acb"));
        assertEquals(1, algorithm.distance("anna", "anan"));
        // Unrestricted: the swapped pair may be edited again ("ca" -> "ac" -> "abc").
        assertEquals(2, algorithm.distance("ca", "abc"));
        // The textbook case: two replacements and one insertion.
        assertEquals(3, algorithm.distance("kitten", "sitting"));
        assertEquals(3, algorithm.distance("", "abc"));
        assertEquals(3, algorithm.distance("abc", ""));
    }

    @Test
    public void eachOperationIsChargedItsOwnCost() {
        // delete 2, insert 3, replace 4, swap 3
        DamerauLevenshteinAlgorithm algorithm = new DamerauLevenshteinAlgorithm(2, 3, 4, 3);
        assertEquals(2, algorithm.distance("abc", "ab"));
        assertEquals(3, algorithm.distance("ab", "abc"));
        assertEquals(4, algorithm.distance("abc", "abd"));
        // Swapping "ab" to "ba" costs 3, less than a delete and an insert (5) or two replacements
        // (8).
        assertEquals(3, algorithm.distance("ab", "ba"));
        // An empty source needs one insertion per character: 2 × 3 = 6; the reverse needs two
        // deletions: 2 × 2 = 4.
        assertEquals(6, algorithm.distance("", "ab"));
        assertEquals(4, algorithm.distance("ab", ""));

        try {
            // Delete 2 and insert 2 with swap 1: 2 × 1 = 2 is less than 4, so the constructor
            // throws IllegalArgumentException.
            new DamerauLevenshteinAlgorithm(2, 2, 1, 1);
            throw new AssertionError("2 * swapCost < insertCost + deleteCost must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void overlapQueriesSkipTouchingRangesAndKeepOrder() {
        // Added out of order; results come back sorted by start, with a [0,5), b [3,8), c [10,12),
        // d [5,6) and e [8,10).
        IntervalTree<Labeled> tree = new IntervalTree<>(Arrays.asList(
                new Labeled(10, 12, "c"), new Labeled(3, 8, "b"), new Labeled(0, 5, "a"),
                new Labeled(8, 10, "e"), new Labeled(5, 6, "d")));

        // [4,9) overlaps a, b, d and e; c starts at 10 and is left out.
        assertEquals("[a, b, d, e]", labels(tree.findIntersections(new TextRange(4, 9))));
        // [0, 5) and [8, 10) only touch [5, 8).
        assertEquals("[b, d]", labels(tree.findIntersections(new TextRange(5, 8))));
        // A cursor position inside ranges.
        assertEquals("[a, b]", labels(tree.findIntersections(new TextRange(4, 4))));
        // findIntersection returns the first match in start order, here a.
        assertEquals("a", tree.findIntersection(new TextRange(4, 9)).get().label);
        // Nothing stored reaches past 12, so the empty Option is returned.
        assertFalse(tree.findIntersection(new TextRange(12, 20)).isDefined());

        // Same start and end, another element: both kept; an equal one is not added twice.
        tree.add(new Labeled(3, 8, "b2"));
        tree.add(new Labeled(3, 8, "b"));
        // b and b2 share bounds but differ in label; the second add of b is ignored because it
        // equals the stored one.
        assertEquals("[a, b, b2, d]", labels(tree.findIntersections(new TextRange(0, 8))));
        // Found by bounds whatever the class of the probe.
        assertEquals("b", tree.find(new TextRange(3, 8)).get().label);

        // Removal uses full equality, so only the element with label "b" goes and b2 stays.
        tree.remove(new Labeled(3, 8, "b"));
        assertEquals("b2", tree.find(new TextRange(3, 8)).get().label);
        tree.remove(new Labeled(3, 8, "b2"));
        assertFalse(tree.find(new TextRange(3, 8)).isDefined());
        // After both removals the remaining ranges come back in start order.
        assertEquals("[a, d, e, c]", labels(tree.collectIntervals()));
    }

    @Test
    public void manyAddsAndRemovalsAnswerLikeAFullScan() {
        // A fixed seed makes the run repeat the same way every time.
        Random random = new Random(7);
        IntervalTree<TextRange> tree = new IntervalTree<>();
        // The TreeSet is the reference: it is ordered the way the tree reports and it drops equal
        // ranges, as the tree does.
        TreeSet<TextRange> stored = new TreeSet<>();
        for (int i = 0; i < 300; i++) {
            int start = random.nextInt(200);
            TextRange range = new TextRange(start, start + random.nextInt(30));
            tree.add(range);
            stored.add(range);
            // Removals of stored and absent ranges, with rebalancing in between.
            if (i % 3 == 0) {
                // When i is divisible by 6, a stored range is removed; at other multiples of 3 a
                // random range is removed, which is usually not stored.
                TextRange victim = i % 2 == 0
                        ? new ArrayList<>(stored).get(random.nextInt(stored.size()))
                        : new TextRange(random.nextInt(200), random.nextInt(230));
                tree.remove(victim);
                stored.remove(victim);
            }
        }

        assertEquals(new ArrayList<>(stored), list(tree.collectIntervals()));
        // Queries start at -1 so that ranges before and near the low edge are also covered.
        for (int start = -1; start < 235; start += 3) {
            TextRange query = new TextRange(start, start + random.nextInt(20));
            List<TextRange> expected = new ArrayList<>();
            for (TextRange range : stored) {
                if (range.intersects(query)) {
                    expected.add(range);
                }
            }
            // The expected list is built by testing every stored range with intersects, in set
            // order.
            assertEquals(query.toString(), expected, list(tree.findIntersections(query)));
            if (!expected.isEmpty()) {
                // assertSame: the first hit must be the very object that was stored, not just an
                // equal range.
                assertSame(expected.get(0), tree.findIntersection(query).get());
            }
        }
    }

    /**
     * Copies an Iterable into a list so whole results can be compared with assertEquals.
     */
    private static <T> List<T> list(Iterable<T> iterable) {
        List<T> list = new ArrayList<>();
        for (T t : iterable) {
            list.add(t);
        }
        return list;
    }

    private static String labels(Iterable<Labeled> ranges) {
        List<String> labels = new ArrayList<>();
        for (Labeled range : ranges) {
            labels.add(range.label);
        }
        return labels.toString();
    }

    /**
     * A range that carries more than its bounds, as the editor's StyleRange does.
     */
    private static final class Labeled extends TextRange {
        final String label;

        Labeled(int start, int end, String label) {
            super(start, end);
            this.label = label;
        }

        @Override
        public boolean equals(Object object) {
            // The cast is only reached after super.equals returns true, which here means the other
            // object is a Labeled too.
            return super.equals(object) && label.equals(((Labeled) object).label);
        }

        @Override
        public int hashCode() {
            // Mixes the label into the bounds' hash, keeping hashCode in line with equals.
            return 31 * super.hashCode() + label.hashCode();
        }
    }
}
