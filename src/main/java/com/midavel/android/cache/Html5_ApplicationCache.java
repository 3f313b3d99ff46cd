/*
 * Checks and clears the WebView HTML5 application cache by working directly on its SQLite file,
 * ApplicationCache.db, in the app's cache directory. Lookups follow resource URL to cache id to
 * cache group through the CacheResources, CacheEntries and Caches tables, using small single-value
 * queries. Each public method opens its own connection through openDatabase and closes it in a
 * finally block. SQLite errors are printed and swallowed, so a failed check reads as "not cached"
 * and a failed clear simply does nothing.
 */
package com.midavel.android.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.webkit.WebStorage;

import java.io.File;

import org.apache.commons.io.FileUtils;

public enum Html5_ApplicationCache {
    INSTANCE;

    public boolean isPageInAppCache(String url, Context context) {
        return Html5_ApplicationCache.isPageCached(url, context);
    }

    /**
     * Returns false both when nothing matches and when the database cannot be opened, for example
     * because the file does not exist yet.
     */
    public static boolean isPageCached(String url, Context context) {
        int count;

        SQLiteDatabase db = null;
        try {
            db = openDatabase(context, SQLiteDatabase.OPEN_READONLY); // open database in read-only mode
            count = getCacheEntryCount(db, url);
            return count > 0;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    private static int getCacheEntryCount(SQLiteDatabase db, String url) {
        int count = 0;
        try {
            // Counts every entry in any cache that holds a resource with this URL, so a page
            // counts as cached if even one entry of its cache shows up.
            Cursor cursor = db.rawQuery("SELECT * FROM CacheEntries WHERE cache IN (SELECT cache FROM CacheEntries WHERE resource IN (SELECT id FROM CacheResources WHERE url = ?))", new String[]{url});
            count = cursor.getCount();
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return count;
    }

    public static void clearAll(Context context) {
        // WebView storage is wiped first; the SQL and file steps below still run even if either of
        // them fails.
        WebStorage.getInstance().deleteAllData();

        SQLiteDatabase db = null;
        try {
            db = openDatabase(context, SQLiteDatabase.OPEN_READWRITE);
            db.beginTransaction();
            // All cache groups are removed in one transaction, which is committed only if the
            // delete succeeds.
            db.execSQL("DELETE FROM CacheGroups");
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }

        try {
            // With a cache dir of /data/data/<pkg>/cache, the parent is /data/data/<pkg>, so the
            // target is /data/data/<pkg>/app_webview/Application Cache.
            File webViewDataDir = new File(context.getCacheDir().getParent(), "app_webview");
            File html5AppCacheDir = new File(webViewDataDir, "Application Cache");
            if (html5AppCacheDir.exists()) {
                FileUtils.deleteDirectory(html5AppCacheDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearForUrl(String url, Context context) {
        SQLiteDatabase db = null;
        try {
            db = openDatabase(context, SQLiteDatabase.OPEN_READWRITE);
            db.beginTransaction();
            String cacheId = getCacheId(db, url);
            String cacheGroupId = null;
            if (cacheId != null) {
                cacheGroupId = getCacheGroupId(db, cacheId);
            }
            // Rows are deleted and committed only when both ids resolve; otherwise endTransaction
            // rolls back.
            if ((cacheId != null) && (cacheGroupId != null)) {
                db.execSQL("DELETE FROM Caches WHERE id = ?", new Object[]{cacheId});
                db.execSQL("DELETE FROM CacheGroups WHERE id = ?", new Object[]{cacheGroupId});
                db.setTransactionSuccessful();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    private static String getCacheGroupId(SQLiteDatabase db, String cacheId) {
        return getSingleResultFromQuery(db, "SELECT cacheGroup FROM Caches WHERE id = ?", new String[]{cacheId});
    }

    private static String getCacheId(SQLiteDatabase db, String url) {
        String subQuery = "SELECT id FROM CacheResources WHERE url = ?";
        // The subquery is pasted in as text, and its "?" stays a bind slot filled by url.
        String query = String.format("SELECT cache FROM CacheEntries WHERE resource IN (%s)", new Object[]{subQuery});
        return getSingleResultFromQuery(db, query, new String[]{url});
    }

    /**
     * Returns the first column of the first row as a string, or null when there are no rows or the
     * query fails.
     */
    private static String getSingleResultFromQuery(SQLiteDatabase db, String query, String[] params) {
        String result = null;
        try {
            Cursor cursor = db.rawQuery(query, params);
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                result = cursor.getString(0);
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static SQLiteDatabase openDatabase(Context context, int mode) {
        SQLiteDatabase db = null;
        File db_path = new File(context.getCacheDir(), "ApplicationCache.db");
        db = SQLiteDatabase.openDatabase(db_path.toString(), null, mode);
        return db;
    }
}
