/*
 * Keeps objects in an in-process LRU cache whose capacity is counted by per-class size
 * calculators, registered in a static table shared by all instances. get returns the object only
 * if it is an instance of the expected class, else null; null keys or values are refused.
 */
package com.midavel.android.cache.storage;

import com.midavel.tools.Common;
import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Callable1;
import com.googlecode.totallylazy.Callers;
import com.googlecode.totallylazy.Option;

import java.util.HashMap;
import java.util.Map;

public class MemoryStorage extends AbstractStorage {
	private static final Map<Class, Callable1<Object, Integer>> objectSizeCalculators = new HashMap<Class, Callable1<Object, Integer>>();
	/**
	 * Capacity is 10 * 1024 * 1024 = 10485760 in whatever units the registered calculators return;
	 * least recently used entries are evicted once the total exceeds it.
	 */
	private final LruCache lruCache = new LruCache(10 * 1024 * 1024);

	public static <T> void registerClass(Class<T> clazz, Callable1<T, Integer> sizeCalculator) {
		objectSizeCalculators.put(clazz, (Callable1<Object, Integer>) sizeCalculator);
	}

	@Override
	public boolean contains(Object key) {
		return null != lruCache.get(key);
	}

	@Override
	public <T> T get(Object key, Class<T> expectedObjectClass) {
		if (null == key) {
			return null;
		}

		if (null == expectedObjectClass) {
			return null;
		}

		Object object;

		synchronized (lruCache) {
			object = lruCache.get(key);
		}

		T result = Option.option(object).flatMap(Fn.tryCast(expectedObjectClass)).getOrNull();

		logger.log("got object '%s' for key '%s'", Common.className(result), key.toString());

		return result;
	}

	@Override
	public boolean put(Object key, Object object) {
		if (null == key) {
			return false;
		}

		if (null == object) {
			return false;
		}

		synchronized (lruCache) {
			lruCache.put(key, object);
		}

		logger.log("put object '%s' for key '%s'", Common.className(object), key.toString());

		return true;
	}

	@Override
	public boolean remove(Object key) {
		synchronized (lruCache) {
			lruCache.remove(key);
		}

		logger.log("removed object for key '%s'", key.toString());

		return true;
	}

	@Override
	public void clear() {
		synchronized (lruCache) {
			lruCache.evictAll();
		}
	}

	private class LruCache extends android.util.LruCache<Object, Object> {
		public LruCache(int maxSize) {
			super(maxSize);
		}

		@Override
		protected int sizeOf(Object key, Object value) {
			// The calculator is looked up by the value's exact runtime class, not a superclass, so
			// a class must be registered with registerClass before its instances are put.
			return Callers.call(objectSizeCalculators.get(value.getClass()), value);
		}
	}
}
