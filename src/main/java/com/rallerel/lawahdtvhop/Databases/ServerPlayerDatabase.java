package com.rallerel.lawahdtvhop.Databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The player API servers saved on the box (URL, user, password), one shared instance made by the
 * home screen.
 */
public class ServerPlayerDatabase extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "serverplayerdatabase";
    private static final String TABLE_NAME = "playerservers";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_URL = "url";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";

    private static ServerPlayerDatabase instance;

    private ServerPlayerDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Makes the shared instance on the first call; later calls keep it.
     */
    public static synchronized void createInstance(Context context) {
        if (instance == null) {
            instance = new ServerPlayerDatabase(context.getApplicationContext());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + KEY_NAME + " TEXT, " + KEY_URL + " TEXT, " + KEY_USERNAME + " TEXT, " + KEY_PASSWORD + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
