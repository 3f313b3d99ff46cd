/*
 * Base for storages that turn objects into bytes and back. It picks a StreamIO for a class from
 * its IoMapping and hands it to the subclass's get or put, turning failures into null or false.
 */
package com.midavel.android.cache.storage;

import com.midavel.tools.cache.stream.StreamIO;
import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Option;

import java.util.Hashtable;
import java.util.Map;

public abstract class StreamingStorage extends AbstractStorage {
	private IoMapping classIoMapping = new IoMapping();

	public StreamingStorage(IoMapping ioMapping) {
		classIoMapping.putAll(ioMapping);
	}

	public StreamIO getStreamIO(Class<?> targetClass) {
		for (Map.Entry<Class<?>, StreamIO> entry : classIoMapping.entrySet()) {
			// Returns the first entry whose class is the target or a supertype of it. Hashtable
			// order is unspecified, so when several entries match, any of them may win; null comes
			// back when none match.
			if (entry.getKey().isAssignableFrom(targetClass)) {
				return entry.getValue();
			}
		}

		return null;
	}

	public void registerStreamIoMapping(IoMapping ioMapping) {
		classIoMapping.putAll(ioMapping);
	}

	@Override
	public <T> T get(Object key, Class<T> expectedObjectClass) {
		if (null == key) {
			return null;
		}

		StreamIO streamIO = getStreamIO(expectedObjectClass);

		Object object = null;

		try {
			object = get(key, streamIO);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
		}

		// A decoded object of the wrong type also becomes null.
		T outcome = Option.option(object).flatMap(Fn.tryCast(expectedObjectClass)).getOrNull();
		logger.log("got object '%s' for key '%s'", outcome != null ? outcome.getClass().getName() : null, key.toString());

		return outcome;
	}

	@Override
	public boolean put(Object key, Object object) {
		if (null == key) {
			return false;
		}

		// The StreamIO is chosen by the object's runtime class, so a subclass of a mapped class
		// uses its supertype's entry.
		StreamIO streamIO = getStreamIO(object.getClass());
		boolean result = false;

		try {
			result = put(key, object, streamIO);
		} catch (Exception e) {
			e.printStackTrace();
		}

		logger.log("%sput object '%s' for key '%s'", result ? "" : "failed to ", object.getClass().getName(), key.toString());

		return result;
	}

	protected abstract Object get(Object key, StreamIO streamIO);
	protected abstract boolean put(Object key, Object object, StreamIO streamIO);


	public static class IoMapping extends Hashtable<Class<?>, StreamIO> {
	}
}
