/*
 * Checks the two cache tiers that CacheManager hands out, run under Robolectric: a memory storage,
 * a disk storage and the hierarchic storage that puts memory above disk. Setup pushes the
 * application context into SliderContext's creation subject so the disk tier has a directory. It
 * then takes the three storages and empties both tiers through the combined one. The tests write
 * and remove through the combined storage and then look at each tier on its own.
 */
package com.midavel.android.cache;

import android.content.Context;

import com.midavel.android.cache.storage.DiskStorage;
import com.midavel.android.cache.storage.HierarchicStorage;
import com.midavel.android.cache.storage.MemoryStorage;
import com.midavel.android.context.SliderContext;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.subjects.Subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The memory and disk tiers of CacheManager, as the list pages (UrlJsonListDataSource,
 * JsonListBuilder) and image loading (ImageUpdater) use them.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheStorageTest {

    /**
     * Each field refers to the same tier the combined storage uses, so it can check what a write
     * or removal through memDisk did to that tier.
     */
    private MemoryStorage memory;
    private DiskStorage disk;
    private HierarchicStorage memDisk;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() {
        // The disk tier finds its directory when the activity announces its creation.
        ((Subject<Context, Context>) SliderContext.onCreate()).onNext(RuntimeEnvironment.getApplication());
        memory = CacheManager.getMemoryStorage();
        disk = CacheManager.getDiskStorage();
        memDisk = CacheManager.getMemDiskStorage();
        // Entries left by an earlier test, such as the 4 MiB strings, would otherwise still be
        // charged against the memory budget and would make the contains checks pass.
        memDisk.clear();
    }

    @Test
    public void putGoesDownAndALowerHitIsCopiedUp() throws Exception {
        String url = "https://portal.example.com/mobile/list.php";
        JSONObject list = new JSONObject().put("items", new JSONArray().put("anna").put("boris"));

        // A put through the combined storage reaches both tiers, as the next two checks show.
        assertTrue(memDisk.put(url, list));
        assertTrue(memory.contains(url));
        assertTrue(disk.contains(url));

        // Only the memory copy goes here, so contains on the combined storage can answer only from
        // the disk tier.
        memory.clear();
        assertFalse(memory.contains(url));
        assertTrue(memDisk.contains(url));
        // Read back through the JSON stream mapping from the disk tier...
        JSONObject fromDisk = memDisk.get(url, JSONObject.class);
        assertEquals(list.toString(), fromDisk.toString());
        // ...and put into the memory tier that missed.
        assertEquals(list.toString(), memory.get(url, JSONObject.class).toString());

        // A value of another type than asked for is a miss, and stays cached.
        assertNull(memory.get(url, String.class));
        // The mismatched read leaves the entry in place.
        assertTrue(memory.contains(url));

        // Forced list refresh: removal reaches every tier.
        assertTrue(memDisk.remove(url));
        assertFalse(memory.contains(url));
        assertFalse(disk.contains(url));
        assertNull(memDisk.get(url, JSONObject.class));
    }

    @Test
    public void memoryTierEvictsLeastRecentlyUsedBySize() {
        // Strings are charged by length against a 10 MiB budget.
        String first = StringUtils.repeat('a', 4 * 1024 * 1024);
        String second = StringUtils.repeat('b', 4 * 1024 * 1024);
        String third = StringUtils.repeat('c', 4 * 1024 * 1024);

        // At 4 MiB each, the first two strings take 8 MiB of the 10 MiB budget.
        memDisk.put("first", first);
        memDisk.put("second", second);
        // Reading "first" makes "second" the least recently used.
        assertEquals(first, memory.get("first", String.class));
        // This brings the total to 12 MiB, which is over budget, so one entry is evicted and 8 MiB
        // stays. Because "first" was just read, the evicted entry is "second".
        memDisk.put("third", third);

        assertTrue(memory.contains("first"));
        assertFalse(memory.contains("second"));
        assertTrue(memory.contains("third"));
        // The evicted entry is still on disk.
        assertEquals(second, memDisk.get("second", String.class));
        // The hit on the disk tier copies "second" back into memory.
        assertTrue(memory.contains("second"));
    }
}
