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
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "PlayerDB";
    private static final String DATABASE_NAME = "playerdb";
    private static final String TABLE_NAME = "channels";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "chName";
    private static final String KEY_TIME = "chTime";

    public PlayerDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + KEY_NAME + " TEXT, " + KEY_TIME + " TEXT)");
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
        Cursor cursor = db.query(TABLE_NAME, new String[]{KEY_NAME}, null, null, null, null, KEY_ID);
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
        values.put(KEY_NAME, name);
        values.put(KEY_TIME, time);
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    public void updateChannel(String name, String time) {
        Log.d(TAG, "updateChannel: " + name + " " + time);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TIME, time);
        db.update(TABLE_NAME, values, KEY_NAME + " = ?", new String[]{name});
        db.close();
    }

    public void removeChannel(String name) {
        Log.d(TAG, "removeChannel: " + name);
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, KEY_NAME + " = ?", new String[]{name});
        db.close();
    }

    /**
     * The stored time, or null when the name has none.
     */
    public String getChannelTime(String name) {
        String time = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{KEY_TIME}, KEY_NAME + " = ?", new String[]{name}, null, null, null);
        if (cursor.moveToFirst()) {
            time = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return time;
    }
}
