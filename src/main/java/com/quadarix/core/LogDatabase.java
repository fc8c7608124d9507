/*
 * Keeps rows of (entry, event) text in one table of quadarix_logs.db, schema version 1. insert
 * adds one row per event, and delete removes every row of an entry.
 */
package com.quadarix.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite store of the usage events of the open log entries, by entry file name.
 */
class LogDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "events";

    LogDatabase(Context context) {
        super(context, "quadarix_logs.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (entry TEXT NOT NULL, event TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading throws away every stored event and then recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    void open() {
        // Calling getWritableDatabase creates the file and runs onCreate on first use.
        getWritableDatabase();
    }

    void insert(String entry, String event) {
        ContentValues values = new ContentValues();
        values.put("entry", entry);
        values.put("event", event);
        getWritableDatabase().insert(TABLE, null, values);
    }

    void delete(String entry) {
        getWritableDatabase().delete(TABLE, "entry = ?", new String[]{entry});
    }
}
