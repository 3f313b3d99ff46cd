/*
 * Read-only tier that treats the key's string form as a URL, downloads it and decodes the body
 * with the given StreamIO. put and remove report false and clear does nothing, so a hierarchy's
 * results come from its other tiers.
 */
package com.midavel.android.cache.storage;

import com.midavel.android.net.NetUtils;
import com.midavel.tools.BeggarsProfiler;
import com.midavel.tools.cache.stream.StreamIO;

import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpStorage extends StreamingStorage {
	/**
	 * Shared by all instances, with one thread per available processor; get blocks on the returned
	 * future, and the pool bounds how many downloads run at once.
	 */
	private static final ExecutorService requestExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

	public HttpStorage(IoMapping ioMapping) {
		super(ioMapping);
	}

	@Override
	public boolean contains(Object key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean remove(Object key) {
		return false;
	}

	@Override
	public synchronized void clear() {
	}

	@Override
	public Object get(final Object key, final StreamIO streamIO) {
		if (null == key) {
			return null;
		}

		Object object = null;
		BeggarsProfiler beggarsProfiler = new BeggarsProfiler(getClass().getSimpleName());

		try {
			object = requestExecutor.submit(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					InputStream is = NetUtils.httpGet(key.toString());
					try {
						return streamIO.read(is);
					} finally {
						if (is != null) {
							is.close();
						}
					}
				}
			}).get();
		} catch (Exception e) {
			// A failed download or decode, or an interrupted wait, is printed and get returns
			// null.
			e.printStackTrace();
		}

		beggarsProfiler.logPeriod();
		beggarsProfiler.dumpLog();

		return object;
	}

	@Override
	public boolean put(Object key, Object object, StreamIO streamIO) {
		return false;
	}
}
