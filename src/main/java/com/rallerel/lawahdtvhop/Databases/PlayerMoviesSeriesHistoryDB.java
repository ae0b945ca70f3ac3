/*
 * Keeps an ordered, capped list of text keys in a one-table SQLite database. Rows get rising ids
 * from AUTOINCREMENT, so sorting by id gives insertion order and the smallest id is the oldest
 * entry. addVodHistory relies on that to evict, and allVodHistory relies on it to return oldest
 * first. Each method opens the database and closes it again before returning.
 */
package com.rallerel.lawahdtvhop.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rallerel.lawahdtvhop.Constants;

import java.util.Vector;

/**
 * Watch history of the player API's movies: keys of the server name followed by the stream id,
 * oldest first. It holds at most Constants.historyLimit rows; adding beyond that evicts the oldest.
 */
public class PlayerMoviesSeriesHistoryDB extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "PlayerMoviesSeriesHistoryDB";
    private static final String DATABASE_NAME = "playermoviesserieshistorydb";
    private static final String TABLE_VOD_HISTORY = "vodhistory";
    private static final String KEY_ID = "id";
    private static final String KEY_VALUE = "vodKey";

    public PlayerMoviesSeriesHistoryDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted row, so a new row never
        // takes an evicted row's id and the MIN(id) eviction keeps removing the oldest entry.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_VOD_HISTORY + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + KEY_VALUE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The CREATE uses IF NOT EXISTS, so an upgrade leaves an existing table and its rows as
        // they are.
        onCreate(db);
    }

    /**
     * History keys, oldest first.
     */
    public Vector<String> allVodHistory() {
        Vector<String> keys = new Vector<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_VOD_HISTORY, new String[]{KEY_VALUE}, null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            // An empty table gives an empty vector, never null.
            keys.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return keys;
    }

    /**
     * No duplicate check is done here; the caller tests allVodHistory first.
     */
    public void addVodHistory(String key) {
        Log.d(TAG, "addVodHistory: " + key);
        SQLiteDatabase db = this.getWritableDatabase();
        // One row is deleted before the insert. With a limit of 20, a full table of 20 rows drops
        // its oldest and is back at 20 after the insert. If the table already holds more than the
        // limit, each add removes only one row, so the count stays above it.
        if (DatabaseUtils.queryNumEntries(db, TABLE_VOD_HISTORY) >= Constants.historyLimit) {
            db.execSQL("DELETE FROM " + TABLE_VOD_HISTORY + " WHERE " + KEY_ID + " = (SELECT MIN(" + KEY_ID + ") FROM " + TABLE_VOD_HISTORY + ")");
        }
        ContentValues values = new ContentValues();
        values.put(KEY_VALUE, key);
        db.insert(TABLE_VOD_HISTORY, null, values);
        db.close();
    }
}
