package com.rallerel.lawahdtvhop.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Vector;

/**
 * Favourites of the player API: live channels and movies, each a key of the server name followed
 * by the channel name or stream id, so every server has its own favourites. No duplicate check is
 * done on add; the callers test the list first.
 */
public class PlayerFavoriteDB extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "PlayerFavoriteDB";
    private static final String DATABASE_NAME = "playerfavoritedb";
    private static final String TABLE_CHANNELS = "favchannels";
    private static final String TABLE_VODS = "favvods";
    private static final String KEY_ID = "id";
    private static final String KEY_VALUE = "favKey";

    public PlayerFavoriteDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHANNELS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + KEY_VALUE + " TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_VODS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + KEY_VALUE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Favourite channel keys in the order they were added.
     */
    public Vector<String> allChannels() {
        return all(TABLE_CHANNELS);
    }

    public void addChannel(String key) {
        add(TABLE_CHANNELS, key);
    }

    public void removeChannel(String key) {
        remove(TABLE_CHANNELS, key);
    }

    /**
     * Favourite movie keys in the order they were added.
     */
    public Vector<String> allVodChannels() {
        return all(TABLE_VODS);
    }

    public void addVodChannel(String key) {
        add(TABLE_VODS, key);
    }

    public void removeVodChannel(String key) {
        remove(TABLE_VODS, key);
    }

    private Vector<String> all(String table) {
        Vector<String> keys = new Vector<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(table, new String[]{KEY_VALUE}, null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            keys.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return keys;
    }

    private void add(String table, String key) {
        Log.d(TAG, "add: " + table + " " + key);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_VALUE, key);
        db.insert(table, null, values);
        db.close();
    }

    /**
     * Removes every row with this key.
     */
    private void remove(String table, String key) {
        Log.d(TAG, "remove: " + table + " " + key);
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(table, KEY_VALUE + " = ?", new String[]{key});
        db.close();
    }
}
