/*
 * Abstract key-to-object store: a presence check, a typed get, put, remove and clear. Each
 * subclass gets a logger named after its own class.
 */
package com.midavel.android.cache.storage;

import com.midavel.tools.log.Logger;

/**
 * Key to object cache; the memory, disk and HTTP tiers implement it and HierarchicStorage chains
 * them.
 */
public abstract class AbstractStorage {
    /**
     * Tagged with the concrete storage's class name.
     */
    protected final Logger logger = new Logger(getClass().getSimpleName());

    public abstract boolean contains(Object key);

    /**
     * The object stored for key, or null when there is none or it is not an expectedObjectClass.
     */
    public abstract <T> T get(Object key, Class<T> expectedObjectClass);

    /**
     * True when the object was stored.
     */
    public abstract boolean put(Object key, Object object);

    public abstract boolean remove(Object key);

    public abstract void clear();
}
