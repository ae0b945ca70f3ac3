/*
 * Stores category and key pairs in one SQLite table and answers two yes-or-no questions about them
 * by counting matching rows. addCategory inserts without looking for an earlier row, and
 * checkCategory tells whether one exists. verifyCategory matches the name and the key together
 * with SQLite's default text comparison, which is exact and case-sensitive.
 */
package com.rallerel.lawahdtvhop;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Restricted channel categories installed from a USB key, each with the key that unlocks it.
 */
public class RestrictCategoryDB extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "RestrictCategoryDB";
    private static final String DATABASE_NAME = "restrictcategorydb";
    private static final String TABLE_NAME = "categories";
    private static final String KEY_ID = "id";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_KEY = "catKey";

    public RestrictCategoryDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + KEY_CATEGORY + " TEXT, " + KEY_KEY + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only reruns the IF NOT EXISTS create, so stored categories survive an upgrade.
        onCreate(db);
    }

    /**
     * True when the category is already installed.
     */
    public boolean checkCategory(String category) {
        return count(KEY_CATEGORY + " = ?", new String[]{category}) > 0;
    }

    public void addCategory(String category, String key) {
        Log.d(TAG, "addCategory: " + category);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_CATEGORY, category);
        values.put(KEY_KEY, key);
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    /**
     * True only when the category is installed with exactly this key.
     */
    public boolean verifyCategory(String category, String key) {
        // Both values are bound arguments; a category stored twice with different keys verifies
        // against either key.
        return count(KEY_CATEGORY + " = ? AND " + KEY_KEY + " = ?", new String[]{category, key}) > 0;
    }

    /**
     * Counts the id rows that match a selection with bound arguments, opening and closing the
     * readable database on each call; 0 means no match.
     */
    private int count(String selection, String[] args) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{KEY_ID}, selection, args, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }
}
