package com.rallerel.lawahdtvhop.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Vector;

/**
 * Resume positions of the VLC player, one row per title name: the time reached and the title's
 * length, both strings of milliseconds.
 */
public class NewPlayerDB extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "NewPlayerDB";
    private static final String DATABASE_NAME = "newplayerdb";
    private static final String TABLE_NAME = "movies";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "movieName";
    private static final String KEY_TIME = "movieTime";
    private static final String KEY_DURATION = "movieDuration";

    public NewPlayerDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + KEY_NAME + " TEXT, " + KEY_TIME + " TEXT, " + KEY_DURATION + " TEXT)");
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

    public void addMovie(String name, String time, String duration) {
        Log.d(TAG, "addMovie: " + name + " " + time + " " + duration);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_TIME, time);
        values.put(KEY_DURATION, duration);
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    public void updateMovie(String name, String time) {
        Log.d(TAG, "updateMovie: " + name + " " + time);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TIME, time);
        db.update(TABLE_NAME, values, KEY_NAME + " = ?", new String[]{name});
        db.close();
    }

    public void removeMovie(String name) {
        Log.d(TAG, "removeMovie: " + name);
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, KEY_NAME + " = ?", new String[]{name});
        db.close();
    }

    /**
     * The stored time, or null when the name has none.
     */
    public String getMovieTime(String name) {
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
