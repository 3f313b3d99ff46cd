/*
 * Keeps cached values as files in one directory, encoding and decoding them with the StreamIO that
 * StreamingStorage picks for the value's class. The directory is set only when SliderContext emits
 * its creation context, and file operations depend on that having happened. Reads, writes, checks
 * and deletes go through withFile. It fetches or creates a per-key FileLock in a static map and
 * counts the caller in. It then runs the operation while holding that lock, counts the caller out
 * and drops the entry once no caller is left.
 */
package com.midavel.android.cache.storage;

import android.content.Context;

import com.midavel.android.context.SliderContext;
import com.midavel.tools.cache.stream.StreamIO;
import com.googlecode.totallylazy.Callable1;
import com.googlecode.totallylazy.Callers;
import com.googlecode.totallylazy.Maps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;

import rx.functions.Action1;
import timber.log.Timber;

public class DiskStorage extends StreamingStorage {
	private File storageDirectory;
	/**
	 * Shared by all instances, this map holds one FileLock per key currently in use; its monitor
	 * guards the map and every lock's counter.
	 */
	private static final Map<Object, FileLock> FILES = new HashMap<Object, FileLock>();

	public DiskStorage(IoMapping ioMapping) {
		super(ioMapping);

		SliderContext.onCreate().subscribe(new Action1<Context>() {
			@Override
			public void call(Context context) {
				// Created under the app's external files directory; the field stays null until
				// this runs.
				storageDirectory = new File(context.getExternalFilesDir(null), "bitrixcache");
				storageDirectory.mkdirs();
			}
		});
	}

	@Override
	public boolean contains(final Object key) {
		return (Boolean) withFile(key, new Callable1<File, Object>() {
			public Object call(File file) {
				return file.exists();
			}
		});
	}

	@Override
	public boolean remove(final Object key) {
		// Checked here because withFile would call hashCode on a null key.
		if (key == null)
			return false;

		return (Boolean) withFile(key, new Callable1<File, Object>() {
			public Object call(File file) {
				boolean success = file.delete();

				logger.log("%s file '%s' for key '%s'",
					success ? "removed" : "failed to remove", file.getPath(), key.toString());

				return success;
			}
		});
	}

	@Override
	public void clear() {
		synchronized (FILES) {
			try {
				FileUtils.deleteDirectory(storageDirectory);
				storageDirectory.mkdirs();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected Object get(final Object key, final StreamIO streamIO) {
		return withFile(key, new Callable1<File, Object>() {
			public Object call(File file) {
				Object object = null;

				// A missing file or any read or decode failure yields null, which counts as a
				// miss.
				if (file.exists()) {
					try {
						InputStream is = null;

						try {
							// FIXME use synchronize map of single objects (always opened streams)
							is = new FileInputStream(file);
							object = streamIO.read(is);
						} finally {
							if (null != is) {
								is.close();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return object;
			}
		});
	}

	@Override
	protected boolean put(final Object key, final Object object, final StreamIO streamIO) {
		return (Boolean) withFile(key, new Callable1<File, Object>() {
			public Object call(File file) {
				try {
					OutputStream os = null;

					try {
						// FileOutputStream truncates an existing file, so a put replaces the old
						// value; any failure returns false.
						os = new FileOutputStream(file);
						streamIO.write(object, os);
					} finally {
						if (null != os) {
							os.close();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}

				return true;
			}
		});
	}

	public File getFile(String key) {
		return getCacheFile(key);
	}

	public File cloneFile(File file) throws IOException {
		FileChannel src = new FileInputStream(file).getChannel();

		// The copy always goes to this one name in the storage directory; an existing file there
		// is deleted and recreated empty first.
		file = new File(storageDirectory, "image.png");
		if (!file.createNewFile()) {
			file.delete();
			file.createNewFile();
		}

		FileChannel dest = new FileOutputStream(file).getChannel();
		try {
			src.transferTo(0, src.size(), dest);
		} finally {
			if (src != null) {
				src.close();
			}
			dest.close();
		}
		return file;
	}

	private <T> T withFile(final Object key, Callable1<File, T> callback) {
		FileLock fileLock;

		synchronized (FILES) {
			fileLock = Maps.get(FILES, key).getOrElse(new Callable<FileLock>() {
				@Override
				public FileLock call() {
					return new FileLock(getCacheFile(key));
				}
			});
			FILES.put(key, fileLock);

			++fileLock.counter;
		}

		T result;

		// Callers for one key run one at a time. Example: thread A creates the lock (counter 1), B
		// finds it (2) and waits here. A finishes (1, entry kept so B still shares it), then B
		// runs and finishes (0, entry removed).
		synchronized (fileLock) { // TODO check how is works (needed read/write lock or proper object destruction)
			result = Callers.call(callback, fileLock.file);

			synchronized (FILES) {
				--fileLock.counter;

				if (fileLock.counter <= 0) {
					if (fileLock.counter < 0) {
						Timber.d("file lock counter < 0 (%s): '%s'", fileLock.counter, fileLock.file);
					}

					FILES.remove(key);
				}
			}
		}

		return result;
	}

	private File getCacheFile(Object key) {
		if (!storageDirectory.exists()) {
			storageDirectory.mkdirs();
		}

		// The name is the key's hashCode in hex, e.g. 255 gives "ff" and -1 gives "ffffffff", so
		// keys with equal hash codes share a file.
		return new File(storageDirectory, Integer.toHexString(key.hashCode()));
	}

	static class FileLock {
		int counter = 0;
		final File file;

		public FileLock(File file) {
			this.file = file;
		}
	}
}
