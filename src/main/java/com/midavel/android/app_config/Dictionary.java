/*
 * Read-only view over the map ParameterResolver builds for a Dictionary field, keyed by entry name
 * with values already converted. The caller picks the value type at each get.
 */
package com.midavel.android.app_config;

import java.util.Map;
import java.util.Set;

/**
 * The entries of a settings object, in their settings order, each already converted to its value
 * class.
 */
public class Dictionary {

    private final Map<String, Object> values;

    Dictionary(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * Null for a missing key.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        // The cast is unchecked, so asking for the wrong type fails with ClassCastException where
        // the result is used, not here.
        return (T) values.get(key);
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public int size() {
        return values.size();
    }
}
