// Stand-in for the totallylazy library, written from this project's callers (only the members they use).
package com.googlecode.totallylazy;

/** A sequence of values sharing one key. */
public class Group<K, V> extends Sequence<V> {
    private final K key;

    public Group(K key, Iterable<? extends V> values) {
        super(values);
        this.key = key;
    }

    public K key() {
        return key;
    }
}
