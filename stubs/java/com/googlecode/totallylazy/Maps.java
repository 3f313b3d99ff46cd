// Stand-in for the totallylazy library, written from this project's callers (only the members they use).
package com.googlecode.totallylazy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Maps {
    private Maps() {
    }

    /** The value for key, or none when the map has none (or maps it to null). */
    public static <K, V> Option<V> get(Map<K, V> map, K key) {
        return Option.option(map.get(key));
    }

    /** A map in pair order; a later pair replaces an earlier one with the same key. */
    public static <K, V> Map<K, V> map(Iterable<? extends Pair<? extends K, ? extends V>> pairs) {
        Map<K, V> map = new LinkedHashMap<>();
        for (Pair<? extends K, ? extends V> pair : pairs) {
            map.put(pair.first(), pair.second());
        }
        return map;
    }

    public static <K, V> Map<K, V> map(Pair<? extends K, ? extends V> first, Pair<? extends K, ? extends V> second) {
        return map(Sequences.<Pair<? extends K, ? extends V>>sequence(first, second));
    }

    /** Every value of each key, in pair order. */
    public static <K, V> Map<K, List<V>> multiMap(Iterable<? extends Pair<? extends K, ? extends V>> pairs) {
        Map<K, List<V>> map = new LinkedHashMap<>();
        for (Pair<? extends K, ? extends V> pair : pairs) {
            map.computeIfAbsent(pair.first(), k -> new ArrayList<>()).add(pair.second());
        }
        return map;
    }
}
