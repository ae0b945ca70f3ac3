/*
 * Stores portal servers, each a name, host and MAC, in a one-table SQLite database behind one
 * process-wide instance. createInstance must run before getInstance, which returns null until
 * then. getServers reads every row back as Server objects in the order the rows were added.
 */
package com.rallerel.lawahdtvhop.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rallerel.lawahdtvhop.Models.Server;

import java.util.Vector;

/**
 * The portal servers saved on the box, one shared instance made by the home screens.
 */
public class ServerDatabase extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "ServerDatabase";
    private static final String DATABASE_NAME = "serverdatabase";
    private static final String TABLE_NAME = "servers";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_HOST = "host";
    private static final String KEY_MAC = "mac";

    private static ServerDatabase instance;

    private ServerDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Makes the shared instance on the first call; later calls keep it.
     */
    public static synchronized void createInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so the static instance
            // doesn't hold on to an activity.
            instance = new ServerDatabase(context.getApplicationContext());
        }
    }

    public static ServerDatabase getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + KEY_NAME + " TEXT, " + KEY_HOST + " TEXT, " + KEY_MAC + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because onCreate uses IF NOT EXISTS, an upgrade keeps the existing table and its rows.
        onCreate(db);
    }

    /**
     * The saved servers in the order they were added.
     */
    public Vector<Server> getServers() {
        Vector<Server> servers = new Vector<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Columns come back in the order asked for here, and the Server constructor reads them by
        // index in that order: id, name, host, MAC. Ordering by id gives the order the rows were
        // added.
        Cursor cursor = db.query(TABLE_NAME, new String[]{KEY_ID, KEY_NAME, KEY_HOST, KEY_MAC}, null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            servers.add(new Server(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        db.close();
        Log.d(TAG, "getServers: " + servers.size());
        return servers;
    }
}
