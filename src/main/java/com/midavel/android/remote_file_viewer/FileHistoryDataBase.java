/*
 * Opens the SQLite file file_history.db through SQLiteOpenHelper, which calls onCreate on the
 * first open and onUpgrade when DATABASE_VERSION rises.
 */
package com.midavel.android.remote_file_viewer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Index of downloaded remote files: "name" (hash of the URL + "_" + file name) and the server's
 * "etag" of the downloaded copy, which RemoteFileViewTask compares to decide whether to download
 * again.
 */
class FileHistoryDataBase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "file_history.db";
    /**
     * Raising this number runs onUpgrade, which empties the table.
     */
    private static final int DATABASE_VERSION = 1;

    FileHistoryDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is the primary key, so each file has at most one row.
        db.execSQL("CREATE TABLE files_table (name TEXT PRIMARY KEY, etag TEXT)");
    }

    /** The table only caches what is on disk, so an older one is dropped and made anew. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS files_table");
        onCreate(db);
    }
}
