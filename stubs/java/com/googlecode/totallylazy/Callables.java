// Stand-in for the totallylazy library, written from this project's callers (only the members they use).
package com.googlecode.totallylazy;

import java.util.Map;

public final class Callables {
    private Callables() {
    }

    /** Fixes the map argument of a (map, key) function, e.g. apply(Maps::get, map) looks keys up in map. */
    public static <K, V> Function1<K, Option<V>> apply(Callable2<? super Map<K, V>, ? super K, ? extends Option<V>> callable, Map<K, V> map) {
        return key -> callable.call(map, key);
    }
}
