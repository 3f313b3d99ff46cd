/*
 * Gives the app one shared set of cache storages: memory, disk, HTTP, and three layered chains
 * built from them. A static initializer first registers a size function for each cached value type
 * (JSONObject, JSONArray, Bitmap, String) with MemoryStorage, then maps the same four types to
 * stream readers and writers. Every storage is built once, when the enum class is initialized, and
 * the getters hand out those same objects. The layered storages reuse the single memory, disk and
 * HTTP instances rather than making copies, so an entry written through one chain is held in the
 * same tiers that the other chains read.
 */
package com.midavel.android.cache;

import android.graphics.Bitmap;

import com.midavel.android.cache.storage.AbstractStorage;
import com.midavel.android.cache.storage.DiskStorage;
import com.midavel.android.cache.storage.HierarchicStorage;
import com.midavel.android.cache.storage.HttpStorage;
import com.midavel.android.cache.storage.MemoryStorage;
import com.midavel.android.cache.storage.StreamingStorage;
import com.midavel.tools.cache.stream.BitmapStreamIO;
import com.midavel.tools.cache.stream.JsonArrayStreamIO;
import com.midavel.tools.cache.stream.JsonStreamIO;
import com.midavel.tools.cache.stream.StringStreamIO;
import com.midavel.tools.json.OrgJsonStringWriter;
import com.googlecode.totallylazy.Callable1;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The enum serves as a singleton holder; INSTANCE is never used here, and all state lives in
 * static fields that are filled when the class is first touched.
 */
public enum CacheManager {
    INSTANCE;

    private static final MemoryStorage memoryStorage;
    private static final StreamingStorage.IoMapping streamIoMapping;
    private static final DiskStorage diskStorage;
    private static final HttpStorage httpStorage;
    private static final HierarchicStorage memDiskStorage;
    private static final HierarchicStorage diskHttpStorage;
    private static final HierarchicStorage memDiskHttpStorage;

    /**
     * Registration comes first so that every type the storages can stream also has a size rule for
     * memory accounting.
     */
    static
    {
        MemoryStorage.registerClass(JSONObject.class, new Callable1<JSONObject, Integer>() {
            @Override
            public Integer call(JSONObject jsonObject) throws Exception {
                return getJsonSize(jsonObject);
            }
        });
        MemoryStorage.registerClass(JSONArray.class, new Callable1<JSONArray, Integer>() {
            @Override
            public Integer call(JSONArray jsonArray) throws Exception {
                return getJsonSize(jsonArray);
            }
        });
        MemoryStorage.registerClass(Bitmap.class, new Callable1<Bitmap, Integer>() {
            @Override
            public Integer call(Bitmap bitmap) throws Exception {
                // Bitmaps are sized by their pixel buffer in bytes.
                return bitmap.getByteCount();
            }
        });
        MemoryStorage.registerClass(String.class, new Callable1<String, Integer>() {
            @Override
            public Integer call(String s) throws Exception {
                // Strings count characters, not encoded bytes, so "héllo" weighs 5 even though it
                // is 6 bytes in UTF-8.
                return s.length();
            }
        });

        memoryStorage = new MemoryStorage();
        streamIoMapping = new StreamingStorage.IoMapping();
        // The single mapping is passed to every storage below, so adding a type here makes it
        // streamable by disk, HTTP and all chains at once.
        streamIoMapping.put(JSONObject.class, JsonStreamIO.INSTANCE);
        streamIoMapping.put(JSONArray.class, JsonArrayStreamIO.INSTANCE);
        streamIoMapping.put(Bitmap.class, BitmapStreamIO.INSTANCE);
        streamIoMapping.put(String.class, StringStreamIO.INSTANCE);
        diskStorage = new DiskStorage(streamIoMapping);
        httpStorage = new HttpStorage(streamIoMapping);
        // Tier order in each array sets the lookup order, fastest first: memory, then disk, then
        // network.
        memDiskStorage = new HierarchicStorage(new AbstractStorage[]{memoryStorage, diskStorage}, streamIoMapping);
        diskHttpStorage = new HierarchicStorage(new AbstractStorage[]{diskStorage, httpStorage}, streamIoMapping);
        memDiskHttpStorage = new HierarchicStorage(new AbstractStorage[]{memoryStorage, diskStorage, httpStorage}, streamIoMapping);
    }

    /**
     * Callers get the live mapping, so a type they add is seen by every storage already built.
     */
    public static StreamingStorage.IoMapping getStreamIoMapping()
    {
        return streamIoMapping;
    }

    public static MemoryStorage getMemoryStorage()
    {
        return memoryStorage;
    }

    public static DiskStorage getDiskStorage()
    {
        return diskStorage;
    }

    public static HttpStorage getHttpStorage()
    {
        return httpStorage;
    }

    public static HierarchicStorage getMemDiskStorage()
    {
        return memDiskStorage;
    }

    public static HierarchicStorage getDiskHttpStorage()
    {
        return diskHttpStorage;
    }

    public static HierarchicStorage getMemDiskHttpStorage()
    {
        return memDiskHttpStorage;
    }

    /**
     * JSON has no direct size, so it is serialized through the writer into a counting sink, and
     * the sink's size() becomes the cost.
     */
    private static int getJsonSize(JSONObject jsonObject) throws IOException, JSONException
    {
        JsonSizeCalculatorSink calc = new JsonSizeCalculatorSink();
        new OrgJsonStringWriter(calc).write(jsonObject);
        return calc.size();
    }

    private static int getJsonSize(JSONArray jsonArray) throws IOException, JSONException
    {
        JsonSizeCalculatorSink calc = new JsonSizeCalculatorSink();
        new OrgJsonStringWriter(calc).write(jsonArray);
        return calc.size();
    }
}
