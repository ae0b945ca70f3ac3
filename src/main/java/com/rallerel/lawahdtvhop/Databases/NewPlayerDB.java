package com.rallerel.lawahdtvhop.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rallerel.lawahdtvhop.PlayerDB;

/**
 * Resume positions of the VLC player, one row per title name: the time reached and the title's
 * length, both strings of milliseconds: the store of PlayerDB with the length added.
 */
public class NewPlayerDB extends PlayerDB {
    private static final String TAG = "NewPlayerDB";
    private static final String KEY_DURATION = "movieDuration";

    public NewPlayerDB(Context context) {
        super(context, "newplayerdb", "movies", "movieName", "movieTime");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + keyName + " TEXT, " + keyTime + " TEXT, " + KEY_DURATION + " TEXT)");
    }

    public void addMovie(String name, String time, String duration) {
        Log.d(TAG, "addMovie: " + name + " " + time + " " + duration);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(keyName, name);
        values.put(keyTime, time);
        values.put(KEY_DURATION, duration);
        db.insert(tableName, null, values);
        db.close();
    }

    public void updateMovie(String name, String time) {
        updateChannel(name, time);
    }

    public void removeMovie(String name) {
        removeChannel(name);
    }

    /**
     * The stored time, or null when the name has none.
     */
    public String getMovieTime(String name) {
        return getChannelTime(name);
    }
}
