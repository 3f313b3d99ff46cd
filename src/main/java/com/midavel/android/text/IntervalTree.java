/*
 * Every change goes through the recursive add or remove, which return the new subtree root and
 * rebalance on the way back up, so root must be reassigned from their result. Each rotation and
 * balance step recomputes height and maxEnd bottom-up. The overlap searches rely on maxEnd being
 * current to skip whole subtrees. Queries walk the tree in order, so results come out sorted by
 * start, then end.
 */
package com.midavel.android.text;

import com.googlecode.totallylazy.Option;

import java.util.ArrayList;
import java.util.List;

/**
 * Set of ranges indexed for overlap queries: a balanced (AVL) search tree ordered by start, then
 * end, where each node keeps the largest end in its subtree. Ranges with the same start and end
 * share a node; an element equal to one already stored is not added again.
 */
public class IntervalTree<T extends TextRange> {
    /**
     * Null while the tree is empty.
     */
    private Node<T> root = null;

    public IntervalTree() {
    }

    public IntervalTree(Iterable<? extends T> ranges) {
        for (T range : ranges) {
            add(range);
        }
    }

    public void add(T range) {
        root = add(root, range);
    }

    public void remove(T range) {
        root = remove(root, range);
    }

    /**
     * A stored element with the same start and end as range, whatever its class.
     */
    public Option<T> find(TextRange range) {
        Node<T> node = root;
        while (node != null) {
            // The probe is compared by bounds only, which is why a range of another class still
            // finds a node.
            int order = compare(range.start, range.end, node);
            if (order == 0) {
                // When several elements share the bounds, the one added first is returned.
                return Option.some(node.elements.get(0));
            }
            node = order < 0 ? node.left : node.right;
        }
        return Option.none();
    }

    /**
     * The first stored element (by start, then end) that intersects range.
     */
    public Option<T> findIntersection(TextRange range) {
        List<T> intersections = new ArrayList<>();
        // With a limit of 1 the walk stops after the first node that adds anything. That node may
        // add several elements, and only the first is kept.
        collectIntersections(root, range, intersections, 1);
        return intersections.isEmpty() ? Option.<T>none() : Option.some(intersections.get(0));
    }

    /**
     * Every stored element that intersects range (see TextRange.intersects), by start, then end.
     */
    public Iterable<T> findIntersections(TextRange range) {
        List<T> intersections = new ArrayList<>();
        collectIntersections(root, range, intersections, Integer.MAX_VALUE);
        return intersections;
    }

    /**
     * Every stored element, by start, then end.
     */
    public Iterable<T> collectIntervals() {
        List<T> intervals = new ArrayList<>();
        collectIntervals(root, intervals);
        return intervals;
    }

    private static <T extends TextRange> void collectIntervals(Node<T> node, List<T> output) {
        if (node != null) {
            collectIntervals(node.left, output);
            output.addAll(node.elements);
            collectIntervals(node.right, output);
        }
    }

    /**
     * Walks in order, pruning subtrees that cannot overlap, and stops once output holds limit
     * elements, so results keep tree order.
     */
    private static <T extends TextRange> void collectIntersections(Node<T> node, TextRange range, List<T> output, int limit) {
        // Nothing in this subtree ends after range starts.
        if (node == null || node.maxEnd <= range.start || output.size() >= limit) {
            return;
        }

        collectIntersections(node.left, range, output, limit);

        // This node and its right subtree start at or after range's end.
        if (node.start >= range.end || output.size() >= limit) {
            return;
        }

        // All elements of a node share start and end, so testing the first decides for the whole
        // list.
        if (node.elements.get(0).intersects(range)) {
            output.addAll(node.elements);
        }

        collectIntersections(node.right, range, output, limit);
    }

    private static <T extends TextRange> Node<T> add(Node<T> node, T range) {
        if (node == null) {
            // A new leaf gets height 1 and a maxEnd equal to its end from the Node constructor.
            return new Node<>(range);
        }

        int order = compare(range.start, range.end, node);
        if (order < 0) {
            node.left = add(node.left, range);
        } else if (order > 0) {
            node.right = add(node.right, range);
        } else if (!node.elements.contains(range)) {
            node.elements.add(range);
        }

        // Runs on every node of the path back to the root, keeping heights and maxEnd current
        // after the insertion.
        return balance(node);
    }

    private static <T extends TextRange> Node<T> remove(Node<T> node, T range) {
        if (node == null) {
            return null;
        }

        int order = compare(range.start, range.end, node);
        if (order < 0) {
            node.left = remove(node.left, range);
        } else if (order > 0) {
            node.right = remove(node.right, range);
        } else {
            // Matches by equals. When no stored element is equal, or no node has these bounds,
            // nothing changes.
            node.elements.remove(range);

            if (node.elements.isEmpty()) {
                // The node itself is unlinked only when its last element goes. With at most one
                // child, that child takes its place.
                if (node.left == null) {
                    return node.right;
                }
                if (node.right == null) {
                    return node.left;
                }

                // The smallest node of the right subtree takes this node's place.
                Node<T> successor = node.right;
                while (successor.left != null) {
                    successor = successor.left;
                }
                // The successor's bounds and list are copied here, then its node is cut out of the
                // right subtree. It has no left child, so removeSmallest splices it out by
                // returning its right child.
                node.start = successor.start;
                node.end = successor.end;
                node.elements = successor.elements;
                node.right = removeSmallest(node.right);
            }
        }

        return balance(node);
    }

    /**
     * Removes the leftmost node of a non-null subtree and rebalances the path above it.
     */
    private static <T extends TextRange> Node<T> removeSmallest(Node<T> node) {
        if (node.left == null) {
            return node.right;
        }
        node.left = removeSmallest(node.left);
        return balance(node);
    }

    /**
     * Uses the same order as TextRange.compareTo, so an in-order walk yields sorted ranges.
     */
    private static int compare(int start, int end, Node<?> node) {
        return start != node.start ? Integer.compare(start, node.start) : Integer.compare(end, node.end);
    }

    private static int height(Node<?> node) {
        return node == null ? 0 : node.height;
    }

    private static int maxEnd(Node<?> node) {
        // Integer.MIN_VALUE means an absent child never raises its parent's maxEnd.
        return node == null ? Integer.MIN_VALUE : node.maxEnd;
    }

    /**
     * Children must be updated before their parent, which is why the rotations update the lowered
     * node first.
     */
    private static void update(Node<?> node) {
        node.height = 1 + Math.max(height(node.left), height(node.right));
        node.maxEnd = Math.max(node.end, Math.max(maxEnd(node.left), maxEnd(node.right)));
    }

    private static <T extends TextRange> Node<T> rotateRight(Node<T> node) {
        Node<T> left = node.left;
        node.left = left.right;
        left.right = node;
        update(node);
        update(left);
        return left;
    }

    private static <T extends TextRange> Node<T> rotateLeft(Node<T> node) {
        Node<T> right = node.right;
        node.right = right.left;
        right.left = node;
        update(node);
        update(right);
        return right;
    }

    /**
     * The heights of the two sides may differ by at most 1. When the taller side leans inward (for
     * example, the left child's right subtree is higher), that child is rotated first, which
     * reduces the case to a single rotation.
     */
    private static <T extends TextRange> Node<T> balance(Node<T> node) {
        update(node);

        int balance = height(node.left) - height(node.right);
        if (balance > 1) {
            if (height(node.left.left) < height(node.left.right)) {
                node.left = rotateLeft(node.left);
            }
            return rotateRight(node);
        }
        if (balance < -1) {
            if (height(node.right.right) < height(node.right.left)) {
                node.right = rotateRight(node.right);
            }
            return rotateLeft(node);
        }

        return node;
    }

    private static final class Node<T extends TextRange> {
        int start;
        int end;
        /**
         * Holds elements with equal bounds that are not equal to each other, such as instances of
         * different subclasses.
         */
        List<T> elements = new ArrayList<>(1);
        /**
         * The largest end anywhere in this node's subtree, which lets overlap searches prune.
         */
        int maxEnd;
        int height;
        Node<T> left = null;
        Node<T> right = null;

        Node(T range) {
            start = range.start;
            end = range.end;
            elements.add(range);
            update(this);
        }
    }
}
