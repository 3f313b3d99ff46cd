/*
 * Chains several storages in the order they were added, such as a fast one before a slow one, and
 * presents them as one. Reads try each tier in turn and copy a hit back into every earlier tier
 * that missed; writes, removals and clears go to all tiers. Any StreamingStorage tier is given the
 * hierarchy's IoMapping when it is added.
 */
package com.midavel.android.cache.storage;

import com.midavel.android.cache.storage.StreamingStorage.IoMapping;
import com.midavel.tools.Common;
import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Option;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang3.ArrayUtils;

public class HierarchicStorage extends AbstractStorage {
	private final Collection<AbstractStorage> underlyingStorages = new ArrayList<AbstractStorage>();

	private IoMapping ioMapping = null;

	public HierarchicStorage() {
		construct(null, null);
	}

	public HierarchicStorage(AbstractStorage[] storages, IoMapping ioMapping) {
		construct(storages, ioMapping);
	}
	
	public void addStorage(AbstractStorage storage) {
		underlyingStorages.add(storage);
		// Only StreamingStorage tiers take the mapping; others are added as they are.
		Fn.ifSome(Option.some(storage).flatMap(Fn.tryCast(StreamingStorage.class)), new Fn.VoidUnary<StreamingStorage>() {
			@Override
			public void apply(StreamingStorage streamingStorage) {
				streamingStorage.registerStreamIoMapping(ioMapping);
			}
		});
	}

	@Override
	public boolean contains(Object key) {
		for (AbstractStorage storage : underlyingStorages) {
			if (storage.contains(key)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public <T> T get(Object key, Class<T> expectedObjectClass) {
		if (key != null) {
			Object object = null;
			AbstractStorage[] failedStorages = new AbstractStorage[0];

			for (AbstractStorage storage : underlyingStorages) {
				object = storage.get(key, expectedObjectClass);

				if (null != object) {
					// Example with tiers memory, disk, http: memory misses and disk hits, so the
					// object is put into memory only and http is never asked.
					for (AbstractStorage failedStorage : failedStorages) {
						failedStorage.put(key, object);
					}

					break;
				} else {
					failedStorages = ArrayUtils.add(failedStorages, storage);
				}
			}

			logger.log("got '%s' object for key '%s'", Common.className(object), key.toString());

			return (T) object;
		}

		return null;
	}

	@Override
	public boolean put(Object key, Object object) {
		boolean success = false;

		if (null != key && null != object) {
			for (AbstractStorage storage : underlyingStorages) {
				// put is called before success is tested, so every tier is written even after one
				// succeeded; the result is true if any tier took the object.
				if (storage.put(key, object) || success) {
					success = true;
				}
			}

			logger.log("%sput '%s' object for key '%s'", success ? "" : "failed to ", Common.className(object), key.toString());

			return success;
		}

		return false;
	}

	@Override
	public synchronized boolean remove(Object key) {
		boolean success = false;

		for (AbstractStorage storage : underlyingStorages) {
			if (storage.remove(key) || success) {
				success = true;
			}
		}

		logger.log("%s objects for key '%s'", success ? "removed" : "failed to remove", key.toString());

		return success;
	}

	@Override
	public synchronized void clear() {
		for (AbstractStorage storage : underlyingStorages) {
			storage.clear();
		}
	}
	
	private void construct(AbstractStorage[] storages, IoMapping ioMapping) {
		// Set before the storages are added so addStorage hands each one this mapping.
		this.ioMapping = ioMapping;

		if (null != storages) {
			for (AbstractStorage storage : storages) {
				addStorage(storage);
			}
		}
	}
}
