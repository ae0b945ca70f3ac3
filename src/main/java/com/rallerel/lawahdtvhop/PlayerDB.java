/*
 * Keeps a name-to-time table in SQLite; subclasses reuse the same code under their own database,
 * table and column names through the protected constructor. Each method opens the database, runs
 * one query or write and closes it again, so the calls need no set order. addChannel always
 * inserts a new row, even for a name already stored, while updateChannel and removeChannel act on
 * every row with that name.
 */
package com.rallerel.lawahdtvhop;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Vector;

/**
 * Resume positions of the IJK player, one row per title name, the time kept as a string of
 * milliseconds.
 */
public class PlayerDB extends SQLiteOpenHelper {
    /**
     * onUpgrade only reruns the IF NOT EXISTS create, so raising this keeps existing rows and adds
     * no new columns.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "PlayerDB";
    protected static final String KEY_ID = "id";
    protected final String tableName;
    protected final String keyName;
    protected final String keyTime;

    public PlayerDB(Context context) {
        this(context, "playerdb", "channels", "chName", "chTime");
    }

    /**
     * The same store under another database, table and column names (the VLC player's).
     */
    protected PlayerDB(Context context, String databaseName, String tableName, String keyName, String keyTime) {
        super(context, databaseName, null, DATABASE_VERSION);
        this.tableName = tableName;
        this.keyName = keyName;
        this.keyTime = keyTime;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table and column names are joined straight into the SQL, so they must be plain
        // identifiers; the time column is TEXT, like the name.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + keyName + " TEXT, " + keyTime + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * The names that have a stored position.
     */
    public Vector<String> checkExist() {
        Vector<String> names = new Vector<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Rows are ordered by the autoincrement id, so names come back in insertion order, and a
        // name inserted twice appears twice.
        Cursor cursor = db.query(tableName, new String[]{keyName}, null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return names;
    }

    public void addChannel(String name, String time) {
        Log.d(TAG, "addChannel: " + name + " " + time);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(keyName, name);
        values.put(keyTime, time);
        db.insert(tableName, null, values);
        db.close();
    }

    public void updateChannel(String name, String time) {
        Log.d(TAG, "updateChannel: " + name + " " + time);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(keyTime, time);
        // The name is a bound argument; when no row matches, nothing is written and no row is
        // added.
        db.update(tableName, values, keyName + " = ?", new String[]{name});
        db.close();
    }

    public void removeChannel(String name) {
        Log.d(TAG, "removeChannel: " + name);
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tableName, keyName + " = ?", new String[]{name});
        db.close();
    }

    /**
     * The stored time, or null when the name has none.
     */
    public String getChannelTime(String name) {
        String time = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(tableName, new String[]{keyTime}, keyName + " = ?", new String[]{name}, null, null, null);
        // With several rows for one name, the first row the query returns wins, since no ordering
        // is asked for.
        if (cursor.moveToFirst()) {
            time = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return time;
    }
}
